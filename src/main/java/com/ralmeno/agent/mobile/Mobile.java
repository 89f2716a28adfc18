/*
 * Static entry points into the native library: activate or refresh a device, read build info,
 * bootstrap from configuration, and build Client objects. Loading the class first sets up the
 * native side through the static block.
 */
package com.ralmeno.agent.mobile;

import go.Seq;

public abstract class Mobile {
    private Mobile() {} // uninstantiable
    
    // touch is called to ensure this package is initialized
    public static void touch() {}
    
    private static native void _init();
    
    public static native String activate(String activationCodeJSON, String deviceInfoJSON);
    public static native String refresh(String accessToken, String deviceID);
    public static native String buildInfo();
    public static native String bootstrap(String embeddedConfigJSON, String activationTokenJSON);
    public static native Client newMulti(String embeddedConfigJSON, String activationTokenJSON, String optionsJSON);
    public static native Client new_(String serverBaseURL, String serviceAPIKey, String bootstrapAPIKey, String deviceID, String optionsJSON);
    static {
        Seq.touch(); // for loading the native library
        // Runs after Seq.touch, so the native library is loaded before the package is initialized.
        _init();
    }
}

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
    
    public static native String activate(String literal_activationCodeJSON, String literal_deviceInfoJSON);
    public static native String refresh(String literal_accessToken, String literal_deviceID);
    public static native String buildInfo();
    public static native String bootstrap(String literal_embeddedConfigJSON, String literal_activationTokenJSON);
    public static native Client newMulti(String literal_embeddedConfigJSON, String literal_activationTokenJSON, String literal_optionsJSON);
    public static native Client new_(String literal_serverBaseURL, String literal_serviceAPIKey, String literal_bootstrapAPIKey, String literal_deviceID, String literal_optionsJSON);
    static {
        Seq.touch(); // for loading the native library
        // Runs after Seq.touch, so the native library is loaded before the package is initialized.
        _init();
    }
}

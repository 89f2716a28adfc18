/*
 * Handle to a native client object that carries out each operation in native code and returns its
 * result as a string. Callers get one from Mobile.newMulti or Mobile.new_, or from the public
 * constructor. Its methods cover transcription, voice record jobs and drafts, upload sessions, and
 * chat replies. Update methods change the employee delegation, credentials or access token held
 * natively, and close ends the client. The Java side keeps no state but the reference number.
 */
package com.ralmeno.agent.mobile;

import go.Seq;

import java.util.Arrays;

public final class Client implements Seq.Proxy {
    static { Mobile.touch(); }
    
    private final int refnum;
    
    /**
     * Raises the count Seq keeps for this reference number and returns it, for passing the client
     * back into native code.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Adopts a reference number created natively, the path used when Mobile.newMulti or
     * Mobile.new_ hands back a Client.
     */
    Client(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Allocates a fresh native client through __New and registers it with Seq under its new
     * reference number.
     */
    public Client() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public native String getRuntimeStatus();
    
    /**
     * Every argument and result here is a plain string; any parsing or validation happens on the
     * native side.
     */
    public native String transcribe(String request);
    
    /**
     * Job operations name their job with a string argument, and cancel and retry also pass a
     * reason string along.
     */
    public native String createVoiceRecordJob(String request);
    
    public native String getVoiceRecordJob(String job);
    
    public native String listVoiceRecordJobs(String options);
    
    public native String cancelVoiceRecordJob(String job, String reason);
    
    public native String retryVoiceRecordJob(String job, String reason);
    
    public native String getVoiceRecordDraft(String job);
    
    /**
     * Creates an upload session; completeUpload later takes that session's upload ID as its
     * argument.
     */
    public native String createUploadSession(String request);
    
    public native String completeUpload(String uploadID);
    
    /**
     * Plain reply for a thread and message, with provider and model chosen per call. The variants
     * below add an employee ID, a patient ID, an attachment payload or an options string in fixed
     * combinations. The replyStructured family takes the same inputs.
     */
    public native String reply(String threadID, String message, String provider, String model);
    
    public native String replyWithAttachments(String threadID, String message, String provider, String model, String payloadJSON);
    
    public native String replyWithEmployee(String threadID, String message, String provider, String model, String employeeID);
    
    public native String replyWithPatient(String threadID, String message, String provider, String model, String patientID);
    
    public native String replyWithEmployeeAndPatient(String threadID, String message, String provider, String model, String employeeID, String patientID);
    
    public native String replyWithEmployeeAndPatientAttachments(String threadID, String message, String provider, String model, String employeeID, String patientID, String payloadJSON);
    
    public native String replyWithEmployeeAttachments(String threadID, String message, String provider, String model, String employeeID, String payloadJSON);
    
    public native String replyStructured(String threadID, String message, String provider, String model);
    
    public native String replyStructuredWithAttachments(String threadID, String message, String provider, String model, String payloadJSON);
    
    public native String replyStructuredWithEmployee(String threadID, String message, String provider, String model, String employeeID);
    
    public native String replyStructuredWithEmployeeAttachments(String threadID, String message, String provider, String model, String employeeID, String payloadJSON);
    
    public native String replyStructuredWithEmployeeAndPatient(String threadID, String message, String provider, String model, String employeeID, String patientID);
    
    public native String replyStructuredWithEmployeeAndPatientAttachments(String threadID, String message, String provider, String model, String employeeID, String patientID, String payloadJSON);
    
    public native String replyStructuredWithEmployeeOptions(String threadID, String message, String provider, String model, String employeeID, String optionsJSON);
    
    public native String replyStructuredWithEmployeeAndPatientOptions(String threadID, String message, String provider, String model, String employeeID, String patientID, String optionsJSON);
    
    /**
     * Changes state held by the native client, so later calls on this same object use the new
     * delegation, credentials or token.
     */
    public native void updateEmployeeDelegation(String delegation);
    
    public native void clearEmployeeDelegation();
    
    public native void updateCredentials(String credentials);
    
    public native void updateAccessToken(String accessToken);
    
    /**
     * Ends the native client; this proxy keeps its reference number afterwards.
     */
    public native void close();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Client)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode of an empty array is 1, so every Client hashes to 1, in line with equals
        // reading no fields.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // With no fields to print, the result is always "Client{}".
        b.append("Client").append("{");
        return b.append("}").toString();
    }
}

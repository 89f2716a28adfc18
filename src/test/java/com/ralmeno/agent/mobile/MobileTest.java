/*
 * Exercises the Mobile API against a stub server whose address comes from STUB_URL, checking each
 * result as JSON text. The helpers let expected fragments be written with single quotes and match
 * escaped nested JSON by removing backslashes. The tests cover one-time activation and token
 * refresh, client state changed through updates and close, the voice record job lifecycle from
 * upload to draft, and the extra fields each reply variant sends.
 */
package com.ralmeno.agent.mobile;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.*;
import org.junit.Test;

public class MobileTest {
    /**
     * String concatenation turns an unset STUB_URL into the text null inside CONFIG.
     */
    static final String URL = System.getenv("STUB_URL"), CONFIG = q("{'serverBaseURL':'" + URL + "','serviceAPIKey':'sk','bootstrapAPIKey':'bk'}");
    final Client c = Mobile.new_(URL, "sk", "bk", "d1", "{}");

    /**
     * Returns the i-th piece of json split on double quotes; for {"a":"b"}, index 1 is a and index
     * 3 is b.
     */
    static String at(String json, int i) { return json.split("\"")[i]; }

    static String q(String json) { return json.replace('\'', '"'); }

    /**
     * Backslashes are removed so escaped quotes inside nested JSON strings still match, and the
     * whole json becomes the failure message.
     */
    static void has(String json, String part) { assertTrue(json, json.replace("\\", "").contains(q(part))); }

    static String activate(String code) { return Mobile.activate(q("{'serverBaseURL':'" + URL + "','code':'" + code + "'}"), "{}"); }

    @Test public void buildInfoReportsTheRunningBuild() {
        has(Mobile.buildInfo(), "'arch':'" + System.getProperty("os.arch").replace("aarch64", "arm64") + "'");
        has(Mobile.buildInfo(), "'go1.");
    }

    @Test public void activationIsOnceAndRefreshRevokesTheOldToken() {
        // Index 3 of the activation reply is passed to refresh and index 7 is used as the device
        // ID.
        String token = activate("c1"), device = at(token, 7);
        has(activate("c1"), "used code");
        has(Mobile.bootstrap(CONFIG, token), "[{'AgentID':'scribe','Enabled':true,'ReleaseID':'r7'}]");
        has(Mobile.bootstrap(CONFIG.replace("bk", "wrong"), token), "wrong bootstrap key");
        String fresh = Mobile.refresh(at(token, 3), device);
        Client c = Mobile.newMulti(CONFIG, token, "");
        // After the refresh, the original token is rejected; swapping in index 3 of the refresh
        // reply restores the server status.
        has(c.getRuntimeStatus(), "'server':{'error':'access token not valid'");
        c.updateAccessToken(at(fresh, 3));
        has(c.getRuntimeStatus(), "'server':{'deviceID':'" + device);
    }

    @Test public void clientStateFollowsItsUpdatesUntilClosed() {
        Client n = new Client();
        // A default client has no server URL, so its status call fails on the request's scheme.
        has(n.getRuntimeStatus(), "unsupported protocol scheme");
        n.updateCredentials(CONFIG.replace("}", q(",'deviceID':'d2'}")));
        n.updateEmployeeDelegation("e9");
        has(n.getRuntimeStatus(), "'e9','deviceID':'d2','hasAccessToken':false,'server':{'deviceID':'d2'");
        n.updateCredentials(q("{'serviceAPIKey':'wrong'}"));
        has(n.getRuntimeStatus(), "wrong service key");
        // This closes the shared field c, not n; JUnit builds a new instance for each test, so
        // other tests get an open client.
        c.close();
        has(c.getRuntimeStatus(), "'closed':true");
    }

    @Test public void voiceRecordJobRunsFromUploadToDraft() throws Exception {
        has(c.transcribe(q("{'audio':'aGVsbG8Ad29ybGQ='}")), "'transcript':'hello world'");
        String session = c.createUploadSession("{}"), id = at(session, 3);
        // Completing before any PUT fails; the 22-character body sent next is the size checked
        // afterwards.
        has(c.completeUpload(id), "nothing was uploaded");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(at(session, 7)))
            .PUT(HttpRequest.BodyPublishers.ofString("visit note for patient")).build(), HttpResponse.BodyHandlers.discarding());
        has(c.completeUpload(id), "'size':22");
        String job = at(c.createVoiceRecordJob(q("{'uploadID':'" + id + "'}")), 3);
        // A queued job has no draft and refuses a retry; cancelling and then retrying queues it
        // again, the next read shows it completed, and a completed job refuses cancel.
        has(c.getVoiceRecordDraft(job), "is queued");
        has(c.retryVoiceRecordJob(job, "early"), "is queued");
        has(c.cancelVoiceRecordJob(job, "wrong file"), "'Status':'cancelled','Reason':'wrong file'");
        has(c.retryVoiceRecordJob(job, "right file"), "'Status':'queued'");
        has(c.getVoiceRecordJob(job), "'Status':'completed'");
        has(c.cancelVoiceRecordJob(job, "late"), "is completed");
        has(c.getVoiceRecordDraft(job), "'title':'visit note for patient'");
        has(c.listVoiceRecordJobs(q("{'status':'completed','limit':1}")), "{'jobs':[{'ID':'");
        has(c.getVoiceRecordJob("job-0"), "unknown job");
    }

    @Test public void repliesCarryWhatEachVariantAdds() {
        c.updateEmployeeDelegation("lead");
        // The expected 3 words is the word count of see the scan.
        has(c.replyWithEmployeeAndPatientAttachments("t1", "see the scan", "p", "m", "e1", "p1", "[1]"), "3 words; {'attachments':[1],'delegation':'lead','employeeID':'e1'");
        has(c.replyStructuredWithEmployeeAndPatientOptions("t1", "see", "p", "m", "e1", "p1", "{}"), "'options':{},'patientID':'p1'");
        has(c.reply("", "hi", "p", "m"), "no thread or message");
        has(c.replyWithAttachments("t1", "hi", "p", "m", "{bad"), "invalid character");
    }
}

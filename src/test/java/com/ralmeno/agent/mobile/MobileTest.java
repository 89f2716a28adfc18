package com.ralmeno.agent.mobile;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.*;
import org.junit.Test;

public class MobileTest {
    static final String URL = System.getenv("STUB_URL");
    static final String CONFIG = q("{'serverBaseURL':'" + URL + "','serviceAPIKey':'service-key','bootstrapAPIKey':'bootstrap-key'}");
    final Client c = Mobile.new_(URL, "service-key", "bootstrap-key", "device-x", "{}");

    static String field(String json, String name) { return json.replaceAll("(?s).*\"" + name + "\":\"([^\"]*)\".*", "$1"); }

    static String q(String json) { return json.replace('\'', '"'); }

    static void has(String json, String part) { assertTrue(json, json.contains(q(part))); }

    static String activate(String code) { return Mobile.activate(q("{'serverBaseURL':'" + URL + "','code':'" + code + "'}"), "{}"); }

    @Test public void buildInfoReportsTheRunningBuild() {
        has(Mobile.buildInfo(), "'arch':'" + (System.getProperty("os.arch").equals("aarch64") ? "arm64" : "amd64") + "'");
        has(Mobile.buildInfo(), "'goVersion':'go1.");
    }

    @Test public void activationIsOnceAndRefreshRevokesTheOldToken() {
        String token = activate("code-1"), access = field(token, "accessToken"), device = field(token, "deviceID");
        has(activate("code-1"), "already used");
        has(Mobile.bootstrap(CONFIG, token), "[{'AgentID':'scribe','Enabled':true,'ReleaseID':'r7'}]");
        has(Mobile.bootstrap(CONFIG.replace("bootstrap-key", "wrong"), token), "wrong bootstrap key");
        has(Mobile.bootstrap("{bad", token), "invalid character");
        String fresh = Mobile.refresh(access, device);
        has(Mobile.refresh(access, device), "access token not valid");
        Client c = Mobile.newMulti(CONFIG, token, "");
        has(c.getRuntimeStatus(), "'server':{'error':'access token not valid'");
        c.updateAccessToken(field(fresh, "accessToken"));
        has(c.getRuntimeStatus(), "'server':{'deviceID':'" + device);
    }

    @Test public void clientStateFollowsItsUpdatesUntilClosed() {
        Client c = new Client();
        has(c.getRuntimeStatus(), "unsupported protocol scheme");
        c.updateCredentials(CONFIG.replace("}", q(",'deviceID':'device-x'}")));
        c.updateEmployeeDelegation("employee-9");
        has(c.getRuntimeStatus(), "'delegation':'employee-9','deviceID':'device-x','hasAccessToken':false,'server':{'deviceID':'device-x'");
        c.updateCredentials(q("{'serviceAPIKey':'wrong'}"));
        has(c.getRuntimeStatus(), "wrong service key");
        this.c.close();
        has(this.c.getRuntimeStatus(), "'closed':true");
        has(Mobile.new_(URL, "", "", "", "{bad").getRuntimeStatus(), "invalid character");
        AgentGrant a = new AgentGrant();
        a.setEnabled(true);
        assertEquals("AgentGrant{AgentID:,Enabled:true,ReleaseID:,}", a.toString());
    }

    @Test public void transcribeAndUploadWorkOnTheBytesSent() {
        has(c.transcribe(q("{'audio':'aGVsbG8Ad29ybGQ='}")), "'transcript':'hello world'");
        has(c.transcribe("{}"), "no audio");
        has(c.completeUpload(field(c.createUploadSession("{}"), "uploadID")), "nothing was uploaded");
    }

    @Test public void voiceRecordJobRunsFromUploadToDraft() throws Exception {
        String session = c.createUploadSession("{}"), id = field(session, "uploadID");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(field(session, "uploadURL")))
            .PUT(HttpRequest.BodyPublishers.ofString("visit note for patient")).build(), HttpResponse.BodyHandlers.discarding());
        has(c.completeUpload(id), "'size':22");
        String job = field(c.createVoiceRecordJob(q("{'uploadID':'" + id + "'}")), "ID");
        has(c.getVoiceRecordDraft(job), "is queued");
        has(c.retryVoiceRecordJob(job, "early"), "is queued");
        has(c.cancelVoiceRecordJob(job, "wrong file"), "'Status':'cancelled','Reason':'wrong file'");
        has(c.retryVoiceRecordJob(job, "right file"), "'Status':'queued'");
        c.getVoiceRecordJob(job);
        has(c.getVoiceRecordJob(job), "'Status':'completed'");
        has(c.cancelVoiceRecordJob(job, "late"), "is completed");
        has(c.getVoiceRecordDraft(job), "'title':'visit note for patient'");
        has(c.listVoiceRecordJobs(q("{'status':'completed','limit':1}")), "{'jobs':[{'ID':'");
        has(c.getVoiceRecordJob("job-0"), "unknown job");
    }
}

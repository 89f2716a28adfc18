package com.ralmeno.agent.mobile;

import static org.junit.Assert.*;

import org.junit.Test;

public class MobileTest {
    static final String URL = System.getenv("STUB_URL");
    static final String CONFIG = "{\"serverBaseURL\":\"" + URL + "\",\"serviceAPIKey\":\"service-key\",\"bootstrapAPIKey\":\"bootstrap-key\"}";

    static Client client() { return Mobile.new_(URL, "service-key", "bootstrap-key", "device-x", "{}"); }

    static String field(String json, String name) { return json.replaceAll("(?s).*\"" + name + "\":\"([^\"]*)\".*", "$1"); }

    static void has(String json, String part) { assertTrue(json, json.contains(part)); }

    static String activate(String code) {
        return Mobile.activate("{\"serverBaseURL\":\"" + URL + "\",\"code\":\"" + code + "\"}", "{\"model\":\"test\"}");
    }

    @Test public void buildInfoReportsTheRunningBuild() {
        has(Mobile.buildInfo(), "\"arch\":\"" + (System.getProperty("os.arch").equals("aarch64") ? "arm64" : "amd64") + "\"");
        has(Mobile.buildInfo(), "\"goVersion\":\"go1.");
    }

    @Test public void activationIsOnceAndRefreshRevokesTheOldToken() {
        String token = activate("code-1"), access = field(token, "accessToken"), device = field(token, "deviceID");
        has(activate("code-1"), "already used");
        has(activate(""), "already used");
        assertEquals("{\"Grants\":[{\"AgentID\":\"scribe\",\"Enabled\":true,\"ReleaseID\":\"r7\"}]}", Mobile.bootstrap(CONFIG, token));
        has(Mobile.bootstrap(CONFIG.replace("bootstrap-key\"", "wrong\""), token), "wrong bootstrap key");
        has(Mobile.bootstrap("{bad", token), "invalid character");
        String fresh = Mobile.refresh(access, device);
        has(Mobile.refresh(access, device), "\"error\":\"access token not valid\"");
        Client c = Mobile.newMulti(CONFIG, token, "");
        has(c.getRuntimeStatus(), "\"server\":{\"error\":\"access token not valid\"");
        c.updateAccessToken(field(fresh, "accessToken"));
        has(c.getRuntimeStatus(), "\"server\":{\"deviceID\":\"" + device);
    }

    @Test public void clientStateFollowsItsUpdatesUntilClosed() {
        Client c = new Client();
        has(c.getRuntimeStatus(), "\"server\":{\"error\":\"client has no server\"");
        c.updateCredentials(CONFIG.replace("}", ",\"deviceID\":\"device-x\"}"));
        has(c.getRuntimeStatus(), "\"server\":{\"deviceID\":\"device-x\"");
        c.updateEmployeeDelegation("employee-9");
        has(c.getRuntimeStatus(), "\"delegation\":\"employee-9\"");
        c.clearEmployeeDelegation();
        c.updateCredentials("{\"serviceAPIKey\":\"wrong\"}");
        has(c.getRuntimeStatus(), "\"delegation\":\"\",\"deviceID\":\"device-x\",\"hasAccessToken\":false,\"server\":{\"error\":\"wrong service key\"}");
        c = client();
        c.close();
        has(c.getRuntimeStatus(), "\"closed\":true");
        has(Mobile.new_(URL, "service-key", "", "", "{bad").getRuntimeStatus(), "invalid character");
    }

    @Test public void agentGrantIsANativeRecord() {
        AgentGrant a = new AgentGrant(), b = new AgentGrant();
        a.setAgentID("scribe");
        a.setEnabled(true);
        assertNotEquals(a, b);
        b.setAgentID("scribe");
        b.setEnabled(true);
        assertEquals(a, b);
        assertEquals("AgentGrant{AgentID:scribe,Enabled:true,ReleaseID:,}", a.toString());
    }
}

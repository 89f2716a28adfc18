package com.ralmeno.agent.mobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MobileTest {
    @Test public void buildInfoReportsTheRunningBuild() {
        String info = Mobile.buildInfo();
        assertTrue(info, info.contains("\"goVersion\":\"go"));
        String arch = System.getProperty("os.arch").equals("aarch64") ? "arm64" : "amd64";
        assertTrue(info, info.contains("\"arch\":\"" + arch + "\""));
    }
}

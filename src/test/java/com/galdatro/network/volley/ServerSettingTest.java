package com.galdatro.network.volley;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The "darsyar.server" setting replaces scheme, host and port only. */
public class ServerSettingTest {

    @After
    public void clear() {
        System.clearProperty("darsyar.server");
    }

    @Test
    public void settingReplacesHostKeepingPathAndQuery() {
        assertEquals("https://api.example/loadApp", RequestHelper.resolveUrl("https://api.example/loadApp"));
        System.setProperty("darsyar.server", "http://127.0.0.1:8765/");
        assertEquals("http://127.0.0.1:8765/user/img?i=5&w=250", RequestHelper.resolveUrl("https://app.example/user/img?i=5&w=250"));
    }
}

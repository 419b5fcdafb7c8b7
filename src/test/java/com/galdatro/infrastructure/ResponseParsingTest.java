/*
 * Checks how DorfakResponse reads the server's JSON envelope of success, data and error, and how
 * LoadApplication reads the /loadApp reply, whose data field holds a further envelope. In these
 * cases data comes back as text, a JSON object as its JSON text, and a missing key as null.
 */
package com.galdatro.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdatro.domain.LoadApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's reply envelope and the /loadApp reply. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    @Test
    public void successGivesDataAsText() throws Exception {
        DorfakResponse text = new DorfakResponse("{\"success\":true,\"data\":\"1403/05/01\"}");
        assertTrue(text.isSuccess());
        assertEquals("1403/05/01", text.getData());
        DorfakResponse json = new DorfakResponse("{\"success\":true,\"data\":{\"e\":\"1403/05/01\",\"ad\":1}}");
        // The object under data arrives as JSON text, so the caller parses it again to read ad =
        // 1.
        assertEquals(1, new JSONObject(json.getData()).getInt("ad"));
    }

    @Test
    public void failureGivesError() throws Exception {
        DorfakResponse r = new DorfakResponse("{\"success\":false,\"data\":\"INVALID_TOKEN\",\"error\":\"توکن نامعتبر\"}");
        assertFalse(r.isSuccess());
        assertEquals("INVALID_TOKEN", r.getData());
        assertEquals("توکن نامعتبر", r.getError());
        // With no data key, getData gives null rather than an empty string.
        assertNull(new DorfakResponse("{\"success\":false}").getData());
    }

    @Test
    public void loadAppReplyCarriesEnvelope() throws Exception {
        LoadApplication app = new LoadApplication(null, "{\"messageType\":2,\"message\":\"new\",\"accessDenied\":0,"
                + "\"adsTypeService\":3,\"data\":{\"success\":true,\"data\":{\"e\":\"1404/01/01\"}}}");
        assertEquals(2, app.getMessageType());
        assertEquals("new", app.getMessage());
        assertEquals(3, app.getAdsTypeService());
        // Unwrapping takes two steps: getData gives the inner envelope as text, a DorfakResponse
        // reads that, and its data is parsed again to reach e.
        assertEquals("1404/01/01", new JSONObject(new DorfakResponse(app.getData()).getData()).getString("e"));

        LoadApplication denied = new LoadApplication(null, "{\"messageType\":3,\"message\":\"denied\",\"accessDenied\":1}");
        assertEquals(1, denied.getAccessDenied());
        // A denied reply that has no data key gives null here.
        assertNull(denied.getData());
    }
}

/*
 * Pins down the two JSONObject helpers in POBExtensionsKt: each returns the object it was given
 * and writes the key only when the value has content. Null and empty strings, and objects with no
 * keys, are left out, while a blank string is still written.
 */
package com.pubmatic.sdk.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// org.json comes from Android, so the helpers run under Robolectric.
@RunWith(RobolectricTestRunner.class)
public class POBExtensionsTest {

    @Test
    public void stringSkipsNullAndEmptyButWritesBlank() throws Exception {
        JSONObject json = new JSONObject();
        assertSame(json, POBExtensionsKt.putIfNotNullOrEmpty(json, "a", null));
        POBExtensionsKt.putIfNotNullOrEmpty(json, "b", "");
        // A single space is not empty, so it is written; the helper tests emptiness, not
        // blankness, and the final count of 2 is c and d.
        POBExtensionsKt.putIfNotNullOrEmpty(json, "c", " ");
        POBExtensionsKt.putIfNotNullOrEmpty(json, "d", "x");
        assertFalse(json.has("a"));
        assertFalse(json.has("b"));
        assertEquals(" ", json.getString("c"));
        assertEquals("x", json.getString("d"));
        assertEquals(2, json.length());
    }

    @Test
    public void objectSkipsEmptyButWritesFilled() throws Exception {
        JSONObject json = new JSONObject();
        // An object with no keys counts as empty and is skipped, yet the call still returns json
        // for chaining.
        assertSame(json, POBExtensionsKt.putIfNotEmpty(json, "empty", new JSONObject()));
        JSONObject filled = new JSONObject().put("k", 1);
        POBExtensionsKt.putIfNotEmpty(json, "filled", filled);
        assertFalse(json.has("empty"));
        assertEquals(1, json.getJSONObject("filled").getInt("k"));
        assertEquals(1, json.length());
    }
}

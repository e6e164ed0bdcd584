/*
 * Sends pay to a fresh MainActivity and reads the JSON that follows the "pay$_:" prefix of its
 * answer to Unity. A param naming a productId is answered status -1 with the productId and the raw
 * param echoed back, and an empty or non-JSON param gets status 2.
 */
package com.pritatix.RizlineHk.android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * pay through MainActivity: the store's billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static JSONObject pay(String param) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.call("pay", "_", new String[]{param});
        // Waits up to 10 seconds; if no answer comes, await gives null and substring throws,
        // failing the test.
        String message = UnityMessages.await("pay$_:");
        return new JSONObject(message.substring("pay$_:".length()));
    }

    @Test
    public void aProductIsAnsweredUnpaid() throws Exception {
        String param = "{\"productId\":\"gem_pack_60\",\"orderNo\":\"o1\"}";
        JSONObject answer = pay(param);
        assertEquals("-1", answer.getString("status"));
        assertEquals("gem_pack_60", answer.getJSONObject("data").getString("productId"));
        assertEquals(param, answer.getJSONObject("data").getString("param"));
    }

    @Test
    public void aParamWithoutProductIdAnswersStatus2() throws Exception {
        assertEquals("2", pay("{}").getString("status"));
        assertEquals("2", pay("not json").getString("status"));
    }
}

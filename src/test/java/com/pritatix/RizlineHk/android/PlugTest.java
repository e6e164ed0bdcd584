/*
 * Exercises MainActivity's helper and eventReport calls against each plug while a local HTTP
 * server on port 18765 answers the SDK's requests, with a secret chosen per test. Each helper call
 * first counts the Unity messages so far, then waits for a later $$event message holding a marker
 * text, so an earlier answer is not mistaken for the new one. start() brings the server up before
 * the activity is built, and tearDown stops it. Tests needing another reply bind their own server
 * on the same port, and some call SDK helpers directly, waiting on a latch for their callback.
 */
package com.pritatix.RizlineHk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.flying.FlyingADLogHelper;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.standin.SdkServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * helper and eventReport reaching the five plugs, with the server stand-in; answers come as
 * $$event.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugTest {
    /**
     * Every plug answer reaches Unity with method $$event and unity name _, and this prefix comes
     * before the answer's JSON.
     */
    private static final String EVENT = "$$event$_:";
    /**
     * An ad report whose place shop serves as the marker its answers are awaited by; dropping
     * place from it turns the answer to status 2.
     */
    private static final String AD_REPORT = "{\"status\":\"4\",\"adPlatform\":\"1\",\"adType\":\"1\",\"place\":\"shop\",\"sid\":\"s1\"}";
    private SdkServerStandIn server;
    private MainActivity activity;

    /**
     * The secret decides whether the server accepts the ad log sign: another-secret makes the plug
     * answer -1 with "sign error". The activity is built only after the server is listening.
     */
    private void start(String adSecret) throws Exception {
        server = new SdkServerStandIn(18765, adSecret, new File("stubs/files"));
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null when a test binds its own server instead of calling start.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sends helper(plug, "start", param) and answers the data of the next $$event that holds part.
     */
    private JSONObject helper(String plug, String param, String part) throws Exception {
        // Counting first lets await skip everything sent before this call, e.g. an earlier answer
        // of the same plug that also holds part.
        int before = UnityMessages.all().size();
        activity.call("helper", "_", new String[]{plug, "start", param});
        // true idles the main looper while polling so answers posted there arrive; after 10
        // seconds it gives null and the assert below fails.
        String message = UnityMessages.await(EVENT, part, before, true);
        assertNotNull("no answer holding " + part, message);
        return new JSONObject(message.substring(EVENT.length()));
    }

    @Test
    public void cloudTranslationAnswersTheServersTranslation() throws Exception {
        start("pritatix-demo-ad-secret");
        String param = "{\"content\":\"hello\",\"targetLanguage\":\"zh-HK\",\"sid\":\"s1\"}";
        JSONObject answer = helper("CloudTranslation", param, "translation");
        assertEquals("1", answer.getString("status"));
        assertEquals("hello", answer.getJSONObject("data").getString("translation"));
        assertEquals(param, answer.getJSONObject("data").getString("param"));

        // The same request without sid is answered status 2.
        assertEquals("2", helper("CloudTranslation", "{\"content\":\"hello\",\"targetLanguage\":\"en\"}", "sid").getString("status"));
    }

    @Test
    public void communityOpensDiscordAndAnswersFacebookCases() throws Exception {
        start("pritatix-demo-ad-secret");
        activity.call("helper", "_", new String[]{"Community", "start", "{\"method\":\"discord\",\"discordServer\":\"abc123\"}"});
        // The discord method opens a view intent whose URL joins discord.gg with discordServer,
        // and is checked by that intent rather than by an $$event.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://discord.gg/abc123", intent.getDataString());

        // The lowercase method gives status 4 and a toast, the capitalised one status 3, so the
        // method name is matched by case; each is awaited by its own quoted spelling so the two
        // answers are told apart.
        assertEquals("4", helper("Community", "{\"method\":\"facebook\"}", "\"facebook\"").getString("status"));
        assertEquals(ResUtil.getLocalString("lt_other_common_uninstall_app"), ShadowToast.getTextOfLatestToast());
        assertEquals("3", helper("Community", "{\"method\":\"Facebook\"}", "\"Facebook\"").getString("status"));
    }

    @Test
    public void flyingAdLogSignIsMetByTheServer() throws Exception {
        start("pritatix-demo-ad-secret");
        assertEquals("1", helper("FlyingAdLog", AD_REPORT, "shop").getString("status"));
        // Without place the report is answered status 2.
        assertEquals("2", helper("FlyingAdLog", "{\"status\":\"4\",\"adPlatform\":\"1\",\"adType\":\"1\",\"sid\":\"s1\"}", "place").getString("status"));
    }

    @Test
    public void flyingAdLogAnswersAFailureForAReplyThatIsNotJson() throws Exception {
        // Binds the test port itself and answers every path with HTTP 200 and an HTML body, so the
        // request succeeds but the reply is not JSON and the plug answers -1.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        try {
            // Built without start(), so server stays null and this server is stopped only by the
            // finally block.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("-1", helper("FlyingAdLog", AD_REPORT, "shop").getString("status"));
        } finally {
            html.stop(0);
        }
    }

    @Test
    public void theAdReportHelperAnswersItsCaller() throws Exception {
        start("pritatix-demo-ad-secret");
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Called directly rather than through helper; the callback gets true when the server
        // accepts the report. The latch waits up to 10 seconds, and on timeout result stays null
        // and the assert fails.
        FlyingADLogHelper.getInstance().sdkReport(activity, AD_REPORT, answer -> {
            result[0] = answer;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(true, result[0]);
    }

    @Test
    public void flyingAdLogAnswersTheServersRefusalOfAWrongSecret() throws Exception {
        start("another-secret");
        JSONObject answer = helper("FlyingAdLog", AD_REPORT, "shop");
        assertEquals("-1", answer.getString("status"));
        assertEquals("sign error", answer.getString("message"));
    }

    @Test
    public void graphicMatchDownloadsTheListThenAnswersWhatItStored() throws Exception {
        start("pritatix-demo-ad-secret");
        JSONObject first = helper("GraphicMatch", "{}", "graphic");
        assertEquals("vulkan", first.getJSONObject("data").getString("graphic"));
        assertEquals("1", first.getJSONObject("data").getString("multithreadStatus"));

        // With the server stopped, the second answer can only come from what the first call
        // stored.
        server.stop();
        assertEquals("vulkan", helper("GraphicMatch", "{}", "graphic").getJSONObject("data").getString("graphic"));
    }

    @Test
    public void officialSeaAdReportsAvailabilityAndPlaysAVideo() throws Exception {
        start("pritatix-demo-ad-secret");
        // Waiting here idles the main looper, which delivers the availability notice that init
        // posts before any video is asked for.
        assertNotNull(UnityMessages.await(EVENT + "{\"cType\":\"AdIronsourceVideoNotify\",\"available\":true}"));
        JSONObject query = helper("OfficialSeaAd", "{\"adPlatform\":\"1\",\"adType\":\"1\",\"business\":\"1\"}", "code");
        assertEquals("1", query.getJSONObject("data").getString("code"));

        int before = UnityMessages.all().size();
        // business 2 plays a video; code 5 is the last answer awaited, then every message since
        // before is read in order.
        activity.call("helper", "_", new String[]{"OfficialSeaAd", "start", "{\"adPlatform\":\"1\",\"adType\":\"1\",\"business\":\"2\",\"place\":\"shop\",\"sid\":\"s1\"}"});
        assertNotNull(UnityMessages.await(EVENT, "\"code\":\"5\"", before, true));
        List<String> codes = new ArrayList<>();
        for (String message : UnityMessages.all().subList(before, UnityMessages.all().size())) {
            JSONObject data = new JSONObject(message.substring(EVENT.length())).getJSONObject("data");
            codes.add(data.getString("code"));
            if ("2".equals(data.getString("code"))) {
                assertEquals("shop", data.getString("placementName"));
            }
        }
        // The codes of a video played to its end, in order; of these, only the code 2 answer is
        // checked for placementName.
        assertEquals(List.of("3", "8", "7", "2", "5"), codes);
    }

    @Test
    public void officialSeaAdRefusesBeforeInitCompletes() throws Exception {
        // The server is made but not started, and the activity only goes through create, so the
        // call comes before the startup that the other tests complete.
        server = new SdkServerStandIn(18765, "pritatix-demo-ad-secret", new File("stubs/files"));
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.call("helper", "_", new String[]{"OfficialSeaAd", "start", "{\"adPlatform\":\"1\",\"adType\":\"1\",\"business\":\"1\"}"});
        // Skip 0 and no idling, so work queued on the main looper is never run and the -1 answer
        // must come without it.
        String answer = UnityMessages.await(EVENT, "status", 0, false);
        assertEquals("-1", new JSONObject(answer.substring(EVENT.length())).getString("status"));
    }

    @Test
    public void unknownPlugAnswers10AndEventReportReachesThePlug() throws Exception {
        start("pritatix-demo-ad-secret");
        // An unknown plug is answered with PLUG_INEXISTENCE; its own name is the marker.
        assertEquals(SdkConstant.PLUG_INEXISTENCE, helper("NoSuchPlug", "{}", "NoSuchPlug").getString("status"));
        // eventReport sends nothing to Unity, so its arrival at the plug is seen in the
        // PritatixSDK log line checked below.
        activity.call("eventReport", "_", new String[]{"OfficialSeaAd", "level_up", "{\"level\":\"3\"}"});
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PritatixSDK")) {
            reached |= item.msg.equals("OfficialSeaAd | eventReport level_up {\"level\":\"3\"}");
        }
        assertEquals(true, reached);
    }

    @Test
    public void httpFailureAnswersTheNetworkMessage() throws Exception {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The post to an empty URL is expected to fail; the callback then gets
        // LT_NETWORK_ABNORMAL_MSG instead of a reply body.
        HttpUtils.asyncPost("", "{}", new HashMap<>(), body -> {
            result[0] = body;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(SdkConstant.LT_NETWORK_ABNORMAL_MSG, result[0]);
    }
}

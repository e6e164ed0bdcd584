/*
 * Robolectric tests for MainActivity.call, the entry Unity uses. Each call answers with a message
 * "method$id:payload", where id is the caller's token echoed back, and UnityMessages.await waits
 * for the message with a given prefix. The tests cover the init state, the errors for calls before
 * init and for unknown methods, device info, shipped settings and channel extras, language
 * switching and lifecycle forwarding. start builds a fully set-up activity; the test that needs
 * the uninitialized state builds one without setup.
 */
package com.pritatix.RizlineHk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start and the SDK core, through MainActivity.call as Unity drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup() runs create, start and resume, which brings the SDK to its initialized state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void answersACallAfterInit() throws Exception {
        MainActivity activity = start();
        // 1 is the init state after a successful start.
        assertEquals(1, activity.getInitState());
        activity.call("getPropertiesValue", "u1", new String[]{"game"});
        // "u1" comes back as the id, and "game" resolves to its value from the shipped settings.
        assertEquals("getPropertiesValue$u1:pritatix_demo", UnityMessages.await("getPropertiesValue$u1:"));
    }

    @Test
    public void answersNotInitializedBeforeInit() {
        // get() without setup() never runs onCreate, so the SDK stays uninitialized.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.call("login", "u1", new String[0]);
        // This answer is already in the list when call returns, so the test reads it directly
        // instead of awaiting it.
        assertEquals("login$u1:$$error: SDK not initialized.", UnityMessages.all().get(0));
    }

    @Test
    public void answersAnUnknownMethod() throws Exception {
        start().call("noSuchMethod", "u2", new String[0]);
        assertEquals("noSuchMethod$u2:$$error: method not found.", UnityMessages.await("noSuchMethod$u2:"));
    }

    @Test
    public void getDeviceInfoAnswersThisDevice() throws Exception {
        start().call("getDeviceInfo", "d", new String[0]);
        JSONObject info = new JSONObject(UnityMessages.await("getDeviceInfo$d:").substring("getDeviceInfo$d:".length()));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        // versionName is the installed package's version, the value ApkUtil reads.
        assertEquals("1.0.17", info.getString("versionName"));
    }

    @Test
    public void getPropertiesValueAnswersShippedValuesAndNullText() throws Exception {
        MainActivity activity = start();
        activity.call("getPropertiesValue", "c", new String[]{"channels"});
        activity.call("getPropertiesValue", "m", new String[]{"noSuchKey"});
        assertEquals("getPropertiesValue$c:googleplay,facebook,twitter", UnityMessages.await("getPropertiesValue$c:"));
        // A missing key answers the text "null", which is why PreCheck.isAnyBlankOrNull treats
        // "null" as absent.
        assertEquals("getPropertiesValue$m:null", UnityMessages.await("getPropertiesValue$m:"));
    }

    @Test
    public void getChannelExtInfoAnswersAnEntryOrEmpty() throws Exception {
        MainActivity activity = start();
        activity.call("getChannelExtInfo", "k", new String[]{"officialSeaAd", "ironSourceKey"});
        activity.call("getChannelExtInfo", "s", new String[]{"graphicMatch", "version"});
        activity.call("getChannelExtInfo", "e", new String[]{"officialSeaAd", "noSuchKey"});
        activity.call("getChannelExtInfo", "b", new String[]{"noSuchBlock", "status"});
        assertEquals("getChannelExtInfo$k:demo-ironsource-app-key", UnityMessages.await("getChannelExtInfo$k:"));
        assertEquals("getChannelExtInfo$s:1", UnityMessages.await("getChannelExtInfo$s:"));
        // A missing key in a known block and, below, a missing block both answer an empty payload.
        assertEquals("getChannelExtInfo$e:", UnityMessages.await("getChannelExtInfo$e:"));
        assertEquals("getChannelExtInfo$b:", UnityMessages.await("getChannelExtInfo$b:"));
    }

    @Test
    public void switchLanguageChangesStringsAndSurvivesANewInit() throws Exception {
        MainActivity activity = start();
        // Read before the switch, in the default language, to prove the switch changes the string.
        String hongKong = ResUtil.getLocalString("lt_other_common_ok");
        activity.call("switchLanguage", "l", new String[]{"en"});
        assertEquals("switchLanguage$l:1", UnityMessages.await("switchLanguage$l:"));
        assertEquals("OK", ResUtil.getLocalString("lt_other_common_ok"));
        assertTrue(!hongKong.equals("OK"));

        // A second start must not reset the language to the default.
        start();
        assertEquals("OK", ResUtil.getLocalString("lt_other_common_ok"));
    }

    @Test
    public void switchLanguageRefusesABlankLanguage() throws Exception {
        start().call("switchLanguage", "l", new String[]{" "});
        // A blank language is refused with 2 instead of the 1 a valid switch answers.
        assertEquals("switchLanguage$l:2", UnityMessages.await("switchLanguage$l:"));
    }

    @Test
    public void lifecycleReachesThePlugsListeners() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing then resuming must reach the plug's listeners, which log to the tag that find
        // searches.
        controller.pause().resume();
        assertNotNull(find("onPause MainActivity"));
        assertNotNull(find("onResume MainActivity"));
    }

    private static String find(String text) {
        // Scans entries under that tag for a message containing the text; null when none matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void preCheckCountsTheTextNullAsAbsent() {
        // The text "null" counts as absent only for isAnyBlankOrNull; isAnyBlank, checked last,
        // still accepts it.
        assertTrue(PreCheck.isAnyBlankOrNull("a", "null"));
        assertTrue(PreCheck.isAnyBlankOrNull("a", null));
        assertTrue(!PreCheck.isAnyBlankOrNull("a", "b"));
        assertTrue(!PreCheck.isAnyBlank("a", "null"));
    }
}

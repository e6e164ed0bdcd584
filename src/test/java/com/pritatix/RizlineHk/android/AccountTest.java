/*
 * Robolectric tests drive MainActivity.call the way Unity does, then check the dialogs on screen
 * and the answers, which UnityMessages collects as "method$id:payload" strings. setUp starts the
 * activity and switches to English so that literal text assertions match. tearDown turns the
 * mainland intercept off and clears DialogStack, so one test's setting and dialogs don't leak into
 * the next. The helpers tap a view and let the main looper run, read views from the newest dialog,
 * and parse the JSON after the first colon of a message.
 */
package com.pritatix.RizlineHk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Login, the account panel (switch and bind) and the mainland intercept, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh activity for each test, built through the full create, start and resume lifecycle.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, the literal texts asserted later (the welcome text and the toast) would
        // not match the default language.
        activity.call("switchLanguage", "_", new String[]{"en"});
    }

    @After
    public void tearDown() {
        PritatixSDK.getInstance().openMainlandIntercept(false);
        DialogStack.getInstance().clear();
    }

    private static void tap(View view) {
        // idleFor advances the paused main looper by one second, so work posted by the click and
        // short animations finish before the test asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View view(int id) {
        // Always the most recently shown dialog, so each lookup follows whatever the last call
        // opened.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static View row(int index) {
        // Rows of the account or bind panel in display order; index 0 is the first channel row.
        return ((LinearLayout) view(R.id.item_panel)).getChildAt(index);
    }

    private static JSONObject data(String message) throws Exception {
        // Everything after the first colon is JSON: for "login$_:{...}" the prefix "login$_" is
        // dropped.
        return new JSONObject(message.substring(message.indexOf(':') + 1));
    }

    @Test
    public void loginSignsInAGuestAndShowsTheWelcomeBar() throws Exception {
        activity.call("login", "_", new String[0]);
        JSONObject user = data(UnityMessages.await("login$_:"));
        // A plain login yields a guest, marked by isFast "1".
        assertEquals("1", user.getString("isFast"));
        // Once the login answer has arrived, the welcome bar is the newest dialog.
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar instanceof WelcomeBar);
        assertEquals("Welcome, " + user.getString("userName"), ((TextView) bar.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void unboundGuestSwitchesAfterTheTipAndBoundUserAtOnce() throws Exception {
        activity.call("login", "_", new String[0]);
        String guestUid = data(UnityMessages.await("login$_:")).getString("uid");

        activity.call("accountCenter", "_", new String[0]);
        // The account panel shows three rows; row 0 is the googleplay one, since the switch below
        // answers with bind "1", the googleplay channel code.
        assertEquals(3, ((LinearLayout) view(R.id.item_panel)).getChildCount());
        tap(row(0));
        // An unbound guest first gets the bind tip instead of switching.
        assertEquals(ResUtil.getLocalString("lt_login_common_bind_guest_tips"), text(R.id.info_text));
        // Counting messages first lets await look only at those sent after this point, so the
        // earlier login answer is not matched again.
        int before = UnityMessages.all().size();
        tap(view(R.id.btn_left));
        // Confirming the tip logs the guest out, carrying the guest's uid, before the new login
        // arrives.
        assertEquals(guestUid, data(UnityMessages.await("loginOut$_:", before)).getString("uid"));
        JSONObject google = data(UnityMessages.await("login$_:", before));
        assertEquals("0", google.getString("isFast"));
        assertEquals("1", google.getString("bind"));

        // A user with a binding switches without the tip.
        activity.call("accountCenter", "_", new String[0]);
        before = UnityMessages.all().size();
        // Now bound, the user switches at once: row 1 gives a login with bind "2", the facebook
        // code, and no tip.
        tap(row(1));
        JSONObject facebook = data(UnityMessages.await("login$_:", before));
        assertEquals("2", facebook.getString("bind"));
    }

    @Test
    public void bindPageBindsOnceThenShowsTheBoundIconAndToast() throws Exception {
        activity.call("login", "_", new String[0]);
        UnityMessages.await("login$_:");
        activity.call("showBindAccountPage", "_", new String[0]);
        tap(row(1));
        // The bind result arrives as an event whose payload starts with {"data"; status "1" marks
        // success and the user now carries bind code 2.
        JSONObject bind = data(UnityMessages.await("$$event$_:{\"data\""));
        assertEquals("1", bind.getString("status"));
        assertEquals("2", bind.getJSONObject("data").getJSONObject("user").getString("bind"));

        activity.call("showBindAccountPage", "_", new String[0]);
        // On the second opening, the row's icon is built from the bound drawable.
        ImageView icon = (ImageView) row(1).findViewById(R.id.bind_image);
        assertEquals(R.drawable.ic_sea_fb_user_bound, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tap(row(1));
        // Tapping a row that is already bound only shows a toast.
        assertEquals("This account is already bound to facebook.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressReleasedAfterItsAnimationActsOnce() throws Exception {
        activity.call("login", "_", new String[0]);
        UnityMessages.await("login$_:");
        // Binds the googleplay channel directly, so row 0 is already bound when the page opens.
        PritatixSDK.getInstance("googleplay").bindAccount(null);
        activity.call("showBindAccountPage", "_", new String[0]);
        shadowOf(Looper.getMainLooper()).idle();
        View google = row(0);
        // Counting toasts before the press lets the check demand exactly one more.
        int toasts = ShadowToast.shownToastCount();
        // A long press on a bound row, released after its animation has ended.
        google.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Two seconds covers the long-press timeout and the row's animation before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An eventTime of 2000 ms matches the two seconds idled, so the up event comes after the
        // animation.
        google.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one more toast: the released long press acts once, not once for the press and
        // again for the release.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void bindListIsReadCodeByCode() throws Exception {
        // No login here: switching to googleplay and binding twitter set the state that the bind
        // page reads.
        PritatixSDK.getInstance("googleplay").switchAccount(null);
        PritatixSDK.getInstance("twitter").bindAccount(null);
        activity.call("showBindAccountPage", "_", new String[0]);
        // Row order follows the channel codes 1, 2 and 4: the googleplay and twitter rows show
        // bound, while facebook shows switch.
        int[] expected = {R.drawable.ic_sea_google_user_bound, R.drawable.ic_sea_fb_user_switch, R.drawable.ic_sea_twitter_user_bound};
        for (int i = 0; i < expected.length; i++) {
            ImageView icon = (ImageView) row(i).findViewById(R.id.bind_image);
            assertEquals(expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void mainlandSimIsRefusedWithTheTipAndItsContact() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Makes the device report a mainland SIM country.
        shadowOf(telephony).setSimCountryIso("cn");
        // The argument "1" turns the intercept on; "0" further down turns it off.
        activity.call("openMainlandIntercept", "_", new String[]{"1"});
        activity.call("login", "_", new String[0]);
        // status "-1" marks the refused login, and the tip dialog is shown.
        assertEquals("-1", data(UnityMessages.await("login$_:")).getString("status"));
        assertEquals(ResUtil.getLocalString("lt_login_common_intercept_mainland_tips"), text(R.id.info_text));
        // The left button replaces the tip with the contact text in the same dialog.
        tap(view(R.id.btn_left));
        assertEquals("Please contact help@pritatix.example", text(R.id.info_text));

        activity.call("openMainlandIntercept", "_", new String[]{"0"});
        activity.call("login", "_", new String[0]);
        // With the intercept off, login succeeds and its payload starts with a uid.
        assertNotNull(UnityMessages.await("login$_:{\"uid\""));
    }
}

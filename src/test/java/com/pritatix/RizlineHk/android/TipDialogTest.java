/*
 * Checks the dialogs shown by the two tip managers inside a MainActivity: which listener method
 * each button calls and whether the dialog closes, how a shown dialog is reused, the help link,
 * the delete-time text and the landscape layout. Listeners record their calls into clicks by name,
 * and tap idles the main looper for a second after each click so work the click posted is done
 * before the asserts. DialogStack is cleared after each test so dialogs from one test stay off the
 * stack in the next.
 */
package com.pritatix.RizlineHk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.dialog.BaseOverseaShowTipDialogManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tip managers' dialogs: buttons, message and the cache by message.
 */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    private MainActivity activity;
    /**
     * Filled by every listener from listener(), as name:method in call order.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogStack.getInstance().clear();
    }

    /**
     * keepOpen is what left and right return: false lets the dialog close after the click, true
     * keeps it showing; a content click returns false in every case.
     */
    private OverseaShowTipDialogManager.DAddTextClickListener listener(final String name, final boolean keepOpen) {
        return new OverseaShowTipDialogManager.DAddTextClickListener() {
            @Override
            public boolean onClickContent() {
                clicks.add(name + ":content");
                return false;
            }

            @Override
            public boolean left() {
                clicks.add(name + ":left");
                return keepOpen;
            }

            @Override
            public boolean right() {
                clicks.add(name + ":right");
                return keepOpen;
            }
        };
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling a second runs what the click posted, such as a delayed dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsRouteToTheListenerAndCloseUnlessItAnswersTrue() {
        // accountCenter opens a panel first, so the tips shown next sit on it and closing can be
        // checked on both.
        activity.call("accountCenter", "_", new String[0]);
        Dialog panel = ShadowDialog.getLatestDialog();

        OverseaShowTipDialogManager.getInstance().showNoBindAccount(activity, listener("a", false));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("切換帳號", text(tip, R.id.title_text));
        assertEquals("繼續切換", text(tip, R.id.btn_left));
        // Right with a listener returning false closes only the tip; the panel under it stays.
        tap(tip, R.id.btn_right);
        assertFalse(tip.isShowing());
        assertTrue(panel.isShowing());

        OverseaShowTipDialogManager.getInstance().showNoBindAccount(activity, listener("b", true));
        tip = ShadowDialog.getLatestDialog();
        // Left returning true keeps the tip showing.
        tap(tip, R.id.btn_left);
        assertTrue(tip.isShowing());

        // The tip still showing takes listener c, and its left returning false closes the tip and
        // the panel under it as well.
        OverseaShowTipDialogManager.getInstance().showNoBindAccount(activity, listener("c", false));
        tap(tip, R.id.btn_left);
        assertFalse(tip.isShowing());
        assertFalse(panel.isShowing());
        assertEquals(List.of("a:right", "b:left", "c:left"), clicks);
    }

    @Test
    public void theCachedDialogIsReusedWithTheNewListener() {
        OverseaShowTipDialogManager.getInstance().showGuestUpgrade(activity, listener("first", false));
        Dialog first = ShadowDialog.getLatestDialog();
        tap(first, R.id.btn_right);
        // The same Dialog object comes back and its right button now calls second, so a reused
        // dialog takes the newest listener.
        OverseaShowTipDialogManager.getInstance().showGuestUpgrade(activity, listener("second", false));
        assertSame(first, ShadowDialog.getLatestDialog());
        tap(first, R.id.btn_right);
        assertEquals(List.of("first:right", "second:right"), clicks);
    }

    @Test
    public void aTipShownInANewActivityIsBuiltForIt() {
        OverseaShowTipDialogManager.getInstance().showGuestUpgrade(activity, listener("first", false));
        Dialog first = ShadowDialog.getLatestDialog();
        // With the stack cleared and a new activity, the next show builds a new dialog whose base
        // context is that activity.
        DialogStack.getInstance().clear();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        OverseaShowTipDialogManager.getInstance().showGuestUpgrade(recreated, listener("second", false));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(first, shown);
        assertSame(recreated, ((ContextWrapper) shown.getContext()).getBaseContext());
    }

    @Test
    public void aPanelWithoutItsLogoGetsTheWhiteRoundedBackground() {
        // With the logo hidden, the content view must get the white four-corner background
        // resource.
        CommonLongPanelDialog panel = new CommonLongPanelDialog(activity);
        panel.setContentView("ltsea_base_oversea_common_dialog", true);
        panel.setLogoVisible(View.GONE);
        panel.show();
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.lt_view_dialog_content);
        assertEquals(R.drawable.lt_bg_white_four_corner, shadowOf(content.getBackground()).getCreatedFromResId());
        panel.dismiss();
    }

    @Test
    public void helpTextIsAColouredLinkToOnClickContent() {
        OverseaShowTipDialogManager.getInstance().showGpPayNoResponseTipDialog(activity, listener("pay", false));
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.info_text);
        Spanned text = (Spanned) info.getText();
        // The info text must hold exactly one link, over the phrase asserted below, coloured with
        // lt_ovsea_text_help_color; clicking it calls onClickContent.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("取得協助", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals(activity.getColor(R.color.lt_ovsea_text_help_color),
                text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        links[0].onClick(info);
        assertEquals(List.of("pay:content"), clicks);
    }

    @Test
    public void deleteTimeSplitsIntoDaysAndHours() {
        // The time is read as milliseconds split into whole days and leftover hours: 90000000 ms
        // is 25 hours, shown as 1 and 1.
        OverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, "90000000", listener("d", false), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此帳號將於1天1小時後刪除。", text(dialog, R.id.info_text));
        // This dialog shows its close icon, drawn with lx_popup_cs_white.
        ImageView close = dialog.findViewById(R.id.lt_iv_dialog_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(R.drawable.lx_popup_cs_white, shadowOf(close.getDrawable()).getCreatedFromResId());

        // An empty time gives 0 and 0; 2592000000 ms is exactly 30 days, with 0 hours left.
        OverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, "", listener("d", false), null);
        assertEquals("此帳號將於0天0小時後刪除。", text(ShadowDialog.getLatestDialog(), R.id.info_text));
        OverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, "2592000000", listener("d", false), null);
        assertEquals("此帳號將於30天0小時後刪除。", text(ShadowDialog.getLatestDialog(), R.id.info_text));

        // The base manager with null listeners splits the same way: 180000000 ms is 50 hours, 2
        // and 2; 2595600000 ms is 30 days plus 3600000 ms, 30 and 1; a null time gives 0 and 0.
        BaseOverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, "180000000", null, null);
        assertEquals("此帳號將於2天2小時後刪除。", text(ShadowDialog.getLatestDialog(), R.id.info_text));
        BaseOverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, "2595600000", null, null);
        assertEquals("此帳號將於30天1小時後刪除。", text(ShadowDialog.getLatestDialog(), R.id.info_text));
        BaseOverseaShowTipDialogManager.getInstance().showCancelDeleteAccount(activity, null, null, null);
        assertEquals("此帳號將於0天0小時後刪除。", text(ShadowDialog.getLatestDialog(), R.id.info_text));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
    public void theEmailTipKeepsBothButtonsInsideItsWindowInLandscape() {
        OverseaShowTipDialogManager.getInstance().showPleaseUserEmailTipDialog(activity, listener("mail", false));
        Dialog tip = ShadowDialog.getLatestDialog();
        // Idling runs layout, so heights and window positions are measured before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        int windowHeight = tip.getWindow().getDecorView().getHeight();
        for (int id : new int[]{R.id.btn_left, R.id.btn_right}) {
            Button button = tip.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getHeight() > 0);
            // Each button must have a height, and its bottom, its top in the window plus its
            // height, must not pass the decor view's height.
            assertTrue(at[1] + button.getHeight() <= windowHeight);
        }
    }
}

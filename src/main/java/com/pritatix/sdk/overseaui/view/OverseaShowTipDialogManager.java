/*
 * Shows the SDK's tip dialogs. Each public method looks up localized strings by key, fills in any
 * placeholders, and passes them to one of four private showDialog overloads. Each overload looks
 * for a cached dialog under the message text. It builds a new one when none is cached or the
 * cached one belongs to another Activity, rebinds the buttons and listeners, and pushes the dialog
 * onto DialogStack. Clicks go through LOnClickListener, which calls the caller's callback and then
 * calls back() or cleanAll() on the dialog, unless the callback returns true. Every caller shares
 * the single instance and its cache.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.util.LruCache;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.dialog.BaseOverseaCommonDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Shows the overseas SDK's common tip dialogs; dialogs are cached by message text.
 */
public class OverseaShowTipDialogManager {


    /**
     * Private, so the only instance is the one held by DialogManagerHolder.
     */
    private OverseaShowTipDialogManager() {
    }

    /**
     * The holder class is loaded on the first call here, so the JVM creates the instance lazily
     * and only once, even if several threads call at the same time.
     */
    public static OverseaShowTipDialogManager getInstance() {
        return DialogManagerHolder.INSTANCE;
    }

    private static class DialogManagerHolder {
        private static final OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();
    }

    /**
     * Dialogs are cached by message text alone, at most 10 at a time with least-recently-used
     * eviction. All showDialog overloads share this cache, so a repeated message for the same
     * Activity reuses the dialog built first, whichever overload built it; another Activity gets a
     * new dialog in its place.
     */
    private LruCache<String, BaseOverseaCommonDialog> mMemoryCache = new LruCache<>(10);

    public void showGuestCreate(Activity context, DClickListener clickListener) {
        // Uses the common Tips title and OK/Cancel buttons, like most tips below; only the message
        // key differs.
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_guest_create_msg"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 取消隐私协议提示
     */
    public void showCancelPrivacyPolicy(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_privacy_common_protocol_sure_cancel"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_privacy_common_protocol_back"),
                clickListener);
    }

    /**
     * 未绑定账号切换给出提示
     */
    public void showNoBindAccount(Activity context, DClickListener clickListener) {
        // Uses its own title and a continue-switch left button instead of the common Tips/OK pair.
        showDialog(context, ResUtil.getLocalString("lt_login_common_change_account"), ResUtil.getLocalString("lt_login_common_bind_guest_tips"),
                ResUtil.getLocalString("lt_android_continue_switch_text"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 账号切换给出提示
     */
    public void showSwitchRemind(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_login_common_switch_account_continue"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 绑定提醒
     */
    public void showBindRemind(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_bind_remind_msg"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 账号已绑定提示
     */
    public void showAccountBinded(Activity context, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String centerTitle = ResUtil.getLocalString("lt_login_common_account_center_title");
        String unbindText = ResUtil.getLocalString("lt_login_common_unbind");
        String content = ResUtil.getLocalString("lt_login_common_has_bind_tips");
        if (!PreCheck.isAnyBlank(content)) {
            // Only the literal two-part placeholder is replaced: with centerTitle "A" and
            // unbindText "B", "go to %@-%@" becomes "go to A-B". A blank content string is left
            // untouched.
            content = content.replace("%@-%@", centerTitle + "-" + unbindText);
        }
        // Built without the right button, unlike most tips here.
        showDialog(context, title, content,
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                true, clickListener, null);
    }

    /**
     * 提示游客账号需要升级
     */
    public void showGuestUpgrade(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_guest_upgrade_msg"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 激活游戏提示
     */
    public void showActivateGame(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_activate_game_msg"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 自动登录失败提示
     */
    public void showAutoLoginFail(Activity context, DClickListener clickListener) {
        showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_auto_login_fail_msg"),
                ResUtil.getLocalString("lt_other_common_ok"), ResUtil.getLocalString("lt_other_common_cancel"),
                clickListener);
    }

    /**
     * 因违规充值禁止登录
     */
    public void showBanLoginForViolationRecharge(Activity context, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_account_recharge_due_nologin");
        String left = ResUtil.getLocalString("lt_other_common_ok");
        String right = ResUtil.getLocalString("lt_customer_common_contact");
        // Arguments are passed as (right, left), so the left button shows the contact text and the
        // right button shows OK. DClickListener.left() therefore fires for contact, and right()
        // fires for OK.
        showDialog(context, title, msg, right, left, clickListener);
    }

    /**
     * 因违规充值禁用
     */
    public void showBanRecharge(Activity context, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_account_recharge_due");
        String left = ResUtil.getLocalString("lt_other_common_ok");
        String right = ResUtil.getLocalString("lt_customer_common_contact");
        // Same swapped order as showBanLoginForViolationRecharge, so left() is the contact button.
        showDialog(context, title, msg, right, left, clickListener);
    }

    /**
     * 游客去绑定账号提示
     */
    public void showGuestGotoBind(Activity context, DClickListener clickListener, CommonLongPanelDialog.Listener backListener) {
        // Goes through the overload that takes a back listener, with both buttons shown.
        showDialog(context, ResUtil.getLocalString("lt_android_guest_no_bind_title"), ResUtil.getLocalString("lt_android_guest_no_bind_content"),
                ResUtil.getLocalString("lt_android_next_time_text"), ResUtil.getLocalString("lt_android_guest_no_bind_left"),
                clickListener, backListener);
    }

    /**
     * 非海外用户提示
     */
    public void showNonOverseasUsersDialog(Activity context, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
        String left = ResUtil.getLocalString("lt_other_common_ok");
        String right = ResUtil.getLocalString("lt_customer_common_contact");
        // Same swap, and this dialog is built without the right button.
        showDialog(context, title, msg, right, left, true, clickListener, null);
    }

    /**
     * 【支付问题】<GooglePlay>
     */
    public BaseOverseaCommonDialog showGpPayNoResponseTipDialog(Activity context, DAddTextClickListener clickListener) {
        // Returns the dialog so the caller can keep it. The help text is passed as colorText, and
        // a click on the message reaches clickListener.onClickContent().
        return showDialog(context, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_pay_no_notify_content"),
                ResUtil.getLocalString("lt_pay_common_finished"), ResUtil.getLocalString("lt_pay_common_retry"),
                false, ResUtil.getLocalString("lt_android_pay_no_notify_help"), clickListener);
    }

    /**
     * 请联系客服邮箱
     */
    public void showPleaseUserEmailTipDialog(Activity context, DAddTextClickListener clickListener) {
        // The same address fills the message placeholder and is passed as colorText, so the
        // message text, and with it the cache key, follows the configured address.
        String emailBox = SdkConfigManager.getInstance().getHelperEmail();
        String title = ResUtil.getLocalString("lt_android_remind_text");
        String left = ResUtil.getLocalString("lt_login_common_email_contact");    //请联系%@
        // Only a non-blank template is filled in; every "%@" in it is replaced.
        if (!PreCheck.isAnyBlank(left)) {
            left = left.replace("%@", emailBox);
        }
        // The left button shows the copy-email text and the right button shows OK.
        showDialog(context, title, left,
                ResUtil.getLocalString("lt_login_common_copy_email"), ResUtil.getLocalString("lt_other_common_ok"),
                false, emailBox, clickListener);
    }

    /**
     * 撤销注销账号 功能：显示提醒语句，并且提供撤销注销
     */
    public void showCancelDeleteAccount(Activity context, String time, DClickListener clickListener, CommonLongPanelDialog.Listener backListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        // time is in milliseconds; converted to whole hours
        int hours = 0;
        if (!PreCheck.isAnyBlankOrNull(time)) {
            // Double.valueOf accepts decimal strings such as "3.6E6"; longValue() and the integer
            // division both truncate toward zero. A string that is not a number throws
            // NumberFormatException here.
            hours = (int) (Double.valueOf(time).longValue() / 3600000);
        }
        // Days and hours come from the whole-hour count: "90000000" ms gives 25 hours, so %D
        // becomes 1 and %H becomes 1. The drawable is "lx_popup_cs" when the screenOrientation
        // property is "0", and the white variant otherwise. The int overload adds the close icon.
        showDialog(context, title, ResUtil.getLocalString("lt_login_common_delete_account_tips").replace("%D", hours / 24 + "").replace("%H", hours % 24 + ""),
                ResUtil.getLocalString("lt_login_common_change_account"), ResUtil.getLocalString("lt_login_common_cancel_delete_account"),
                ResUtil.getResId(context, "drawable", "0".equals(PropertiesUtil.getPropertiesValue("screenOrientation")) ? "lx_popup_cs" : "lx_popup_cs_white"),
                clickListener, backListener);
    }

    /*=================================================================Private=========================================================*/

    private void showDialog(Activity a, String title, String msg, String left, String right, DClickListener dClickListener) {
        // Defaults to a dialog with both buttons and no back listener. Passing null clears any back
        // listener set by an earlier call.
        showDialog(a, title, msg, left, right, false, dClickListener, null);
    }

    /**
     * Same as the shorter overload, but it keeps the given back listener instead of clearing it.
     */
    private void showDialog(Activity a, String title, String msg, String leftText, String rightText, DClickListener dClickListener, CommonLongPanelDialog.Listener backListener) {
        showDialog(a, title, msg, leftText, rightText, false, dClickListener, backListener);
    }

    private void showDialog(Activity a, String title, String msg, String leftText, String rightText, boolean isNoRight, DClickListener dClickListener, CommonLongPanelDialog.Listener backListener) {
        // A cached dialog is reused only for the Activity it was built for; then the title and
        // isNoRight flag stay as first built, and only the buttons and listeners are refreshed.
        BaseOverseaCommonDialog commonDialog = mMemoryCache.get(msg);
        // The check is by Activity identity, and a new dialog replaces the old cache entry under
        // the same message. Two tips with the same message but different titles therefore share
        // whichever dialog was built last.
        if (null == commonDialog || commonDialog.getActivity() != a) {
            // isNoRight is fixed at construction, so later calls cannot add or remove the right
            // button on a cached dialog.
            commonDialog = new BaseOverseaCommonDialog(a, isNoRight);
            commonDialog.setTitle(title)
                    .setMessage(msg);
            mMemoryCache.put(msg, commonDialog);
        }
        // New listeners are made on every call, so the callback from the latest caller replaces
        // the earlier one, even on a reused dialog.
        commonDialog.setLeftButton(leftText, new LOnClickListener(dClickListener, commonDialog, false))
                .setRightButton(rightText, new LOnClickListener(dClickListener, commonDialog, true));
        commonDialog.setListener(backListener);
        // The dialog is pushed on every call, including when it is a reused cached instance.
        DialogStack.getInstance().push(commonDialog, a);
    }

    /**
     * This overload always builds a dialog with both buttons and shows the close icon. The icon and
     * no-close flag are reapplied on every call, not only on creation.
     */
    private void showDialog(Activity a, String title, String msg, String leftText, String rightText, int resId, DClickListener dClickListener, CommonLongPanelDialog.Listener backListener) {
        BaseOverseaCommonDialog commonDialog = mMemoryCache.get(msg);
        if (null == commonDialog || commonDialog.getActivity() != a) {
            // isNoRight is always false here, whatever tip calls this overload.
            commonDialog = new BaseOverseaCommonDialog(a, false);
            commonDialog.setTitle(title)
                    .setMessage(msg);
            mMemoryCache.put(msg, commonDialog);
        }
        commonDialog.setLeftButton(leftText, new LOnClickListener(dClickListener, commonDialog, false))
                .setRightButton(rightText, new LOnClickListener(dClickListener, commonDialog, true));
        commonDialog.setCloseVisible(View.VISIBLE);
        commonDialog.setCloseIcon(resId);
        commonDialog.setIsNoClose(true);
        commonDialog.setListener(backListener);
        DialogStack.getInstance().push(commonDialog, a);
    }

    /**
     * Unlike the other overloads, the message is set on every call so its content click listener
     * is rebound. isNoRight and colorText still take effect only when the dialog is first created.
     */
    private BaseOverseaCommonDialog showDialog(Activity a, String title, String msg, String leftText, String rightText, boolean isNoRight, String colorText, DAddTextClickListener dClickListener) {
        // The cache is shared with the other overloads. If a dialog built by another overload
        // holds this message for the same Activity, it is reused without colorText.
        BaseOverseaCommonDialog commonDialog = mMemoryCache.get(msg);
        if (null == commonDialog || commonDialog.getActivity() != a) {
            commonDialog = new BaseOverseaCommonDialog(a, isNoRight, true, colorText);
            // Only the title is set at creation; the message is set below with its content
            // listener.
            commonDialog.setTitle(title);
            mMemoryCache.put(msg, commonDialog);
        }
        // The four-argument constructor leaves the DClickListener field null, so onClick takes the
        // DAddTextClickListener branch. If dClickListener is null, onClick falls into the plain
        // branch and the click still dismisses the dialog.
        commonDialog.setLeftButton(leftText, new LOnClickListener(dClickListener, commonDialog, false, false))
                .setRightButton(rightText, new LOnClickListener(dClickListener, commonDialog, true, false))
                .setMessage(msg, new LOnClickListener(dClickListener, commonDialog, false, true));
        DialogStack.getInstance().push(commonDialog, a);
        return commonDialog;
    }

    /**
     * Each instance holds one callback, set by one of its two constructors. Right-button clicks
     * call right() and then back(); left-button clicks call left() and then cleanAll(). A true
     * return from the callback skips the dialog call.
     */
    private class LOnClickListener implements View.OnClickListener {
        private DAddTextClickListener aListener;
        private boolean isRight = false;
        private BaseOverseaCommonDialog alertDialog;
        private boolean isContent = false;
        private DClickListener listener;

        public LOnClickListener(DAddTextClickListener clickListener, BaseOverseaCommonDialog dialog, boolean isRight, boolean isContent) {
            this.aListener = clickListener;
            this.alertDialog = dialog;
            this.isRight = isRight;
            this.isContent = isContent;
        }

        public LOnClickListener(DClickListener clickListener, BaseOverseaCommonDialog dialog, boolean isRight) {
            this.listener = clickListener;
            this.alertDialog = dialog;
            this.isRight = isRight;
        }


        @Override
        public void onClick(View view) {
            // A null aListener means the instance came from the three-argument constructor, or a
            // null DAddTextClickListener was passed.
            if (aListener != null) {
                if (isRight) {
                    if (aListener.right()) return;
                    if (alertDialog != null) {
                        alertDialog.back();
                    }
                } else if (isContent) {
                    // The return value of onClickContent() is ignored, and the dialog is left as
                    // it is, so a content click never dismisses it.
                    aListener.onClickContent();
                } else {
                    if (aListener.left()) return;
                    if (alertDialog != null) {
                        alertDialog.cleanAll();
                    }
                }

            } else {
                if (isRight) {
                    // A null DClickListener does not block the click; the dialog still gets
                    // back().
                    if (listener != null && listener.right()) return;
                    if (alertDialog != null) {
                        alertDialog.back();
                    }
                } else {
                    // With no listener, a left click falls through to cleanAll().
                    if (listener != null && listener.left()) return;
                    if (alertDialog != null) {
                        alertDialog.cleanAll();
                    }
                }

            }
        }
    }


    /**
     * DClickListener 回调函数
     * 函数返回true的时候，点击后对话框不会关闭
     */
    public interface DClickListener {
        /**
         * Called for the left button before cleanAll(). In the swapped tips, such as
         * showBanRecharge, this is the contact button.
         */
        boolean left();

        /**
         * Called for the right button before back(). In the swapped tips this is the OK button.
         */
        boolean right();

    }

    /**
     * DAddTextClickListener 回调函数，额外响应正文点击
     * left/right 返回true的时候，点击后对话框不会关闭
     */
    public interface DAddTextClickListener extends DClickListener {
        /**
         * LOnClickListener ignores the returned value; content clicks never close the dialog
         * either way.
         */
        boolean onClickContent();
    }


}

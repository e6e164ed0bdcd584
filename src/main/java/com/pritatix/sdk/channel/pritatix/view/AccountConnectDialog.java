/*
 * Shows a panel that lists the third-party login channels enabled in the "channels" property
 * (googleplay, facebook, twitter). The user can switch to one of them or, after setShowBind, bind
 * one to the current account. The parent's create callback fills the sub views and reads isBind at
 * that point, so setShowBind changes the title, tips and icons only if it is called before that
 * callback runs. Each item plays a squeeze animation, and the real action runs in clickLis when
 * the animation ends. clickLis checks the login user's comma-separated bind codes, which are kept
 * in bindStatusList.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountConnectDialog extends CommonLongPanelDialog {
    private Activity mContext;
    /**
     * Selects bind mode over switch mode. It is read when the items are built and again when one
     * is chosen, and only setShowBind sets it.
     */
    private boolean isBind = false;
    private static final String facebookText = "Facebook";
    private static final String googleText = "Google";
    private static final String twitterText = "Twitter";
    /**
     * Holds the logged-in user's bind codes, split from UserBean.getBind(). Code "1" is checked
     * for Google, "2" for Facebook and "4" for Twitter. The list starts empty, so until it is
     * filled no channel counts as bound.
     */
    private List<String> bindStatusList;
    private float mPortraitWidthRatio = 0.88F;
    private float mPortraitHeightRatio = -1.0F;
    private float mLandscapeWidthRatio = 0.8F;
    private float mLandscapeHeightRatio = -1.0F;

    public AccountConnectDialog(Activity activity) {
        super(activity);
        mContext = activity;
        bindStatusList = new ArrayList<>();
        // The ratios are passed to the parent before the content is set: width is 88% in portrait
        // and 80% in landscape, and both heights stay at -1 for the parent to handle.
        setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        setContentView("account_bind_switch",true);
        setBackVisible(View.VISIBLE);
        // The parent calls this back with the inflated content view and the orientation, and all
        // item building happens there rather than in the constructor.
        setOnCreateSubViewListener(new CommonLongPanelDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mContentView, int mScreenOrientation) {
                initViewAction(mContentView,mScreenOrientation);
            }
        });
    }

    private void initViewAction(View contentView, int mScreenOrientation) {
        if (mContext == null) {
            return;
        }
        // The title and tip text both depend on isBind. Newlines in the localized title are turned
        // into spaces so the title stays on one line.
        View titlePanelView = contentView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        ((TextView)titlePanelView).setText(replaceAllBlank(isBind ? ResUtil.getLocalString("lt_login_common_account_center_bind") : ResUtil.getLocalString("lt_login_common_change_account")));

        TextView infoTextView = contentView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        if(isBind){
            infoTextView.setText(ResUtil.getLocalString("lt_login_common_bind_account_tips"));
        }else {
            infoTextView.setText(ResUtil.getLocalString("lt_android_switch_hint_text"));
        }
        initItem(mContext,contentView);
    }
    /**将\n替换为空格**/
    public static String replaceAllBlank(String str){
        // Replaces every newline with a space, so "Change\nAccount" becomes "Change Account". A
        // null input gives an empty string.
        String dest = "";
        if(str != null){
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    /**
     * Forwards the end of an item's animation to clickLis. The view must be set before the
     * animator starts; otherwise clickLis logs an error and does nothing.
     */
    private class LAnimatorListener implements Animator.AnimatorListener{
        private View view;
        public void setView(View view){
            this.view = view;
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            clickLis(view);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
    private void initItem(Activity mactivity,View contentView) {
        // The channel flags come from substring checks on the property, so "googleplay,twitter"
        // enables Google and Twitter and leaves Facebook off.
        String string = PropertiesUtil.getPropertiesValue("channels");
        boolean google  = !TextUtils.isEmpty(string) && string.contains("googleplay");
        boolean facebook  = !TextUtils.isEmpty(string) && string.contains("facebook");
        boolean twitter  = !TextUtils.isEmpty(string) && string.contains("twitter");
        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        if(loginUser != null){
            // The list is refilled only when a user is logged in. The comma split keeps the
            // entries as they are, so a bind string "1,4" yields ["1","4"].
            if(bindStatusList!=null){
                bindStatusList.clear();
            }
            if(!TextUtils.isEmpty(loginUser.getBind())){
                String[] bindStr = loginUser.getBind().split(",");
                if(bindStr!=null){
                    for(String str : bindStr){
                        bindStatusList.add(str);
                    }
                }
            }
        }

        LinearLayout itemPanel = contentView.findViewById(ResUtil.getResId(mactivity, "id", "item_panel"));
        int itemLayoutId = ResUtil.getResId(mactivity, "layout", "adapt_switch_bind_image_text");
        // The array length equals the number of enabled channels: three minus one for each missing
        // channel, so googleplay and facebook alone give 2.
        int length = 3;
        if (!google) {
            length--;
        }
        if (!facebook) {
            length--;
        }
        if (!twitter) {
            length--;
        }

        String topTxt[] = new String[length];
        int leftImgId[] = new int[length];
        // The arrays are filled in the fixed order Google, Facebook, Twitter, skipping disabled
        // channels, so index ends equal to length.
        int index = 0;

        if (google) {
            topTxt[index] = googleText;
            // The "bound" icon is used only in bind mode when the channel's code is present. In
            // switch mode every item gets the switch icon.
            leftImgId[index] = isBind && bindStatusList.contains(String.valueOf(1)) ? ResUtil.getResId(mactivity, "drawable", "ic_sea_google_user_bound") : ResUtil.getResId(mactivity, "drawable", "ic_sea_google_user_switch");
            index++;
        }
        if (facebook) {
            topTxt[index] = facebookText;
            leftImgId[index] = isBind && bindStatusList.contains(String.valueOf(2)) ? ResUtil.getResId(mactivity, "drawable", "ic_sea_fb_user_bound") : ResUtil.getResId(mactivity, "drawable", "ic_sea_fb_user_switch");
            index++;
        }
        if (twitter) {
            topTxt[index] = twitterText;
            leftImgId[index] = isBind && bindStatusList.contains(String.valueOf(4)) ? ResUtil.getResId(mactivity, "drawable", "ic_sea_twitter_user_bound") : ResUtil.getResId(mactivity, "drawable", "ic_sea_twitter_user_switch");
            index++;
        }

        // getView is called with no recycled view, so each item is a fresh view added to
        // itemPanel. clickLis later reads that view's tag as a PresentListAdapter.ViewHolder.
        final PresentListAdapter adapter = new PresentListAdapter(mactivity, itemLayoutId, topTxt, leftImgId);
        for (int i = 0; i < length; i++) {
            final LAnimatorListener listener = new LAnimatorListener();
            final View itemView = adapter.getView(i, null, itemPanel);
            // Each item has its own animator that squeezes it horizontally to 60% and back. The
            // click is handled by the item's own listener when it ends.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 0.6f, 1.0f);
            animator.addListener(listener);
            // A swipe also triggers the action. On release, the axis with the larger movement is
            // checked against 5 pixels in either direction. For example, down at (10,10) and up at
            // (30,12) give offsetX 20 and offsetY 2, so the horizontal branch sees 20 > 5 and
            // starts the animation. Equal offsets fall to the vertical branch.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                private float startX ;
                private float startY ;
                private float offsetX;
                private float offsetY;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try{
                        int action = event.getAction();
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                startY = event.getY();
                                break;
                                case MotionEvent.ACTION_UP:
                                    offsetX = event.getX() - startX;
                                    offsetY = event.getY() - startY;

                                    if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                        if (offsetX < -5) {
                                            listener.setView(view);
                                            animator.start();
                                        } else if (offsetX > 5) {
                                            listener.setView(view);
                                            animator.start();
                                        }
                                    } else {
                                        if (offsetY < -5) {
                                            listener.setView(view);
                                            animator.start();
                                        } else if (offsetY > 5) {
                                            listener.setView(view);
                                            animator.start();
                                        }
                                    }
                                    break;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                   // Returning false leaves the event to the view's own handling, so the click and
                   // long-click listeners still receive it.
                   return false;
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.setView(v);
                    animator.start();
                    // Returning true consumes the long press, so the click listener does not run
                    // on release.
                    return true;
                }
            });
            // A plain tap takes the same path as a swipe or long press: it sets the view, starts
            // the animation, and the action runs when the animation ends.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setView(v);
                    animator.start();
                }
            });
            // Every item after the first gets a 15 dp top margin, set on a copy of its layout
            // params.
            if (i > 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemView.getLayoutParams());
                layoutParams.setMargins(0, PhoneUtil.dp2px(mContext, 15), 0, 0);
                itemView.setLayoutParams(layoutParams);
            }
            itemPanel.addView(itemView);
        }
    }

    /**
     * Maps the tapped item back to a channel by its label text, so the labels must match
     * googleText, facebookText or twitterText exactly. Any other label returns with no action.
     */
    private void clickLis(View v) {
        if (v == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "====== [clickLis] view not found!! =======");
            return;
        }
        String channelName = null;
        PresentListAdapter.ViewHolder viewHolder = (PresentListAdapter.ViewHolder) v.getTag();
        String tag = viewHolder.textView.getText().toString();
        // Starts as true but is overwritten for every recognised label, and only bind mode reads
        // it.
        boolean isBindTip = true;

        if (tag.equals(googleText)) {
            channelName = ChannelUtil.getChannelName(1);
            isBindTip = bindStatusList.contains(String.valueOf(1));
        } else if (tag.equals(facebookText)) {
            channelName = ChannelUtil.getChannelName(2);
            isBindTip = bindStatusList.contains(String.valueOf(2));
        } else if (tag.equals(twitterText)) {
            channelName = ChannelUtil.getChannelName(4);
            isBindTip = bindStatusList.contains(String.valueOf(4));
        } else {
            return;
        }
        if (isBind) {
            // A channel that is already bound only gets a centred toast, with "XXX" replaced by
            // the channel name. An unbound channel starts binding and closes the panel.
            if (isBindTip) {
                String tipTxt = ResUtil.getLocalString("lt_android_bound_third_msg");
                Toast toast = Toast.makeText(mContext, tipTxt.replace("XXX",channelName), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                PritatixSDK.getInstance(channelName).bindAccount(null);
                closeAll();
            }
        } else {
            // In switch mode the login user is fetched again here rather than taken from initItem.
            // With no user, the switch starts at once.
            final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
            if (user == null) {
                PritatixSDK.getInstance(channelName).switchAccount(null);
                closeAll();
            } else {
                // The no-bind warning appears only for a user whose isFast is "1" and who has no
                // bind codes. A bound channel, or any other isFast value, records the current user
                // through ShushuLogHelper and switches straight away.
                if (bindStatusList.size()>0 || !"1".equals(user.getIsFast())) {
                    ShushuLogHelper.getInstance().setBeforeSwitchUser(user);
                    PritatixSDK.getInstance(channelName).switchAccount(null);
                    closeAll();
                }else {
                    final String switchChannelName = channelName;
                    // This branch does not close the panel here. The left button records the user
                    // and switches, and the right button does nothing; both return false.
                    OverseaShowTipDialogManager.getInstance().showNoBindAccount(mContext, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            ShushuLogHelper.getInstance().setBeforeSwitchUser(user);
                            PritatixSDK.getInstance(switchChannelName).switchAccount(null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes effect on the title, tips and icons only when called before the parent builds the sub
     * view. clickLis reads the flag at click time.
     */
    public void setShowBind() {
        this.isBind = true;
    }

    private void closeAll() {
        cleanAll();
    }
}

/*
 * Shows a banner at the top of the activity with a localized welcome line that contains the user
 * name, slides it in and out, then dismisses itself. The constructor fixes the window size from
 * the display and the configured orientation. show(String) inflates the content, and onStart
 * applies that size and attaches the animation, whose end closes the dialog.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class WelcomeBar extends Dialog {

    private Activity mActivity;
    private View mWelcomeView;
    private TextView mTextView;
    private int mWidth;
    private int mHeight;
    private int mFontSize;
    private int mScreenOrientation;

    public WelcomeBar(Activity context, int theme) {
        super(context, theme);
        mActivity = context;
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // The default ColorDrawable gives a transparent background, and FLAG_NOT_FOCUSABLE keeps
        // the banner from taking input focus from the activity.
        window.setBackgroundDrawable(new ColorDrawable());
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);

        String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // The property must be numeric, or parseInt throws and the dialog cannot be built. A value
        // of 2 means follow the activity's current orientation.
        mScreenOrientation = Integer.parseInt(orientation);
        if(mScreenOrientation == 2) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }
        if(mScreenOrientation == Configuration.ORIENTATION_PORTRAIT
                && PhoneUtil.needFitNotchInScreen(mActivity)) {
            // 刘海屏适配：下移状态栏高度
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = PhoneUtil.getStatusBarHeight(mActivity);
            window.setAttributes(params);
        }
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is 11% of the screen height in landscape and 6% in portrait, and width is always
        // the full screen, so a 1080x2340 portrait screen gives 1080x140.
        if (dm.widthPixels > dm.heightPixels) {
            mHeight = (int) (dm.heightPixels * 0.11);
            mWidth = dm.widthPixels;
        } else {
            mHeight = (int) (dm.heightPixels * 0.06);
            mWidth = dm.widthPixels;
        }
        applyCompat();
    }

    public void show(final String username) {
        int welcomebarId = ResUtil.getResId(mActivity, "layout",
                "welcomebar");
        mWelcomeView = View.inflate(mActivity, welcomebarId, null);
        mTextView = mWelcomeView.findViewById(ResUtil.getResId(mActivity, "id",
                "welcome_text"));
        String user = username;
        // 用户名超过20个字符时，中间部分替换为****
        if (username.length() > 20) {
            // Keeps the first and last 8 characters, so "abcdefghijklmnopqrstuvwx" (24 characters)
            // becomes "abcdefgh****qrstuvwx".
            user = username.replaceAll("(.{8}).*(.{8})", "$1****$2");
        }
        String welcomeTxt = ResUtil.getLocalString("lt_login_common_welcome_title");
        // The localized string marks the name's position with "%@".
        welcomeTxt = welcomeTxt.replace("%@", user);
        mTextView.setText(welcomeTxt);
        setContentView(mWelcomeView);
        // Each call inflates new content. A bar that is already visible only gets its content
        // replaced and is not shown again.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Once the text view is laid out, sets the text to 60% of the view's height, then shrinks it
     * if the whole row would exceed mWidth.
     */
    private void adjustTextSize() {
        mTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first, so the resize runs only on the first draw.
                mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                int h = mTextView.getHeight();
                int maxSize = (int) (0.6f * h);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
                int width = mTextView.getWidth();
                String testStr = mTextView.getText().toString();
                TextPaint paint = mTextView.getPaint();
                float stringWidth = paint.measureText(testStr);
                int contentPanelId = ResUtil.getResId(mActivity, "id",
                        "content_panel");
                View contentPanel = mWelcomeView.findViewById(contentPanelId);
                float div = contentPanel.getWidth() - width + stringWidth;
                if (div > mWidth) {
                    // scale is the width left for the text. For example, mWidth 1080, panel 1000,
                    // text view 800 and a string measuring 1000 px at maxSize 30 give div 1200 >
                    // 1080, scale 880 and a new size of 26 px.
                    float scale = width + mWidth - contentPanel.getWidth();
                    int size = (int) (maxSize * scale / stringWidth);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                return true;
            }
        });
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the layout here means getAnimation reads mHeight as the window height and starts
        // the bar one full height above its place.
        getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    private Animation getAnimation() {
        int y = getWindow().getAttributes().height;
        TranslateAnimation animation = new TranslateAnimation(0, 0, -y, 0);
        // One reversed repeat gives 2 s sliding down and 2 s sliding back up; then onAnimationEnd
        // dismisses the dialog.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(3));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                WelcomeBar.this.close();
            }
        });
        return animation;
    }

    private void applyCompat() {
        // Below API 19 the window is left without the fullscreen flag.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}

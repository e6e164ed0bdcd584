package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * A dialog sized as a share of the screen, whose view is built from a layout name each time it
 * is shown.
 */
public class CustomScaleDialog extends Dialog {
    public int mScreenOrientation;

    private float mPortraitWidthRatio = -1;
    private float mPortraitHeightRatio = -1;
    private float mLandscapeWidthRatio = -1;
    private float mLandscapeHeightRatio = -1;
    private String mContentViewName;
    private boolean mIsAutoAdaptLayout;
    private KeyListener mKeyListener;
    private IOnCreateViewListener mOnCreateViewListener;

    private CustomScaleDialog(Activity activity, int theme) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static CustomScaleDialog newInstance(Activity activity, int theme) {
        return new CustomScaleDialog(activity, theme);
    }

    public interface KeyListener {
        void pressBackKey();
    }

    public interface IOnCreateViewListener {
        void setViewAction(View view, int screenOrientation);
    }

    /**
     * Width and height as shares of the screen (0 to 1) in each orientation; -1 wraps the content.
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio,
                               float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * The layout to build; when isAutoAdaptLayout is false, "_portrait" or "_landscape" is added
     * to the name.
     */
    public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
        mContentViewName = contentViewName;
        mIsAutoAdaptLayout = isAutoAdaptLayout;
    }

    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    public void setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
        mOnCreateViewListener = onCreateViewListener;
    }

    /**
     * Builds the view for the current orientation, hands it to the listener and shows it.
     */
    public void show(Activity activity) {
        mScreenOrientation = activity.getResources().getConfiguration().orientation;
        boolean portrait = mScreenOrientation == Configuration.ORIENTATION_PORTRAIT;
        String name = mIsAutoAdaptLayout ? mContentViewName
                : mContentViewName + (portrait ? "_portrait" : "_landscape");
        View view = View.inflate(activity, ResUtil.getResId(activity, "layout", name), null);
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        setContentView(view);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        getWindow().setLayout(size(dm.widthPixels, portrait ? mPortraitWidthRatio : mLandscapeWidthRatio),
                size(dm.heightPixels, portrait ? mPortraitHeightRatio : mLandscapeHeightRatio));
        show();
    }

    private static int size(int screen, float ratio) {
        return ratio < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screen * ratio);
    }

    /**
     * Shows again what hide() covered, without building the view anew.
     */
    public void display() {
        show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyListener != null) {
            mKeyListener.pressBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

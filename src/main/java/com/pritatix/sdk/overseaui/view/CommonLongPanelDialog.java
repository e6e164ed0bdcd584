/*
 * Builds a centered panel dialog on top of CustomScaleDialog: a shared frame layout with back,
 * logo and close buttons, into which a layout named by the caller is inflated. Callers set the
 * ratios, visibilities, close icon and listeners first, then call setContentView. setContentView
 * reads the ratios at once and registers a view callback that applies the other settings when the
 * dialog builds its view. The back and close buttons pulse on touch and, once the click animation
 * ends, pop the dialog from DialogStack and notify the Listener. show, hide, display and dismiss
 * forward to the wrapped dialog and track whether it is hidden.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonLongPanelDialog implements IDialog {

    /**
     * The frame area that receives the inflated content; it is set in setViewAction and emptied by
     * dismiss.
     */
    private LinearLayout contentViewGroup;

    private Activity mContext;
    private CustomScaleDialog mDialog;
    private Listener mListener;

    private ImageView mIvBack;      // 返回按钮
    private ImageView mIvLogo;      // 标题logo
    private ImageView mIvClose;     // 关闭按钮

    /**
     * The visibility and icon settings are stored here and applied only inside setViewAction, so
     * changes made after the view is built do not reach the buttons.
     */
    private int mCloseVisible = View.GONE; // 关闭按钮（默认GONE）
    /**
     * When true, the close button still calls onClose but does not pop DialogStack, so the dialog
     * stays up.
     */
    private boolean mIsNoClose = false; // 是否不关闭弹窗

    private int mCloseImageResource; // 关闭按钮图片

    private int mBackVisible = View.GONE; // 返回按钮（默认GONE）

    private int mLogoVisible = View.VISIBLE; // logo（默认VISIBLE）

    private IOnCreateSubViewListener mOnCreateSubViewListener; // ContentView初始化监听器

    /**
     * These fractions are passed to CustomScaleDialog in setContentView; changing them afterwards
     * does not affect a dialog that already exists.
     */
    private float mPortraitWidthRatio = 0.88f; // 竖屏宽度比例（默认0.88）
    private float mPortraitHeightRatio = 0.6f; // 竖屏高度比例（默认0.6）
    private float mLandscapeWidthRatio = 0.8f; // 横屏宽度比例（默认0.8）
    private float mLandscapeHeightRatio = 0.85f; // 横屏高度比例（默认0.85）

    /**
     * Starts true; show and display clear it, and hide acts only while it is false.
     */
    private boolean mIsHidden = true; // 是否隐藏显示

    private boolean isCustomize = false;


    public CommonLongPanelDialog(Activity context) {
        mContext = context;
    }

    public int getScreenOrientation() {
        // Reads the orientation stored on the wrapped dialog; mDialog exists only after
        // setContentView has run.
        return mDialog.mScreenOrientation;
    }

    public void setContentView(final String contentViewName, final boolean isAutoAdaptLayout) {
        // Each call creates a new CustomScaleDialog and replaces any earlier one.
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        // The ratios are read here, so setLayoutRatio must be called before setContentView.
        mDialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        mDialog.setContentView("lt_common_dialog", false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {

            @Override
            public void pressBackKey() {
                // If DialogStack reports this dialog as shown, back pops it and calls onBack;
                // otherwise dismiss closes it without touching the stack or the listener.
                if (DialogStack.getInstance().isShow(CommonLongPanelDialog.this, mContext)) {
                    back();
                } else {
                    dismiss();
                }
            }
        });
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

            @Override
            public void setViewAction(View view, int screenOrientation) {
                mIvBack = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_back"));
                mIvLogo = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_logo"));
                mIvClose = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
                mIvBack.setVisibility(mBackVisible);
                mIvClose.setVisibility(mCloseVisible);
                if (mCloseImageResource != 0) {
                    mIvClose.setImageResource(mCloseImageResource);
                }
                mIvLogo.setVisibility(mLogoVisible);
                contentViewGroup = view.findViewById(ResUtil.getResId(mContext, "id", "lt_view_dialog_content"));
                // Without the logo header, the content area gets a plain rounded background
                // instead.
                if (mLogoVisible == View.GONE) {
                    contentViewGroup.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_bg_white_four_corner"));
                }


                int contentViewId;
                // With isAutoAdaptLayout the layout name is used as given; otherwise an
                // orientation suffix is added, so "lt_login" becomes "lt_login_landscape" whenever
                // the orientation is not portrait.
                if(isAutoAdaptLayout){
                    contentViewId = ResUtil.getResId(mContext, "layout", contentViewName);
                }else{
                    if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        contentViewId = ResUtil.getResId(mContext, "layout", contentViewName+"_portrait");
                    } else {
                        contentViewId = ResUtil.getResId(mContext, "layout", contentViewName+"_landscape");
                    }
                }
                // The view is inflated without a parent, so its layout params are set here to fill
                // the content area, centered.
                View contentView = LayoutInflater.from(mContext).inflate(contentViewId, null);
                if (contentView != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(params);
                    contentViewGroup.addView(contentView);
                }

                // Called after the content is attached, with the same orientation that chose the
                // layout.
                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(contentView, screenOrientation);
                }

                // Listeners are attached here because the buttons exist only once this callback
                // has run.
                initAction();
            }
        });
    }

    /**
     * 设置自定义宽高比
     *
     * @param portraitWidthRatio  竖屏宽度比例
     * @param portraitHeightRatio 竖屏高度比例
     * @param landscapeWidthRatio  横屏宽度比例
     * @param landscapeHeightRatio 横屏高度比例
     */
    protected void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        isCustomize = true;
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener mOnCreateSubViewListener) {
        this.mOnCreateSubViewListener = mOnCreateSubViewListener;
    }

    public void setBackVisible(int backVisible) {
        mBackVisible = backVisible;
    }

    public void setCloseVisible(int closeVisible) {
        mCloseVisible = closeVisible;
    }

    public void setCloseIcon(int resource) {
        mCloseImageResource = resource;
    }

    public void setIsNoClose(boolean isNoClose) {
        mIsNoClose = isNoClose;
    }

    public void setLogoVisible(int logoVisible) {
        mLogoVisible = logoVisible;
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void setLogo(String logoName, boolean isAutoAdaptLayout) {
        // Does nothing until setViewAction has found the logo view. It uses the same suffix rule
        // as the content layout, looks the name up as a mipmap and sets it as the background.
        if (mIvLogo == null) {
            return;
        }
        String curLogoName = "";
        if (isAutoAdaptLayout) {
            curLogoName = logoName;
        } else {
            if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                curLogoName = logoName + "_portrait";
            } else {
                curLogoName = logoName + "_landscape";
            }
        }
        int logoId = ResUtil.getMipmapId(mContext, curLogoName);
        mIvLogo.setBackgroundResource(logoId);
    }

    private void initAction () {
        // Feedback only: on lift it plays a scaleX pulse when the finger moved more than 5 pixels
        // along its main axis. For example, down at (10,10) and up at (3,12) give offsetX -7,
        // which is the larger offset and below -5. Returning false leaves the normal click and
        // long-click handling in place.
        mIvBack.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = e.getX();
                            startY = e.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = e.getX() - startX;
                            offsetY = e.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            }
                            break;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }
        });
        // Returns false, so the long press is not consumed and the click still follows on release.
        mIvBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                return false;
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stack pop and onBack run in onAnimationEnd, so they happen only after the
                // 1.0 to 0.6 to 1.0 pulse has finished.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) {
                            mListener.onBack();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
        // The same touch feedback as the back button, applied to the close button.
        mIvClose.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = e.getX();
                            startY = e.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = e.getX() - startX;
                            offsetY = e.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            }
                            break;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }
        });
        mIvClose.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                return false;
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Close always calls onClose, but pops the stack only when mIsNoClose is
                        // false.
                        if (!mIsNoClose) {
                            DialogStack.getInstance().pop(mContext);
                        }
                        if (mListener != null) {
                            mListener.onClose();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Does what the back button click does, without the animation; the back key uses it when the
     * dialog is on the stack.
     */
    public void back() {
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) {
            mListener.onBack();
        }
    }

    /**
     * Clears the whole DialogStack, not just this dialog.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mIsHidden = false;
            mDialog.show(mContext);
        }
    }

    @Override
    public void dismiss() {
        // Dismiss does not pop DialogStack; it closes the wrapped dialog and removes the inflated
        // content from the frame.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
    }

    @Override
    public void hide() {
        // Repeated hide calls are ignored until show or display clears mIsHidden.
        if (mDialog != null && !mIsHidden) {
            mIsHidden = true;
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mIsHidden = false;
            mDialog.display();
        }
    }

    /**
     * Callbacks fired after the back or close action; onBack always follows the stack pop.
     */
    public interface Listener extends BaseCommonLongPanelDialog.Listener {
        void onBack();
        void onClose();
    }

    /**
     * Receives the inflated content view and the orientation, so callers can wire up their own
     * widgets.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View contentView, int screenOrientation);
    }
}

/*
 * Builds a scaled modal panel with back, close and logo buttons around a named content layout, and
 * ties its buttons and back key to the shared DialogStack. A caller sets sizes, visibilities and
 * listeners, then calls setContentView, which creates the CustomScaleDialog and registers a
 * view-creation callback; that callback finds the frame's buttons, applies the stored settings,
 * inflates and attaches the content layout, hands it to the sub-view listener and wires the button
 * handlers. show, hide, display and dismiss forward to the CustomScaleDialog, and the mIsHidden
 * flag keeps hide from running twice in a row.
 */
package com.pritatix.sdk.dialog;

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

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * Panel dialog whose frame is the fixed layout "ltsea_base_common_dialog" and whose inner content
 * is any layout name passed to setContentView.
 */
public class BaseCommonLongPanelDialog implements IDialog {

    /**
     * 遮罩弹窗
     */
    private CustomScaleDialog mDialog;
    // 按钮
    private ImageView mIvBack;
    /**
     * Close button; its click pops this dialog from DialogStack unless mIsNoClose is set, then
     * calls onClose.
     */
    private ImageView mIvClose;
    /**
     * Logo image; setLogo can only change it once the view-creation callback has assigned it.
     */
    private ImageView mIvLogo;

    /**
     * Zero means the close button keeps the image from the frame layout.
     */
    private int mCloseImageResource;

    // 动作回调
    private Listener mListener;
    // 子view回调
    private IOnCreateSubViewListener mOnCreateSubViewListener;
    private Callable<Object> mContentCallable;

    // 默认隐藏
    private int mCloseVisible = View.GONE;
    // 为true时点击关闭不从栈中移除当前Dialog
    private boolean mIsNoClose = false;
    // 默认隐藏
    private int mBackVisible = View.GONE;
    // 默认显示
    private int mLogoVisible = View.VISIBLE;

    /**
     * Size ratios are fractions of the screen, passed to the dialog once in setContentView;
     * setLayoutRatio must run before that call to take effect.
     */
    private float mPortraitWidthRatio = 0.88f;
    private float mPortraitHeightRatio = 0.6f;
    private float mLandscapeWidthRatio = 0.82f;
    private float mLandscapeHeightRatio = 0.66f;

    /**
     * Starts true, so hide() does nothing until show() or display() has cleared it.
     */
    private boolean mIsHidden = true;

    // 是否自定义
    private boolean isCustomize = false;
    /**
     * Container in the frame that receives the inflated content layout.
     */
    private LinearLayout contentViewGroup;
    private Activity mContext;
    private View mContentView;

    public BaseCommonLongPanelDialog() {
    }

    public BaseCommonLongPanelDialog(Activity context) {
        mContext = context;
    }

    /**
     * The Activity the dialog was built for.
     */
    public Activity getActivity() {
        return mContext;
    }

    /**
     * Callbacks run after the matching button animation ends or after back(), each after any stack
     * pop.
     */
    public interface Listener {
        void onBack();

        void onClose();
    }

    /**
     * Reads the orientation recorded by the dialog that setContentView creates, so it needs
     * setContentView to have run first.
     */
    public int getScreenOrientation() {
        return mDialog.mScreenOrientation;
    }

    /**
     * Creates the dialog and registers the view-creation callback; all visibility, icon and
     * listener setters must be called before that callback runs, because it reads them only once.
     */
    public void setContentView(final String contentView, final boolean isAutoAdaptLayout) {
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        mDialog.setLayoutRatio(mPortraitWidthRatio,
                mPortraitHeightRatio,
                mLandscapeWidthRatio,
                mLandscapeHeightRatio);
        mDialog.setContentView("ltsea_base_common_dialog", false);
        // Back key and outside touches do not cancel through the framework here; the back key goes
        // to the KeyListener below.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            @Override
            public void pressBackKey() {
                // If DialogStack reports this dialog as showing for the activity, the back key
                // pops the stack the same way back() does; otherwise the dialog is simply
                // dismissed.
                if (DialogStack.getInstance().isShow(BaseCommonLongPanelDialog.this, mContext)) {
                    back();
                } else {
                    dismiss();
                }
            }
        });
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View content, int screenOrientation) {
                //返回
                mIvBack = content.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_back"));
                mIvLogo = content.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_logo"));
                //关闭
                mIvClose = content.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
                mIvBack.setVisibility(mBackVisible);
                mIvClose.setVisibility(mCloseVisible);
                if (mCloseImageResource != 0) {
                    mIvClose.setImageResource(mCloseImageResource);
                }
                mIvLogo.setVisibility(mLogoVisible);
                contentViewGroup = content.findViewById(ResUtil.getResId(mContext, "id", "lt_view_dialog_content"));
                // With the logo gone, the content container gets its own white rounded background.
                if (mLogoVisible == View.GONE) {
                    contentViewGroup.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "ltsea_base_bg_white_four_corner"));
                }
                int layId;
                // When auto-adapt is on, one layout serves both orientations; otherwise the name
                // gets a suffix, so "pay" becomes "pay_portrait" in portrait and "pay_landscape"
                // in any other orientation.
                if (isAutoAdaptLayout) {
                    layId = ResUtil.getResId(mContext, "layout", contentView);

                } else {
                    if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        layId = ResUtil.getResId(mContext, "layout", contentView + "_portrait");
                    } else {
                        layId = ResUtil.getResId(mContext, "layout", contentView + "_landscape");
                    }
                }
                // Inflated with no parent, so the layout params set below decide how the view
                // fills the container.
                View layoutView = LayoutInflater.from(mContext).inflate(layId, null);
                if (layoutView != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    layoutView.setLayoutParams(params);
                    contentViewGroup.addView(layoutView);
                }
                if (mOnCreateSubViewListener != null) {
                    // Runs after the content is attached, so the listener can look up views inside
                    // the inflated layout and set them up.
                    mOnCreateSubViewListener.setSubViewAction(layoutView, screenOrientation);
                }
                // Handlers are attached last, after the button fields have been filled by
                // findViewById above.
                initAction();
            }
        });
    }

    /**
     * 自定义 控件大小比例
     * Float{[1(100%),0(0%)]}
     */
    protected void setLayoutRatio(float viewPortraitWidthRatio, float viewPortraitHeightRatio,
                                  float viewLandscapeWidthRatio, float viewLandscapeHeightRatio) {
        // Stores the four ratios that setContentView later passes to the dialog.
        this.isCustomize = true;
        this.mPortraitWidthRatio = viewPortraitWidthRatio;
        this.mPortraitHeightRatio = viewPortraitHeightRatio;
        this.mLandscapeWidthRatio = viewLandscapeWidthRatio;
        this.mLandscapeHeightRatio = viewLandscapeHeightRatio;
    }

    /**
     * Receives the inflated content layout and the orientation on each run of the view-creation
     * callback.
     */
    public void setOnCreateSubViewListener(IOnCreateSubViewListener mOnCreateSubViewListener) {
        this.mOnCreateSubViewListener = mOnCreateSubViewListener;
    }

    public interface IOnCreateSubViewListener {
        /**
         * @param subView           加载的内容布局
         * @param screenOrientation 横竖屏
         */
        void setSubViewAction(View subView, int screenOrientation);
    }

    /**
     * 返回按钮 默认隐藏(View.GONE)
     */
    public void setBackVisible(int visible) {
        // Takes a View visibility constant; it is read only when the view-creation callback runs.
        this.mBackVisible = visible;
    }

    /**
     * 关闭按钮 默认隐藏(View.GONE)
     */
    public void setCloseVisible(int visible) {
        this.mCloseVisible = visible;
    }

    /**
     * 关闭按钮图标
     */
    public void setCloseIcon(int rId) {
        // A non-zero resource id replaces the close image when the views are created.
        mCloseImageResource = rId;
    }

    /**
     * 为true时点击关闭按钮不从栈中移除当前Dialog(默认 从栈中移除当前Dialog）
     */
    public void setIsNoClose(boolean isNoClose) {
        // With true, the close button still calls onClose but leaves DialogStack unchanged.
        this.mIsNoClose = isNoClose;
    }

    /**
     * logo
     */
    public void setLogoVisible(int visible) {
        this.mLogoVisible = visible;
    }

    /**
     * 返回、关闭事件监听
     */
    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * 显示app logo
     *
     * @param logoName       取app mipmap中的名字
     * @param isPermanentRes 横竖屏加载一张图
     */
    public void setLogo(String logoName, boolean isPermanentRes) {
        // Before the view-creation callback has run the logo view does not exist, so the call has
        // no effect; call it from the sub-view listener or later.
        if (mIvLogo == null) {
            return;
        }
        // Without a permanent resource the mipmap name gets an orientation suffix, so "logo"
        // becomes "logo_portrait" in portrait and "logo_landscape" otherwise.
        if (!isPermanentRes) {
            if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                logoName += "_portrait";
            } else {
                logoName += "_landscape";
            }
        }
        mIvLogo.setBackgroundResource(ResUtil.getMipmapId(mContext, logoName));
    }

    public void setContentListener(Callable<Object> contentCallable) {
        this.mContentCallable = contentCallable;
    }

    /**
     * Gives the back and close buttons the same pulse feedback for swipes, long presses and
     * clicks, with the click action deferred until its pulse ends.
     */
    private void initAction() {
        mIvBack.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: the down position and the offset measured at release.
            private float startX, startY, offsetX, offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = motionEvent.getX() - startX;
                            offsetY = motionEvent.getY() - startY;
                            // The larger absolute offset picks the axis; a release more than 5
                            // pixels away on that axis pulses the button. Example: down at
                            // (10,10), up at (30,14) gives offsets 20 and 4, so the horizontal
                            // branch runs and 20 > 5 starts the pulse; a move of 5 or less gives
                            // no pulse.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {//向左滑
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetX > 5) {//向右滑
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            } else {
                                if (offsetY < -5) {//向上滑
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();

                                } else if (offsetY > 5) {//向下滑
                                    ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the view still deliver its click and long-click events.
                return false;
            }
        });
        mIvBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f).start();
                // Returning false means a click may also be delivered after the long press.
                return false;
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvBack, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The stack pop and onBack wait until the 1.0→0.6→1.0 horizontal pulse has
                        // finished, so the user sees the feedback before the dialog changes.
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
        mIvClose.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY, offsetX, offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = motionEvent.getX() - startX;
                            offsetY = motionEvent.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {//向左滑
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                } else if (offsetX > 5) {//向右滑
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            } else {
                                if (offsetY < -5) {//向上滑
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();

                                } else if (offsetY > 5) {//向下滑
                                    ObjectAnimator.ofFloat(mIvClose, "scaleX", 1.0f, 0.6f, 1.0f).start();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        mIvClose.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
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
                        // The pop is skipped when setIsNoClose(true) was called; onClose runs in
                        // either case.
                        if (!mIsNoClose) {//从栈中移除当前Dialog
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
     * 返回上一级
     */
    public void back() {
        // Pops at once with no animation, unlike the back button's click handler; used by the back
        // key and available to callers.
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) {
            mListener.onBack();
        }
    }

    public void cleanAll() {
        // Empties the shared DialogStack, not only this dialog's entry.
        DialogStack.getInstance().clear();
    }

    /**
     * 显示对话框
     */
    @Override
    public void show() {
        // Does nothing until setContentView has created the dialog.
        if (mDialog != null) {
            mIsHidden = false;
            mDialog.show(mContext);
        }
    }

    /**
     * 销毁对话框
     */
    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Clears the inflated content from the container, so the container holds no content layout
        // after dismissal.
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
    }

    /**
     * 隐藏对话框
     */
    @Override
    public void hide() {
        // The flag check stops a second hide from reaching the dialog while it is already hidden.
        if (mDialog != null && !mIsHidden) {
            mIsHidden = true;
            mDialog.hide();
        }
    }

    /**
     * 显示隐藏的对话框
     */
    @Override
    public void display() {
        if (mDialog != null) {
            // Clears the hidden flag so a later hide() takes effect again.
            mIsHidden = false;
            mDialog.display();
        }
    }
}

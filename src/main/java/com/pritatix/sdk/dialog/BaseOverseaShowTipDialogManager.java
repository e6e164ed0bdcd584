/*
 * Shows tip dialogs, here a notice about a pending account deletion: showCancelDeleteAccount
 * formats the text and picks the close icon, and showDialog fetches or creates a
 * BaseOverseaCommonDialog, wires both buttons through LOnClickListener and pushes it onto
 * DialogStack. Dialogs are cached by message text in one shared instance, so repeated calls with
 * the same text reuse a dialog while the activity matches.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.util.LruCache;
import android.view.View;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 显示简单提示框
 */
public class BaseOverseaShowTipDialogManager {
	
	/**
	 * Holder-class idiom: the instance is created on first call, and class loading guarantees it
	 * is initialized once.
	 */
	public static BaseOverseaShowTipDialogManager getInstance() {
		return DialogManagerHolder.INSTANCE;
	}
	
	
	private static class DialogManagerHolder {
		private static final BaseOverseaShowTipDialogManager INSTANCE = new BaseOverseaShowTipDialogManager();
	}

	/**
	 * Holds at most 10 dialogs keyed by message; beyond that the least recently used one is
	 * evicted.
	 */
	private LruCache<String, BaseOverseaCommonDialog> mMemoryCache;
	
    private BaseOverseaShowTipDialogManager () {
    	mMemoryCache = new LruCache<>(10);
    }
    
    /**
     * A callback returning true stops LOnClickListener from calling back() or cleanAll() on the
     * dialog.
     */
    public interface DClickListener{
    	boolean left();
    	boolean right();
	}
    
    /**
     * Adds a callback for taps on the message's clickable text.
     */
    public interface DAddTextClickListener extends DClickListener{
		boolean onClickContent();
	}
    
    /**
     * deleteTime is read as milliseconds in decimal text and split into whole days and remaining
     * hours, e.g. "90000000" gives 25 hours, so %D becomes 1 and %H becomes 1. A blank or null
     * value shows 0 and 0. The close icon depends on whether the screenOrientation property equals
     * "0".
     */
    public void showCancelDeleteAccount(Activity c,String deleteTime,DClickListener listener,BaseCommonLongPanelDialog.Listener backListener) {

    	String title  = ResUtil.getLocalString("lt_other_common_tips");
    	int day = 0;
    	int hour = 0;
    	if (!PreCheck.isAnyBlankOrNull(deleteTime)) {
    		hour = (int) (Double.valueOf(deleteTime).longValue()/3600000);
		}
		day = hour/24;
		hour = hour%24;
		
    	String content = ResUtil.getLocalString("lt_login_common_delete_account_tips").replace("%D", ""+day).replace("%H", ""+hour);
		String left = ResUtil.getLocalString("lt_login_common_change_account");
		String right = ResUtil.getLocalString("lt_login_common_cancel_delete_account");

		showDialog(c, title, content, left, right, ResUtil.getResId(c, "drawable","0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))?"lx_popup_cs":"lx_popup_cs_white"), listener,backListener);
	}
    
    private void showDialog(final Activity c, String title, String msg, final String left, String right, int closeIconId, final DClickListener listener, BaseCommonLongPanelDialog.Listener backListener) {
    	// A dialog with the same message is reused for the same activity. Title and message are set
    	// only when it is first created, while buttons, close icon and back listener are set again
    	// on every call.
    	BaseOverseaCommonDialog alertDialog = mMemoryCache.get(msg);

		// A cached dialog bound to another activity is replaced, and the new one overwrites the
		// cache entry.
		if (alertDialog == null || alertDialog.getActivity() != c) {
			alertDialog = new BaseOverseaCommonDialog(c, false);
			alertDialog.setTitle(title);
			alertDialog.setMessage(msg);
			mMemoryCache.put(msg, alertDialog);
		}

		alertDialog.setLeftButton(left, new LOnClickListener(listener, alertDialog, false));
		alertDialog.setRightButton(right, new LOnClickListener(listener, alertDialog, true));
		
		alertDialog.setCloseVisible(View.VISIBLE);
		alertDialog.setCloseIcon(closeIconId);
		alertDialog.setIsNoClose(true);
		alertDialog.setListener(backListener);
		DialogStack.getInstance().push(alertDialog, c);
    }

    /**
     * Runs the caller's callback first and only then acts on the dialog: right calls back(), left
     * calls cleanAll(), each skipped when the callback returns true. When aListener is set it
     * takes over from listener, and its content branch calls onClickContent without touching the
     * dialog.
     */
    private class LOnClickListener implements View.OnClickListener {
		private DClickListener listener;
		private DAddTextClickListener aListener;
		private BaseOverseaCommonDialog alertDialog;
		
		private boolean isRight = false;
		private boolean isContent = false;
		
		public LOnClickListener(DAddTextClickListener listener, BaseOverseaCommonDialog alertDialog, boolean isRight, boolean isContent) {
			this.aListener = listener;
			this.alertDialog = alertDialog;
			this.isRight = isRight;
			this.isContent = isContent;
		}
		
		public LOnClickListener(DClickListener listener, BaseOverseaCommonDialog alertDialog, boolean isRight) {
			this.listener = listener;
			this.alertDialog = alertDialog;
			this.isRight = isRight;
		}

		@Override
		public void onClick(View v) {
			if (aListener != null) {
				if (isRight) {
					if (aListener.right()) {
						return;
					}
					
					if (alertDialog != null) {
						alertDialog.back();
					}
				}else if(isContent){
					aListener.onClickContent();
				}else {
					if (aListener.left()) {
						return;
					}
					if (alertDialog != null) {
						alertDialog.cleanAll();
					}
				}
			}else{
				// A null listener still lets the right button call back() and the left one call
				// cleanAll().
				if (isRight) {
					if (listener != null) {
						if (listener.right())
							return;
					}
					if (alertDialog != null) {
						alertDialog.back();
					}
				} else {
					if (listener != null) {
						if (listener.left())
							return;
					}
					if (alertDialog != null) {
						alertDialog.cleanAll();
					}
				}
			}
			
		}
	}
}

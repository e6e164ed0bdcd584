/*
 * Builds a two-button dialog whose title, message, button labels and callbacks are stored by
 * setters and written into the inflated layout by initView, which the base class invokes through
 * the sub-view listener registered in each constructor. Both buttons play a horizontal squeeze
 * animation on click, long click or a swipe of more than 5 pixels, and a click reaches its
 * listener only once that animation ends. When content clicking is enabled, setClickMsg colours
 * one substring of the message and makes it clickable, forwarding taps to the message listener.
 */
package com.pritatix.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 增加了长内容和长内容的特殊点击事件
 *
 */
public class BaseOverseaCommonDialog extends BaseCommonLongPanelDialog{
	
	/**
	 * Used for every resource lookup; initView does nothing while it is null.
	 */
	private Activity mContext;
	
	private String title;
	private String msg;
	
	private String leftButton;
	
	private String rightButton;
	
	/**
	 * Set only by the four-argument constructor; together with a non-blank mClickContent it makes
	 * initView render the message through setClickMsg.
	 */
	private boolean	needClickContent = false;
	
	private String mClickContent;
	
	/**
	 * Called from the clickable span built in setClickMsg; while null, taps on that span do
	 * nothing.
	 */
	private View.OnClickListener msgListener;
	
	private View.OnClickListener leftListener;
	
	private View.OnClickListener rightListener;

	/**
	 * Picks the layout without a right button when isNoRight is true, otherwise the standard
	 * two-button layout.
	 */
	public BaseOverseaCommonDialog(Activity context, boolean isNoRight) {
		super(context);
		this.mContext = context;
		if(isNoRight) {
			setContentView("ltsea_base_oversea_common_noright_dialog",true);
		}else {
			setContentView("ltsea_base_oversea_common_dialog",true);
		}
		
	
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			
			@Override
			public void setSubViewAction(View v, int screenOrientation) {
				initView(v);
			}
		});
	}
	
	/**
	 * isNoRight wins over isNeedContent when choosing the layout, but needClickContent is still
	 * stored, so the no-right layout can also get a clickable message in initView.
	 */
	public BaseOverseaCommonDialog(Activity context, boolean isNoRight,boolean isNeedContent,String contentClick) {
		super(context);
		this.mContext = context;
		this.needClickContent = isNeedContent;
		this.mClickContent = contentClick;
		if(isNoRight) {
			setContentView("ltsea_base_oversea_common_noright_dialog",true);
		}else if(needClickContent){
			setContentView("ltsea_base_oversea_common_long_content_dialog",true);
		}else {
			setContentView("ltsea_base_oversea_common_dialog",true);
		}
	
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			
			@Override
			public void setSubViewAction(View v, int screenOrientation) {
				initView(v);
			}
		});
	}
	
	/**
	 * Only newline characters are replaced, each by one space, so a title split over two lines
	 * becomes one line; tabs and carriage returns stay, and null gives an empty string.
	 */
	public static String replaceAllBlank(String str) {
		if (str == null) {
			return "";
		}
		Matcher m = Pattern.compile("\n").matcher(str);
		return m.replaceAll(" ");
	}
	
	/**
	 * Reads the stored fields once, so values set after this has run do not reach the visible
	 * views unless it runs again.
	 */
	private void initView(final View contentView) {
		if(mContext == null) return;
		TextView titleText = contentView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
		TextView infoText = contentView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
		final Button btnLeft = contentView.findViewById(ResUtil.getResId(mContext, "id", "btn_left"));
		final Button btnRight = contentView.findViewById(ResUtil.getResId(mContext, "id", "btn_right"));
		
		titleText.setText(title);
	
		btnLeft.setText(leftButton);
		btnRight.setText(rightButton);
		
		// A blank click text falls back to plain text, so setClickMsg is only reached with a
		// substring to look for.
		if (needClickContent && !PreCheck.isAnyBlank(mClickContent)) {
			setClickMsg(infoText);
		}else {
			infoText.setText(msg);
		}
		
		
		// Records the press point and, on release, plays the squeeze when the larger offset
		// exceeds 5 pixels; every direction plays the same animation. Returning false leaves the
		// event unconsumed, so the click and long-click listeners below still fire.
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			private float startX;
			private float startY;
			private float offsetX;
			private float offsetY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						offsetX = event.getX() - startX;
						offsetY = event.getY() - startY;
						// The dominant axis decides which offset is tested, e.g. a release 12 px
						// left and 3 px down tests only offsetX, which is -12, so the squeeze
						// plays.
						if (Math.abs(offsetX)>Math.abs(offsetY)) {
							if (offsetX < -5) {
								//向左
								ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f).start();
							}else if (offsetX > 5) {
								//向右
								ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f).start();
							}
						}else {
							if (offsetY < -5) {
								//向上
								ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f).start();
							}else if (offsetY > 5) {
								//向下
								ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f).start();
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
		
		// Returning false does not consume the long press, so the click can still be delivered on
		// release.
		btnLeft.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f).start();
				return false;
			}
		});
		
		// The left listener runs in onAnimationEnd, so the caller hears of the click only after
		// the squeeze finishes; a cancelled animation also reaches onAnimationEnd.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(btnLeft, "scaleX", 1f, 0.6f, 1f);
				animator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						leftListener.onClick(v);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				animator.start();
			}
		});
		
		// Same swipe-to-squeeze handling as the left button, applied to the right button.
		btnRight.setOnTouchListener(new View.OnTouchListener() {
			
			private float startX;
			private float startY;
			private float offsetX;
			private float offsetY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						offsetX = event.getX() - startX;
						offsetY = event.getY() - startY;
						if (Math.abs(offsetX)>Math.abs(offsetY)) {
							if (offsetX < -5) {
								//向左
								ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f).start();
							}else if (offsetX > 5) {
								//向右
								ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f).start();
							}
						}else {
							if (offsetY < -5) {
								//向上
								ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f).start();
							}else if (offsetY > 5) {
								//向下
								ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f).start();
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
		
		btnRight.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f).start();
				return false;
			}
		});
		
		// As with the left button, rightListener is called only from onAnimationEnd.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(btnRight, "scaleX", 1f, 0.6f, 1f);
				animator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						rightListener.onClick(v);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				animator.start();
			}
		});
	}

	

	public BaseOverseaCommonDialog setTitle(String title) {
		this.title = replaceAllBlank(title);
		return this;
	}

	/**
	 * Returns the base type, so chaining after this call cannot reach this class's own setters
	 * without a cast.
	 */
	public BaseCommonLongPanelDialog setMessage(String msg) {
		this.msg = msg;
		return this;
	}
	
	/**
	 * Also stores the listener that the clickable part of the message calls; unlike the other
	 * setters it returns nothing.
	 */
	public void setMessage(String content, View.OnClickListener l) {
		this.msg = content;
		this.msgListener = l;
	}

	public BaseOverseaCommonDialog setLeftButton(String text, View.OnClickListener l) {
		this.leftButton = text;
		this.leftListener = l;
		return this;
	}

	public BaseOverseaCommonDialog setRightButton(String text, View.OnClickListener l) {
		this.rightButton = text;
		this.rightListener = l;
		return this;
	}
	
	/**
	 * start is where mClickContent first occurs (0 if absent) and end holds its length, so the
	 * span runs from start to start+end. For the message "Read the terms here" and click text
	 * "terms", start 9 and end 5 mark characters 9 to 14. If the message is no longer than end,
	 * the whole message is used; a blank click text gives the first four characters.
	 */
	private void setClickMsg(TextView tv) {
		try {
			SpannableString msp = new SpannableString(this.msg);  
	    	ClickableSpan clickableSpan = new ClickableSpan() {  
	    		
		            @Override  
		            public void onClick(View widget) {  
		                if (msgListener != null) {
		                	msgListener.onClick(widget);
		                }
		            }  
		            @Override  
		            public void updateDrawState(TextPaint ds) {  
		                // Drops the underline, so only the colour span marks the linked text.
		                ds.setUnderlineText(false);  
		            }  
	        };  
	        int end =  0;
	        int start = 0;
	        if (!PreCheck.isAnyBlank(mClickContent)) {
	        	end = mClickContent.length();
	        	start = msg.indexOf(mClickContent);
			}else {
				end = 4;
			}
	        
	        // When the click text is not in the message, the span starts at the beginning instead.
	        if(start < 0)
	    	{
	        	start = 0;
	    	}
	        
	        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext, "color", "lt_ovsea_text_help_color")));
	        try {
	        	// setSpan throws for a range past the text end; this branch covers messages no
	        	// longer than the click text, and the catch below absorbs other out-of-range
	        	// cases, leaving the message without the spans.
	        	if (this.msg.length() <= end) {
	    			msp.setSpan(colorSpan, 0, this.msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    			msp.setSpan(clickableSpan, 0, this.msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    		}else {
	    			msp.setSpan(colorSpan, start, start + end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    			msp.setSpan(clickableSpan, start, start + end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			} 	
	        // LinkMovementMethod lets the TextView dispatch taps to the ClickableSpan.
	        tv.setMovementMethod(LinkMovementMethod.getInstance());  
	        tv.setText(msp);  
		} catch (Exception e) {
			e.printStackTrace();
		}
      
	}
}

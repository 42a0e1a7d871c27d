/*
 * A ScrollView that can be told to stop taking touch gestures and can cap its own height. A
 * scrollable flag, set true by every constructor through init, decides whether touches are taken
 * away from children and whether a touch-down is accepted. A nullable maxHeight, once set, narrows
 * the height measure spec before the normal ScrollView measurement runs.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This class is scrollview for Nexon Platform.
 */
public class NPScrollView extends ScrollView{
	/**
	 * When false, children are never intercepted and ACTION_DOWN is refused, so this view cannot
	 * start a drag.
	 */
	private boolean scrollable;
	/**
	 * Null until setMaxHeight is called; a value of zero or less leaves measurement unchanged.
	 */
	private Integer maxHeight;
	
	public NPScrollView(Context context){
		super(context);
		init();

	}

	public NPScrollView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs,defStyleAttr);

		init();
	}	

	public NPScrollView(Context context, AttributeSet attrs){
		super(context, attrs);

		init();
	}

	/**
	 * initialize Scrollview.
	 */
	private void init(){

		setScrollEnabled(true);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {


		if(scrollable){
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(maxHeight == null){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		// Example with maxHeight 500: AT_MOST 800 becomes AT_MOST 500, UNSPECIFIED becomes AT_MOST
		// 500, and EXACTLY 300 stays EXACTLY 300 because min(300, 500) is 300.
		if(maxHeight > 0){
			int src = MeasureSpec.getSize(heightMeasureSpec);
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			
			switch (mode) {
			case MeasureSpec.AT_MOST:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(src, maxHeight), MeasureSpec.AT_MOST);
				break;
			case MeasureSpec.UNSPECIFIED:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
				break;
			case MeasureSpec.EXACTLY:
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(src, maxHeight), MeasureSpec.EXACTLY);
				break;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){


		// Only the down event is gated. Returning false for it means Android sends this view no
		// further events of that gesture.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			if(scrollable){
				return super.onTouchEvent(ev);
			}else{
				return false;
			}
		}else{
			return super.onTouchEvent(ev);
		}

	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public void setScrollEnabled(boolean isScrollable){

		scrollable = isScrollable;
	}

}

/*
 * A GridView that takes the full height of all its rows, so it can sit inside a scrolling
 * container.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ScrollViewWithGridView extends GridView {

	public ScrollViewWithGridView(Context context) {
		super(context);
	}
	
	public ScrollViewWithGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, and AT_MOST lets the
		// grid grow to its whole content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

/*
 * A LinearLayout subclass that adds no behavior; the two constructors let it be built in code or
 * inflated from XML.
 */
package com.example.index;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可刷新的布局容器
 */
public class RefreshableView extends LinearLayout {

	public RefreshableView(Context context) {
		super(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

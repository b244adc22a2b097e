/*
 * Adds nothing to ZoomTutorial; the constructor only forwards the container and pager views.
 */
package com.example.space;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 班级相册的大图显示, 与博客详情的相同
 */
public class ClassAlbumQueZoomTutorial extends ZoomTutorial {

	public ClassAlbumQueZoomTutorial(View container, ViewPager expandedView) {
		super(container, expandedView);
	}
}

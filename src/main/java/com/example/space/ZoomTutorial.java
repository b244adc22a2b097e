package com.example.space;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 点击缩略图后, 在整个屏幕上显示装着 ViewPager 的容器(从缩略图处放大); 点击图片关闭
 */
public class ZoomTutorial {

	private static final long DURATION = 300;

	private View container;
	private ViewPager expandedView;

	public ZoomTutorial(View container, ViewPager expandedView) {
		this.container = container;
		this.expandedView = expandedView;
	}

	/**
	 * 显示大图, 动画从缩略图的位置和大小开始
	 */
	public void zoomImageFromThumb(View thumb) {
		container.setVisibility(View.VISIBLE);
		expandedView.setVisibility(View.VISIBLE);

		// 容器铺满它的父布局, 以父布局为准算出缩略图的中心和缩放比例
		View parent = (View) container.getParent();
		int[] thumbPos = new int[2];
		int[] parentPos = new int[2];
		thumb.getLocationOnScreen(thumbPos);
		parent.getLocationOnScreen(parentPos);
		float startScale = parent.getWidth() > 0 ? (float) thumb.getWidth() / parent.getWidth() : 0f;
		float pivotX = thumbPos[0] - parentPos[0] + thumb.getWidth() / 2f;
		float pivotY = thumbPos[1] - parentPos[1] + thumb.getHeight() / 2f;

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(startScale, 1f, startScale, 1f,
				Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		container.startAnimation(set);
	}

	/**
	 * 关闭大图
	 */
	public void closeZoomAnim() {
		container.clearAnimation();
		container.setVisibility(View.GONE);
	}
}

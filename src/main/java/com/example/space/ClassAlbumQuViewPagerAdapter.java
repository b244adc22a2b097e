/*
 * Builds the album's full-size image pager by giving ViewPagerAdapter an ImageLoader made from the
 * shared request queue and a new BitmapCache; paging and zoom come from the parent class.
 */
package com.example.space;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.example.bean.BlogContentImageBean;
import com.imooc.baseadapter.utils.BitmapCache;
import com.imooc.baseadapter.utils.SingleRequestQueue;

import java.util.List;

/**
 * 班级相册的大图浏览, 用全局的请求队列加载图片
 */
public class ClassAlbumQuViewPagerAdapter extends ViewPagerAdapter {

	public ClassAlbumQuViewPagerAdapter(Context context,
			List<BlogContentImageBean> images, ClassAlbumQueZoomTutorial zoomTutorial) {
		super(context, images, zoomTutorial, new ImageLoader(
				SingleRequestQueue.getRequestQueue(context.getApplicationContext()),
				new BitmapCache()));
	}
}

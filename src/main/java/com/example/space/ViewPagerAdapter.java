package com.example.space;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.bean.BlogContentImageBean;

import java.util.List;

/**
 * 大图浏览: 每页一张网络图片, 点击关闭
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<BlogContentImageBean> images;
	private ZoomTutorial zoomTutorial;
	private ImageLoader imageLoader;

	public ViewPagerAdapter(Context context, List<BlogContentImageBean> images,
			ZoomTutorial zoomTutorial, ImageLoader imageLoader) {
		this.context = context;
		this.images = images;
		this.zoomTutorial = zoomTutorial;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView imageView = new NetworkImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageUrl(images.get(position).image, imageLoader);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomTutorial.closeZoomAnim();
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

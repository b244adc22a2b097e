/*
 * Shows the first-run guide as three full-screen images in a ViewPager and reveals a start button
 * only on the last page. Tapping the button stores is_guide_show as true through PrefUtils, then
 * opens MainActivity and finishes.
 */
package com.example.jhf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.imooc.baseadapter.utils.PrefUtils;

import zalvoza.zonuo.R;

/**
 * 新手引导
 */
public class GuideActivity extends Activity {
	// 引导页图片
	private int[] mImageIds = { R.drawable.home_page1, R.drawable.home_page2,
			R.drawable.home_page3 };
	private ViewPager vpGuide;
	private Button btnStart; // 立即体验

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		btnStart = (Button) findViewById(R.id.btn_start);

		vpGuide.setAdapter(new GuideAdapter());
		vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示按钮
				if (position == mImageIds.length - 1) {
					// With three images the button appears at position 2 and hides again if the
					// user swipes back.
					btnStart.setVisibility(View.VISIBLE);
				} else {
					btnStart.setVisibility(View.GONE);
				}
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录引导页已看过，进入登录页
				PrefUtils.setBoolean(GuideActivity.this, "is_guide_show", true);
				// finish follows so that back from MainActivity does not return to the guide.
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/**
	 * Creates one ImageView per page on demand and removes it when the pager drops that page;
	 * isViewFromObject can compare directly because the returned key is the view itself.
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GuideActivity.this);
			// FIT_XY stretches each image to fill the page whatever its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(mImageIds[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

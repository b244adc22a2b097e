/*
 * Provides an image carousel built as a FrameLayout: it inflates a ViewPager and a row of dots and
 * pages through them on a timer. setImagesUrl or setImagesRes refill the shared `views` list and
 * call initPager. initPager matches the dots to the page count, installs a fresh adapter and
 * starts the timer. `task` moves to the next page every DELAY ms and wraps from the last page to
 * the first. The page listener keeps `currentItem` and the dots in step, and pauses the timer
 * while a finger drags. Attaching to the window restarts the timer and detaching stops it.
 */
package welriro.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.jhf.FlashViewDetail;
import com.imooc.baseadapter.utils.BitmapCache;
import com.imooc.baseadapter.utils.SingleRequestQueue;

import welriro.view.kanner.R;

/**
 * 首页轮播图：每 3 秒自动翻页，底部圆点标出当前页，点击网络图片进入详情
 */
public class Kanner extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int DELAY = 3000;

	private ViewPager vp;
	private LinearLayout llDot;
	private List<View> views = new ArrayList<View>();
	private List<View> dots = new ArrayList<View>();
	/**
	 * Kept equal to the shown page by onPageSelected, so after a swipe the timer goes on from the
	 * page the user picked.
	 */
	private int currentItem;
	/**
	 * Created on the thread that builds the view, so `task` runs on the UI thread.
	 */
	private Handler handler = new Handler();

	// 自动翻页，最后一页之后回到第一页
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			if (views.size() > 1) {
				// The index wraps: with 3 pages, currentItem 2 becomes (2 + 1) % 3 = 0. With fewer
				// than two pages the task stops re-posting itself.
				currentItem = (currentItem + 1) % views.size();
				vp.setCurrentItem(currentItem);
				handler.postDelayed(task, DELAY);
			}
		}
	};

	public Kanner(Context context) {
		this(context, null);
	}

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing true as attachToRoot makes the layout's children children of this FrameLayout,
		// so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);
		vp = (ViewPager) findViewById(R.id.vp);
		llDot = (LinearLayout) findViewById(R.id.ll_dot);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// Covers swipes as well as moves made by `task` or initPager.
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 手指拖动时暂停自动翻页，松开后重新计时
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					handler.removeCallbacks(task);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The idle state also follows scrolls the timer started. startPlay removes the
					// pending post before posting again, so these restarts don't stack extra
					// timers.
					startPlay();
				}
			}
		});
	}

	/**
	 * 网络图片，加载时显示 loading
	 */
	public void setImagesUrl(String[] imagesUrl) {
		// Earlier pages are dropped, so each call replaces the carousel's content.
		views.clear();
		// One loader per call is shared by all the images in that call, and it uses the app's
		// shared request queue.
		ImageLoader imageLoader = new ImageLoader(SingleRequestQueue.getRequestQueue(getContext()), new BitmapCache());
		for (int i = 0; i < imagesUrl.length; i++) {
			NetworkImageView iv = new NetworkImageView(getContext());
			iv.setDefaultImageResId(R.drawable.loading);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageUrl(imagesUrl[i], imageLoader);
			// 轮播图编号从 1 开始
			final int position = i + 1;
			// Each image captures its own 1-based index, so tapping the third image opens
			// FlashViewDetail with "position" set to 3.
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), FlashViewDetail.class);
					intent.putExtra("position", position);
					getContext().startActivity(intent);
				}
			});
			views.add(iv);
		}
		initPager();
	}

	/**
	 * 本地图片（没有网络图片时的默认图）
	 */
	public void setImagesRes(int[] imagesRes) {
		// Local images get no click listener, so tapping them opens nothing.
		views.clear();
		for (int i = 0; i < imagesRes.length; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(imagesRes[i]);
			views.add(iv);
		}
		initPager();
	}

	private void initPager() {
		// 每张图一个圆点，布局里的两个圆点先用，不够再加，多余的隐藏
		dots.clear();
		// Needs the dot row to already hold at least one child. That child's params are the
		// template for any dot added below.
		ViewGroup.LayoutParams dotParams = llDot.getChildAt(0).getLayoutParams();
		for (int i = 0; i < views.size(); i++) {
			View dot;
			if (i < llDot.getChildCount()) {
				dot = llDot.getChildAt(i);
			} else {
				dot = new View(getContext());
				dot.setLayoutParams(new LinearLayout.LayoutParams(
						(LinearLayout.LayoutParams) dotParams));
				llDot.addView(dot);
			}
			dot.setVisibility(View.VISIBLE);
			dots.add(dot);
		}
		// Dots beyond the page count are hidden but never removed. With 4 pages two dots are
		// added, and a later call with 1 page hides three of the four.
		for (int i = views.size(); i < llDot.getChildCount(); i++) {
			llDot.getChildAt(i).setVisibility(View.GONE);
		}
		currentItem = 0;
		// A fresh adapter makes the pager rebuild its pages from the new list. Resetting
		// currentItem makes the timer count on from the first page.
		vp.setAdapter(new KannerAdapter());
		vp.setCurrentItem(0);
		showDot(0);
		startPlay();
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// Only the dot at `position` gets the focus drawable, and every other dot gets the
			// blur drawable.
			dots.get(i).setBackgroundResource(
					i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	private void startPlay() {
		// Any pending post is removed first so a restart begins a full DELAY. A single page is
		// never scheduled.
		handler.removeCallbacks(task);
		if (views.size() > 1) {
			handler.postDelayed(task, DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback stops `task` from moving the pager after the view has left the
		// window.
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	/**
	 * Serves the pages straight from `views`. The same View objects are added and removed again as
	 * the pager moves.
	 */
	class KannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own View, which instantiateItem returns as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view must be removed here, because instantiateItem adds the same object again
			// later and a view can have only one parent.
			container.removeView((View) object);
		}
	}
}

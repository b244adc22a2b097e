/*
 * Shows the photos of one album, whose id and title come from the intent that ClassAlbum starts,
 * in a pull-to-refresh grid. Photos are fetched page by page on a background thread. A main-thread
 * Handler appends them to imageBean, which the grid adapter and the zoom pager both read. Tapping
 * a photo builds a ViewPager over imageBean and zooms from the tapped cell. The upload button
 * stores the album id in shared preferences before opening the upload screen. A pull-down or an
 * "action.refreshImage" broadcast clears the grid and reloads page 1, and a pull-up fetches the
 * next page.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.bean.BlogContentImageBean;
import com.example.global.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.imooc.baseadapter.utils.BitmapCache;
import com.imooc.baseadapter.utils.CommonAdapter;
import com.imooc.baseadapter.utils.SingleRequestQueue;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class ClassAlbumMSG extends Activity implements
		OnRefreshListener2<GridView> {

	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private ImageView ivBack;
	private ArrayList<String> images;
	private CopyOfClassAblumMSGAdaptertwo_ClassAlbum cAdapter;
	private TextView tvtotle;
	private PullToRefreshGridView gridView;
	/**
	 * Next page a pull-up asks for. It starts at 2 because page 1 comes from onCreate or a
	 * pull-down.
	 */
	int nextPage = 2;
	private String imageUrl;
	private String thumbnail;
	private int image_id;
	/**
	 * Written by each fetch thread from the class_albume_id_UP extra. It is sent as photo_id and
	 * saved for the upload screen.
	 */
	private String albumId;
	private ImageView ivUpload;
	/**
	 * Shared by the grid adapter and by every pager built in setViewPagerAndZoom. A pull-down
	 * clears it and each successful reply appends to it.
	 */
	private ArrayList<BlogContentImageBean> imageBean;
	private ObjectMapper om = new ObjectMapper();
	private int pageCount = 0;
	/**
	 * Counts pull-down reloads. A reply to a request made before the latest reload is dropped.
	 */
	private int reloads;
	private String Image_id_intent;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Preferences file where the upload button writes the album id under the key "image".
	 */
	private static final String FILE_NAME = "USER_NOTE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.classalbummsg);
		imageBean = new ArrayList<BlogContentImageBean>();
		mQueue = SingleRequestQueue.getRequestQueue(this.getApplicationContext());
		// Every NetworkImageView in the grid loads through this loader, which draws on the request
		// queue and a BitmapCache.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action.refreshImage");
		// Paired with unregisterReceiver in onDestroy. The broadcast triggers the same delayed
		// reload as a pull-down.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		// initViews must run before back() and before tvtotle.setText, because it assigns ivBack,
		// gridView and tvtotle.
		initViews();
		back();
		getJsonText(1);
		Intent first_intent = getIntent();
		String strTitle = first_intent.getStringExtra("titleName_id");
		// The header shows the album title that ClassAlbum passed as titleName_id.
		tvtotle.setText(strTitle);
		images = new ArrayList<String>();

		// getJsonText(1) has already started, but its reply is handled on the main thread only
		// after onCreate returns, so cAdapter is set by then.
		cAdapter = new CopyOfClassAblumMSGAdaptertwo_ClassAlbum(this, imageBean);
		gridView.setAdapter(cAdapter);
		gridView.setOnRefreshListener(this);
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		gridView = (PullToRefreshGridView) findViewById(R.id.classgridview_id);

		ivUpload = (ImageView) findViewById(R.id.cr_id);
		ivUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassAlbumMSG.this,
						AlbumMsgSendToNet.class);
				// Stores the album id under "image" in USER_NOTE for the upload screen.
				// albumId is set only by the fetch thread, so it is null if tapped before
				// that thread has run.
				final SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("image", albumId);
				editor.commit();
				startActivity(intent);
				
			}
		});
		tvtotle = (TextView) findViewById(R.id.title_MSG_id);
	}

	private void back() {
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassAlbumMSG.this.finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText(final int page) {

		// Counter value at request time. A reply is used only if no pull-down has happened since.
		final int reload = reloads;
		// Built on the main thread in every caller, so handleMessage may change imageBean and the
		// adapter directly.
		final Handler handler = new Handler() {
			private JSONObject jsonObject2;

			@Override
			public void handleMessage(Message msg) {
				if (reload != reloads) {
					return;
				}
				// A page that did not come is asked for again by the next pull-up.
				if (msg.what != 7) {
					nextPage = page;
				}
				// 7 carries the body, 6 means the server code was not "200", 9 means no response,
				// and 10 means an exception in the thread.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 =  (JSONObject) jsonArray.opt(i);
							imageUrl = (String) jsonObject2.get("image");
							thumbnail = jsonObject2.getString("thumbnail");
							// "id" must be numeric; a missing or non-numeric value throws
							// JSONException, which ends the loop and skips the notify call.
							image_id = jsonObject2.getInt("id");

							// Pages are appended in arrival order.
							imageBean.add(new BlogContentImageBean(image_id,imageUrl,thumbnail));
						}

						cAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(ClassAlbumMSG.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ClassAlbumMSG.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		new Thread() {
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

				// Read again on each fetch, so every page of a screen uses the same album id.
				albumId = getIntent().getStringExtra("class_albume_id_UP");

				params.add(new BasicNameValuePair("photo_id",  albumId));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				String result = Tools.sendGet(
						Constant.line, params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode rootNode = om.readTree(result);
						String code = rootNode.get("code").asText();
						if (code.equals("200")) {
							message.what = 7;
							message.obj = result;
						} else {
							message.what = 6;
						}
					} else {
						message.what = 9;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
			};
		}.start();
	}


	/**
	 * Builds a new pager adapter over imageBean on each tap, opens it at the tapped index and
	 * animates the tapped view into the zoom container. For example, tapping the fifth cell passes
	 * position 4, so the pager opens on imageBean.get(4).
	 */
	public void setViewPagerAndZoom(View view, int position) {

		ViewPager mPager = (ViewPager) findViewById(R.id.detail_view_classalbum);
		FrameLayout container1 = (FrameLayout) findViewById(R.id.container_classalbum);

		ClassAlbumQueZoomTutorial mZoomTutorial = new ClassAlbumQueZoomTutorial(
				container1, mPager);
		ClassAlbumQuViewPagerAdapter adapterRoot = new ClassAlbumQuViewPagerAdapter(
				ClassAlbumMSG.this, imageBean, mZoomTutorial);
		mPager.setAdapter(adapterRoot);
		mPager.setCurrentItem(position);
		mZoomTutorial.zoomImageFromThumb(view);
	}

	/**
	 * An inner class so that getView can use the activity's imageLoader and setViewPagerAndZoom.
	 */
	public class CopyOfClassAblumMSGAdaptertwo_ClassAlbum extends
			CommonAdapter<BlogContentImageBean> {

		public CopyOfClassAblumMSGAdaptertwo_ClassAlbum(Context context,
				List<BlogContentImageBean> datas) {
			super(context, datas);

			this.context = context;
		}

		/**
		 * Holds only the view for the current getView call; each call overwrites it.
		 */
		private NetworkImageView iView;
		private Context context;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String image = mDatas.get(position).image;
			// New cells are square at a third of the screen width, with 4 px padding on each side;
			// a 1080 px wide screen gives 360 by 360 cells. Recycled cells keep their size and
			// only get a new URL and listener.
			if (convertView == null) {
				iView = new NetworkImageView(ClassAlbumMSG.this);
				WindowManager wm = (WindowManager) ClassAlbumMSG.this
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int size = width / 3;
				iView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iView.setAdjustViewBounds(false);
				iView.setScaleType(ImageView.ScaleType.FIT_XY);
				iView.setPadding(4, 4, 4, 4);
			} else {
				iView = (NetworkImageView) convertView;
			}
			iView.setImageUrl(image, imageLoader);
			// The listener is set again on each bind, so a recycled cell opens the position it now
			// shows.
			iView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setViewPagerAndZoom(v,position);
				}
			});
			return iView;
		}

	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// After 3000 ms the grid is emptied and reloads is bumped before page 1 is requested, so
		// replies still pending are ignored and paging restarts at 2. onRefreshComplete runs when
		// the request starts, not when its reply arrives.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				imageBean.clear();
				cAdapter.notifyDataSetChanged();
				reloads++;
				getJsonText(1);
				nextPage = 2;
				gridView.onRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Requests nextPage, then advances it. After a reload, successive pulls ask for pages 2, 3
		// and 4. If page 3 fails, handleMessage sets nextPage back to 3, so the next pull asks for
		// it again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getJsonText(nextPage);
				nextPage++;
				gridView.onRefreshComplete();
			}
		}, 3000);
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refreshImage")) {

				// The listener ignores its argument; gridView is passed only to match the
				// signature.
				onPullDownToRefresh(gridView);

			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

}

/*
 * Shows a paged list of holiday notices fetched from the server, and opens a detail screen for the
 * notice that is tapped. getJsonText sends a GET for one page on a background thread and sorts the
 * reply into a Message code. Its main-thread Handler then appends the parsed rows to datas, which
 * MyAdapter draws in the pull-to-refresh list. Pulling down clears datas and reloads page 1, while
 * pulling up loads nextPage, and the handler moves nextPage back when a page fails. Tapping a row
 * fetches that notice's detail on another thread, fills note and mDate through processDetailData,
 * then starts MyContentDetailActivity with them.
 */
package com.example.open;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.jhf.MyContentDetailActivity;
import com.example.monthstar.OneDatyPerson;
import com.example.notice.Notices;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class OpenjjrActivity extends Activity implements OnClickListener {
	private TextView title;
	private ImageView shooll_GK;
	private PullToRefreshListView mPullRefreshListView;
	private ObjectMapper om;
	private MyAdapter adapter;
	private ArrayList<Notices> datas;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private String contentName;
	/**
	 * contentName and contentId are scratch values for each parsed row. pageCount is the page
	 * total from the last successful list reply; it starts at 0, is sent back with each request
	 * and is checked to roll back nextPage.
	 */
	private int contentId, pageCount;
	private String uid;
	private Handler handler = new Handler();
	/**
	 * Page the next pull-up asks for; page 1 comes from onCreate or a pull-down, so counting
	 * starts at 2.
	 */
	private int nextPage = 2;
	private OneDatyPerson shoolk;
	private ImageView ivBack;
	private String note;
	private String mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openjjr);
		om = new ObjectMapper();
		// 获取uid
		SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
		// Falls back to "1" when no uid has been stored; the value goes into every request below.
		uid = sp.getString("uid", "1");

		datas = new ArrayList<Notices>();
		initView();
		// The reply is handled on the main thread only after onCreate returns, so the adapter
		// created just below already exists when handleMessage calls notifyDataSetChanged.
		getJsonText(1);
		adapter = new MyAdapter();
		mPullRefreshListView.setAdapter(adapter);
		shooll_GK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}

		});
		// item的点击事件通过网络获取详情，然后跳转到详情页面显示。
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// List positions run one ahead of datas, so the first notice arrives as
						// position 1 and maps to index 0.
						final Notices item = datas.get(position - 1);
						// The GET blocks, so it runs off the main thread; item is final so the
						// thread sees the tapped notice.
						new Thread() {
							@Override
							public void run() {
								List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

								params.add(new BasicNameValuePair("db", Constant.db));
								params.add(new BasicNameValuePair("uid", uid));

								params.add(new BasicNameValuePair(
										"holiday_id",item.id+"" ));
								String detailReply = Tools
										.sendGet(Constant.holidayMsg,
												params);
								// A null reply from sendGet ends the thread with no toast and no
								// screen.
								if (detailReply == null) {
									return;
								}
								// Fills note and mDate before the intent reads them. A reply that
								// cannot be read opens nothing.
								if (!processDetailData(detailReply)) {
									return;
								}
								Intent intent = new Intent(OpenjjrActivity.this,
										MyContentDetailActivity.class);
								intent.putExtra("title",
										item.name);
								intent.putExtra("note", note);
								intent.putExtra("date", mDate);

								startActivity(intent);

							}

						}.start();
					}
				});
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_everyyear);
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);// 得到listview对象
		// 刷新上下都可以使用
		mPullRefreshListView.setMode(Mode.BOTH);
		// 下拉
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// 延时加载数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 清理原始数据，加载第一页数据
						datas.clear();
						adapter.notifyDataSetChanged();
						// Reset so a later pull-up continues with page 2 of the fresh list; it
						// also breaks the nextPage == page + 1 check for any older page still in
						// flight, so that page cannot roll nextPage back.
						nextPage = 2;
						getJsonText(1);
						// Runs right after the request starts, not when its reply arrives; the new
						// rows appear later through notifyDataSetChanged.
						mPullRefreshListView.onRefreshComplete();
					}

				}, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// 延时加载数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 加载后面的数据，从第二页开始加载
						getJsonText(nextPage);
						// Advanced before the reply arrives: with nextPage 3 this asks for page 3
						// and sets 4, and the handler puts it back to 3 if page 3 fails.
						nextPage++;
						mPullRefreshListView.onRefreshComplete();
					}
				}, 3000);
			}
		});
	}

	/**
	 * Reads note and date from a detail response of the form
	 * {"code":..,"data":{"note":..,"date":..}}. A JSONException returns false.
	 */
	private boolean processDetailData(String detailText) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(detailText);
			// The code value is not used, but a reply without a numeric code still fails here.
			jsonObject.getInt("code");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			note = (String) dataObject.get("note");
			mDate = dataObject.getString("date");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MyContentDetailActivity.class);
		// v must be a TextView, since its text becomes the detail title.
		intent.putExtra("title", ((TextView) v).getText());
		startActivity(intent);

	}

	// 在线程里面联网获取json数据，取出json字符串中所需要的数据
	private void getJsonText(final int page) {
		// Created on the thread that calls getJsonText, and every caller here runs on the main
		// thread, so handleMessage can touch views and datas.
		Handler handler = new Handler() {
			JSONObject jsonObject2;

			@Override
			public void handleMessage(Message msg) {
				// Codes set by the thread below: 7 carries the raw JSON of a "200" reply, 6 any
				// other code, 9 a null reply (no toast), 10 an exception while reading the reply.
				if (msg.what == 7) {
					String result = msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						// 设置总页数
						pageCount = jsonObject.getInt("page_count");
						// 得到jsonArray
						jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							contentName = (String) jsonObject2.get("name");
							// Rows are appended in reply order; a missing key throws
							// JSONException, which ends the loop but keeps the rows added before
							// it.
							contentId = (Integer) jsonObject2.get("id");
							datas.add(new Notices(contentName, contentId));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				else if (msg.what == 6) {
					Toast.makeText(OpenjjrActivity.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();
				}
				// 由网络或者网址引起的
				else if (msg.what == 10) {
					Toast.makeText(OpenjjrActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}
				// Runs for every message, failures included, so the list also redraws when a
				// pull-down cleared it and the reload failed.
				adapter.notifyDataSetChanged();
				// A page that did not come, or lies past the last one, is asked for again by the
				// next pull-up.
				if ((msg.what != 7 || page > pageCount) && nextPage == page + 1) {
					nextPage = page;
				}

			}

		};

		// 联网查询通告文件
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));

				params.add(new BasicNameValuePair("page", page + ""));
				// The last known page total, 0 before any successful reply.
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				String result = Tools.sendGet(Constant.holiday, params);
				Message message = new Message();
				try {
					if (result != null) {
						// Only the code field is read here; the full string is parsed again on the
						// main thread. A missing code makes get return null, and the exception
						// from asText is reported as 10.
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

			}
		}.start();
	}

	public class MyAdapter extends BaseAdapter {
		private SparseArray<View> vmap = new SparseArray<View>();
		private ImageView readImageView;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView already carries its ViewHolder as tag, so only new rows
			// inflate the layout and look up the TextView.
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {
				view = LayoutInflater.from(OpenjjrActivity.this).inflate(
						R.layout.weenkend_item, null);
				holder = new ViewHolder();
				holder.TVshoolli = (TextView) view
						.findViewById(R.id.TV_tiemoneday_id);
				view.setTag(holder);
				vmap.put(position, view);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.TVshoolli.setText(datas.get(position).name);
			return view;
		}

		public final class ViewHolder {
			public TextView TVshoolli;
		}

	}

}

/*
 * Lists school history entries page by page in a pull-to-refresh list and opens ShoolLIActivity
 * with the tapped entry's id. getJsonText runs the GET on a background thread and hands the reply
 * to a Handler on the UI thread. That Handler appends one ShoolLITools per entry to data and
 * refreshes the shared adapter. Pulling down waits 3 seconds, then empties data and reloads page
 * 1; pulling up loads nextPage and advances it.
 */
package com.example.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class ShoolLI extends Activity {


	private PullToRefreshListView lvAnswer;
	/** 总页数 */
	private int pageCount = 0;
	/** 下一次上拉加载的页码 */
	private int nextPage = 2;
	/** 返回的状态码 */
	private String code;
	private ObjectMapper om = new ObjectMapper();
	/** 刷新布局 */
	private RefreshableView refreshableView;
	/** 返回列表的json */
	private String history;
	/*for 循环使用*/
	private JSONArray jsonArray;
	/** ListView加载更多按钮 */
	private TextView loadMoreButton;
	private View loadMoreView;

	/** 公共按钮的加载 */
	private ImageView shooll_GK;


	private int visibleLastIndex = 0;
	/** 保存列表数据用的list */
	private ArrayList<ShoolLITools> data;

	private Handler handler = new Handler();
	private int visibleItemCount;
	private ShoolLIAdpter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoolfm);
		init();
		back();
		// data must exist before any reply is handled. getJsonText runs before the adapter is
		// created, which works because the reply is posted to the main looper and cannot be
		// handled until onCreate returns.
		data = new ArrayList<ShoolLITools>();
		getJsonText(1);
		adapter = new ShoolLIAdpter(this, data);
		lvAnswer.setAdapter(adapter);

	}
	/*
	 * 退出
	 */
	private void back() {
		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		lvAnswer = (PullToRefreshListView) findViewById(R.id.list);

		ListViewIndicatorUtil.initIndicator(lvAnswer);
		lvAnswer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 3 s after the pull. onRefreshComplete below fires at once, before
						// the new page arrives.
						data.clear();
						adapter.notifyDataSetChanged();
						getJsonText(1);
						nextPage = 2;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getJsonText(nextPage);
						nextPage++;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
		});
		// 点击条目进入详情
		lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				try {
					Intent intent = new Intent(ShoolLI.this,
							ShoolLIActivity.class);
					// The clicked position is shifted down by one before indexing data, so row 0
					// of the list is treated as a non-data row. Any exception here is swallowed
					// and the tap does nothing.
					intent.putExtra("id",data.get(arg2-1).getId());
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});

	}
	/**
	 * 校园历程的列表加载
	 * @param page 页码
	 */
	private void getJsonText(final int page) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 6:
						Toast.makeText(ShoolLI.this, "帐号或密码错误", Toast.LENGTH_SHORT)
								.show();
						break;
					case 7:
						String result = msg.obj.toString();
						try {
							JSONObject jsonObject1 = new JSONObject(result);
							jsonArray = jsonObject1.getJSONArray("data");
							pageCount = jsonObject1.getInt("page_count");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								// A missing name or id throws JSONException, which stops the loop.
								// Items already added stay in data, but notifyDataSetChanged is
								// skipped. A non-string name throws ClassCastException, which this
								// catch does not handle.
								history = (String) jsonObject2.get("name");
								String id = jsonObject2.getString("id");
								ShoolLITools item = new ShoolLITools(history,id);
								data.add(item);
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					// what 9 (null reply) has no case here, so a failed request shows nothing.
					case 10:
						Toast.makeText(ShoolLI.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				// Falls back to uid "0", unlike the "1" used by ShoolJS.
				String uid = sharedPreferences.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count",pageCount  + ""));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				String result = Tools.sendGet(Constant.history, params);
				Message msg = new Message();

				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						code = jsonNode.get("code").asText();
						if (code.equals("200")) {
							msg.what = 7;
							msg.obj = result;
						} else {
							msg.what = 6;
						}
					} else {
						msg.what = 9;
					}

					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10;
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

}

package com.example.studentwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.ShoolLIAdpter;
import com.example.index.ShoolLITools;
import com.example.jhf.ContentDetailActivity;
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

/**
 * 学生作品列表：下拉刷新第一页，上拉加载下一页
 */
public class StudentWorksActivity extends Activity {

	private PullToRefreshListView lvWorks;
	/** 总页数 */
	private int pageCount = 0;
	/** 下一次上拉加载的页码 */
	private int nextPage = 2;
	private ObjectMapper om = new ObjectMapper();
	/** 保存列表数据用的list */
	private ArrayList<ShoolLITools> data;
	private ShoolLIAdpter worksAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.student_works_activity);
		data = new ArrayList<ShoolLITools>();
		init();
		worksAdapter = new ShoolLIAdpter(this, data);
		lvWorks.setAdapter(worksAdapter);
		getJsonText(1);
	}

	private void init() {
		ImageView shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvWorks = (PullToRefreshListView) findViewById(R.id.list);
		ListViewIndicatorUtil.initIndicator(lvWorks);
		lvWorks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJsonText(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getJsonText(nextPage);
			}
		});
		// 点击条目进入详情，ContentDetailActivity 用 id 取 workLineMsg
		lvWorks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 列表头占了第0行
				ShoolLITools work = data.get(arg2 - 1);
				Intent intent = new Intent(StudentWorksActivity.this,
						ContentDetailActivity.class);
				intent.putExtra("id", work.getId());
				intent.putExtra("onedaycontenid", work.getName());
				startActivity(intent);
			}
		});
	}

	/**
	 * 学生作品的列表加载
	 * @param page 页码
	 */
	private void getJsonText(final int page) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lvWorks.onRefreshComplete();
				switch (msg.what) {
				case 6:
					Toast.makeText(StudentWorksActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 7:
					try {
						JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
						JSONArray jsonArray = jsonObject1.getJSONArray("data");
						pageCount = jsonObject1.getInt("page_count");
						if (page == 1) {
							data.clear();
						}
						for (int k = 0; k < jsonArray.length(); k++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(k);
							data.add(new ShoolLITools(jsonObject2.getString("name"),
									jsonObject2.getString("id")));
						}
						nextPage = page + 1;
						worksAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 9:
				case 10:
					Toast.makeText(StudentWorksActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"UserId", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				String result = Tools.sendGet(Constant.workLine, params);
				Message msg = new Message();
				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						String code = jsonNode.get("code").asText();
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

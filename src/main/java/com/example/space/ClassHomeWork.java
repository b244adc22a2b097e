/*
 * Lists class homework page by page in a pull-to-refresh list. getJsonText(page) fetches one page
 * on a worker thread, and a main-thread Handler appends each entry's title, date and id to data
 * for SchoolWorkAdapter. Pulling down clears data and reloads page 1, and pulling up loads
 * nextPage and advances it. Tapping a row opens StudentWorkParticular with that row's id and
 * title.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.monthstar.OneDatyPerson;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
 * 班级作业列表
 */
public class ClassHomeWork extends Activity {
	/**
	 * Every loaded page is appended here. Only a pull-down clears it.
	 */
	private ArrayList<OneDatyPerson> data;
	private String code;
	private String title;
	private SchoolWorkAdapter workAdapter;

	private PullToRefreshListView lvAnswer;
	private String worktiem;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	//上拉时要加载的页数
	private int nextPage = 2;
	private ImageView shooll_GK;

	/**
	 * page_count from the latest reply, sent back with the next request. It is 0 for the first
	 * one.
	 */
	private int pageCount=0;

	 //用来解析JSON用的
	 private ObjectMapper om = new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//1.去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.classhomework);
		data=new ArrayList<OneDatyPerson>();
		// The Handler runs after onCreate returns, so workAdapter and lvAnswer are set by init
		// before the first page is appended.
		getJsonText(nextPage - 1);
		init();
		back();
	}

	private void init() {
		shooll_GK=(ImageView) findViewById(R.id.shooll_GK);
		lvAnswer =(PullToRefreshListView) findViewById(R.id.list);
		View headerView = View.inflate(getApplicationContext(),R.layout.header_shoolfm, null);
		
		//获得原生的listview
		ListView refreshableView=lvAnswer.getRefreshableView();
	    refreshableView.addHeaderView(headerView);
		workAdapter=new SchoolWorkAdapter(this, data);
		lvAnswer.setAdapter(workAdapter);
		
		//设置下拉提示
		ListViewIndicatorUtil.initIndicator(lvAnswer);
		lvAnswer.setOnRefreshListener(
				new OnRefreshListener2<ListView>() {
					
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

						// After 3 seconds the list is cleared and page 1 is requested.
						// onRefreshComplete runs right away, before the new data arrives.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								data.clear();
								workAdapter.notifyDataSetChanged();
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
								// nextPage is advanced as soon as the request starts, whatever the
								// reply: after the first load, pull-ups request pages 2, 3 and so
								// on. The value is not checked against pageCount.
								getJsonText(nextPage);
								nextPage++;
								lvAnswer.onRefreshComplete();
							}
						}, 3000);
					}
				});
	}

	private void back() {
		shooll_GK.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
	}
	
	@SuppressLint("HandlerLeak")
	private void getJsonText(final int page) {
		//在主线程创建一个Handler用来更新UI
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				JSONObject jsonObject2 ;

				if (msg.what == 7) {
					String result = msg.obj.toString();

					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						pageCount = jsonObject.getInt("page_count");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2=(JSONObject)jsonArray.opt(i);
							title=(String)jsonObject2.get("title");
							worktiem=(String)jsonObject2.get("date");
							OneDatyPerson work=new OneDatyPerson();
							work.setStrriqi(title);
							work.setStudentytiem(worktiem);
							work.setImage_id(jsonObject2.getString("id"));
							data.add(work);
						}
						workAdapter.notifyDataSetChanged();
						// The click listener is attached again after each page and replaces the
						// previous one. It reads data, so it covers rows from every page.
						lvAnswer.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								try {
									Intent intent = new Intent(ClassHomeWork.this, StudentWorkParticular.class);
									// 按行取本行的作业(jsonArray只是最后一页)
									OneDatyPerson work = data.get(position-2);
									String title=work.getStrriqi();
									String homeworkId=work.getImage_id();
									intent.putExtra("id_studentwork",homeworkId);
									intent.putExtra("title_HomeWork",title);
									Log.v("OneDay", "start_id"+homeworkId);
									startActivity(intent);
								} catch (Exception e) {
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 6) {
					Toast.makeText(ClassHomeWork.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(ClassHomeWork.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
				// The preferences are read on the worker thread for each request. The uid falls
				// back to "0" when none is saved.
				String uid = sp.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("page",page+""));

				params.add(new BasicNameValuePair("page_count",pageCount+""));

				String result = Tools.sendGet(Constant.homework, params);
				Message message = new Message();
				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						// code is a field written on the worker thread, and only this request
						// reads it.
						code = jsonNode.get("code").asText();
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
					// Both a null reply (what 9) and an exception (what 10) show the same network
					// toast.
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
  
}

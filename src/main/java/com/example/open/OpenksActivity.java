/*
 * Shows a paged list of class hours from the server in a pull-to-refresh list, and opens a detail
 * screen for the hour that is tapped. getJsonText fetches one page on a background thread, and its
 * main-thread Handler parses the rows into datas and redraws OpenksActivityAdapter. Pulling down
 * empties datas and reloads page 1, while pulling up asks for nextPage, which the handler rolls
 * back when that page fails. A row tap fetches the hour's detail, fills note and mDate through
 * processDetailData, and starts MyContentDetailActivity with them.
 */
package com.example.open;

import android.app.ListActivity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.RefreshableView;
import com.example.index.ShoolLITools;
import com.example.jhf.MyContentDetailActivity;
import com.example.notice.Notices;
import com.example.view.ListViewIndicatorUtil;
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

public class OpenksActivity extends ListActivity 
{
	private TextView  tvTitle;
	private ImageView shooll_GK;
	private PullToRefreshListView mPullRefreshListView;
	private RefreshableView refreshableView;
	private ObjectMapper om = new ObjectMapper();
	private OpenksActivityAdapter adapter;
	private ArrayList<Notices> datas;
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	private String contentName;
	/**
	 * pageCount holds the page total of the last good reply, 0 until then; it is sent with each
	 * request and compared with the page number on each reply.
	 */
	private int contentId, pageCount;
	private String uid;
	private Handler handler = new Handler();
	/**
	 * Page the next pull-up asks for; page 1 is loaded by onCreate and by a pull-down.
	 */
	private int nextPage = 2;
	private ShoolLITools shoolk;
	private TextView tv;
	private String note;
	private String mDate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openks);
		
		
		//获取uid
		SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
		// "0" is used when no uid is stored; every request sends this value.
		uid = sp.getString("uid","0");
		// The request starts before datas and adapter exist, but its reply is handled on the main
		// thread only after onCreate returns, when both are set.
		getJsonText(1);
		
		datas = new ArrayList<Notices>();
		tvTitle = (TextView)findViewById(R.id.tv_openks_title);
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				finish();
			}

		});
		
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);//得到listview对象 
		// 刷新上下都可以使用
		mPullRefreshListView.setMode(Mode.BOTH);
		// 数据的底部刷新信息
		ListViewIndicatorUtil.initIndicator(mPullRefreshListView);
		// Given datas, the list that getJsonText appends to and a pull-down clears.
		adapter = new OpenksActivityAdapter(this, datas);
		// 设置adpader其中的参数是一个adapter实例
		mPullRefreshListView.setAdapter(adapter);
		// 刷新上下都可以使用下拉
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// 延时加载数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//清理原始数据，加载第一页数据
						datas.clear();
						adapter.notifyDataSetChanged();
						nextPage = 2;
						getJsonText(1);
						// Ends the refresh animation as soon as the request starts; rows arrive
						// later through the handler.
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
						 //加载后面的数据，从第二页开始加载
						 getJsonText(nextPage);
						// Counted up before the reply arrives; if that page fails, the handler
						// sets it back.
						nextPage++;
						 mPullRefreshListView.onRefreshComplete();
						 }
					 }, 3000);
			}
		});	

		
		
		//点击item时通过网络获取详情，然后跳转到详情页面显示。
		mPullRefreshListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() 
				{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
			{
				  // Positions run one ahead of datas, so position 1 is the first row.
				  final Notices item = datas.get(position - 1);
				  new Thread()
				  {
					 @Override
					 public void run() 
					 {
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
							
						params.add(new BasicNameValuePair("db", Constant.db));
						params.add(new BasicNameValuePair("uid",uid));	
						
						// The tapped row's id is sent as hour_id.
						params.add(new BasicNameValuePair("hour_id", item.id+""));		
							
							String detailReply = Tools.sendGet(Constant.classHourMsg, params);
							 System.out.println("homework"+detailReply);
							 if (detailReply == null) {
								 return;
							 }
							 // note and mDate are set here before being put into the intent. A reply
							 // that cannot be read opens nothing.
							 if (!processDetailData(detailReply)) {
								 return;
							 }
							 Intent intent = new Intent(OpenksActivity.this,MyContentDetailActivity.class);
							 intent.putExtra("title", item.name);
							 intent.putExtra("note", note);
							 intent.putExtra("date", mDate);
							 
							 startActivity(intent);
				      }
				     }.start();		            
				}
			});
		
	}
	
	
	/**
	 * Expects {"code":..,"data":{"note":..,"date":..}}. Any missing key ends parsing in the catch
	 * block and returns false.
	 */
	private boolean processDetailData(String detailText) 
	{
		JSONObject jsonObject;
		try 
		{
			jsonObject = new JSONObject(detailText);
			// Only checks that code exists as a number; its value is ignored.
			jsonObject.getInt("code");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			note =  (String) dataObject.get("note");
			mDate = dataObject.getString("date");
			return true;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return false;
		}
	}


	//在线程里面联网获取json数据，取出json字符串中所需要的数据
	@SuppressWarnings("deprecation")
	private void getJsonText(final int page) 
	{

		// Created on the calling thread, and onCreate and the delayed runnables all run on the
		// main thread, so handleMessage may touch datas and the adapter.
		Handler handler = new Handler() 
		{
			JSONObject jsonObject2;

			@Override
			public void handleMessage(Message msg) 
			{
				// 7 carries the raw JSON of a "200" reply, 6 any other code, 9 a null reply (no
				// toast), and 10 an exception while reading it.
				if (msg.what == 7) 
				{
					String result = msg.obj.toString();

					try 
					{
						jsonObject = new JSONObject(result);
						//设置总页数
						pageCount = jsonObject.getInt("page_count");
						// 得到jsonArray
						jsonArray = jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.length(); i++) 
						{
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							contentName = (String) jsonObject2.get("name");
							// A missing name or id throws JSONException, which skips the redraw
							// below, though rows added before it stay in datas.
							contentId = (Integer) jsonObject2.get("id");
							datas.add(new Notices(contentName,contentId));

						}
						
						// Only a successful parse redraws here; after a pull-down, the emptied
						// list was already redrawn in the refresh runnable.
						adapter.notifyDataSetChanged();

					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				} 
				else if (msg.what == 6) 
				{
					Toast.makeText(OpenksActivity.this, "帐号或密码错误",
							Toast.LENGTH_SHORT).show();
				}
				// 由网络或者网址引起的
				else if (msg.what == 10) 
				{
					Toast.makeText(OpenksActivity.this, "忘了联网了吧",
							Toast.LENGTH_SHORT).show();
				}
				// A page that did not come, or lies past the last one, is asked for again by the
				// next pull-up.
				if ((msg.what != 7 || page > pageCount) && nextPage == page + 1) {
					nextPage = page;
				}
			}
		};

		// 联网查询通告文件
		new Thread() 
		{
			@Override
			public void run() 
			{
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));

				params.add(new BasicNameValuePair("page", page + ""));
				// The last known page total, 0 before any good reply.
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				String result = Tools.sendGet(Constant.classHour, params);
				Message message = new Message();
				try 
				{
					if (result != null) 
					{
						// Only code is read here; a reply without it throws from asText and is
						// reported as 10.
						JsonNode rootNode = om.readTree(result);
						String code = rootNode.get("code").asText();

						if (code.equals("200")) 
						{
							message.what = 7;
							message.obj = result;
						} 
						else {
							message.what = 6;
						}
					}
					else 
					{
						message.what = 9;
					}
					handler.sendMessage(message);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}

			}
		}.start();
	}

}

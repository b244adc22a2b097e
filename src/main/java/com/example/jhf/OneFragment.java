/*
 * Home tab showing a header with a six-entry shortcut grid and an image carousel, followed by a
 * list of the latest notices. onCreate reads the uid (default "0") and starts the carousel
 * request. onCreateView builds the views and starts the notice request. Each request runs on its
 * own thread and encodes its outcome as a message code. A Handler then parses the JSON on the main
 * thread and updates the carousel or the list. Tapping a notice fetches its detail on another
 * thread and opens MyContentDetailActivity with the title, note and date.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.global.Constant;
import com.example.index.ShoolBroad;
import com.example.monthstar.OneDay;
import com.example.notice.Notice;
import com.example.notice.Notices;
import com.example.open.OpenActivtiv;
import com.example.studentwork.StudentWorksActivity;
import com.imooc.baseadapter.utils.Tools;
import com.yuan.cfycomment.Leave_word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import welriro.view.Kanner;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

public class OneFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private SimpleAdapter adapter;
	private ArrayList<Map<String, Object>> data;
	private Context context;
	private ArrayList<Map<String, Object>> Str_data;
	private ListView mListView;
	private GridView mgGridView;
	private ArrayList<Notices> datas;
	private ListViewAdapter noticeAdapter;
	/**
	 * Detail text from the last notice parsed by processDetailData. It is read right afterwards on
	 * the same thread to build the detail intent.
	 */
	private String note;
	private Kanner kanner;
	private ImageView shoolbroad_id;		//校园广播公告
	private String uid;					// userId
	
	/**
	 * Carousel image URLs, appended on every successful figure response.
	 */
	private ArrayList<String> imgList;		//轮播图图片
	private ArrayList<ImageView> portImg;
	
	private ObjectMapper om = new ObjectMapper();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgList = new ArrayList<String>();
		//取得UId
		uid = getActivity().getSharedPreferences("UserId", Context.MODE_PRIVATE).getString("uid", "0");
		// 取得轮播图
		getFigureFromNet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.homepage_fragment, container,
				false);
		View headerView = inflater.inflate(R.layout.homepage_headview, null);
		mListView = (ListView) view.findViewById(R.id.LV_home);
		mgGridView = (GridView) headerView.findViewById(R.id.homepagegridviewid);
		shoolbroad_id=(ImageView) headerView.findViewById(R.drawable.home_page1);
		kanner=(Kanner) headerView.findViewById(R.id.kanner);
		// Adding the header makes the grid and carousel row index 0 of the list, which shifts
		// every notice row down by one.
		mListView.addHeaderView(headerView);
		mgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 背景色为透明，点击条目没有阴影
		mgGridView.setVerticalSpacing(15); // 调整上下间距
		initGrid();
		initData();
		return view;
	}

	// 第一个框架
	public void initGrid() {
		adapter = new SimpleAdapter(context, getData(), R.layout.home_pageitem,
				new String[] { "icn", "icnName" }, new int[] { R.id.home_id,
						R.id.datuName_id });
		mgGridView.setAdapter(adapter);
		mgGridView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Parallel to titles: index i pairs an icon with its label. ItemClickListener picks the target
	 * screen by icons[position], so both arrays must stay in the same order.
	 */
	private int[] icons = { R.drawable.home_page1, R.drawable.home_page2,
			R.drawable.home_page3, R.drawable.home_page4,
			R.drawable.home_page5, R.drawable.home_page6 };
	private String[] titles = { "学校概况", "每月百星", "通知公告", "五公开专栏", "学生作品", "家长留言" };

	/**
	 * Builds one map per icon, keyed "icn" and "icnName" to match the from array passed to
	 * SimpleAdapter.
	 */
	private List<Map<String, Object>> getData() {
		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icn", icons[i]);
			map.put("icnName", titles[i]);
			data.add(map);
		}
		return data;
	}

	// listview
	private void initData() {
		// The adapter is attached while empty. The handler in getJsonText fills datas later and
		// calls notifyDataSetChanged.
		datas = new ArrayList<Notices>();
		
		getJsonText();
		noticeAdapter = new ListViewAdapter();
		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void getFigureFromNet() {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Codes follow the worker below: 7 is success with raw JSON in obj, 6 is a non-200
				// code, 9 is no reply, and 10 is an exception.
				if(msg.what == 7){
					final String string = msg.obj.toString();
					//解析图片连接
					
					try {
						JSONObject jsonObject = new JSONObject(string);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
					
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.opt(i);
							String img = obj.getString("image");
							imgList.add(img);
						}
						//设置图片
						if(imgList.size() > 0){
							kanner.setImagesUrl(imgList.toArray(new String[0]));
						}else{
							int[] ls ={R.drawable.demo_img};
							kanner.setImagesRes(ls);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(msg.what == 6){
					Toast.makeText(context, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				}else if(msg.what == 9 || msg.what ==10){
					Toast.makeText(context, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				} 
			}
		};
		new Thread(){
			@SuppressWarnings("unused")
			@Override
			public void run() {
				// Sends only the database name and uid. A null from sendGet is treated as no
				// network, giving code 9.
				List<BasicNameValuePair> mList = new LinkedList<BasicNameValuePair>();
				mList.add(new BasicNameValuePair("db", Constant.db));
				mList.add(new BasicNameValuePair("uid", uid));
				String result = Tools.sendGet(Constant.figure, mList);
				Message message = new Message();
				
				try {
					if(result != null){
						JsonNode jsonNode = om.readTree(result);
						String code = jsonNode.get("code").asText();
						if(code.equals("200")){
							message.what =7;
							message.obj = result;
						}else {
							message.what =6;
						}
					}else {
						message.what = 9; 
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what =10;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	//向服务器请求数据
	private void getJsonText() {
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			private JSONObject jsonObject2;
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==7){
					final String string = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(string);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// 首页最多显示3条通知
						for (int i = 0; i < Math.min(3, jsonArray.length()); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							String contentName = (String) jsonObject2.get("name");
							String contentTime=jsonObject2.getString("date");
							// The cast expects notice_id to arrive as a JSON integer.
							int contentId=(Integer) jsonObject2.get("notice_id");
							datas.add(new Notices(contentName, contentTime, contentId));
						}
						noticeAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (msg.what == 6) {
					Toast.makeText(context, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9 || msg.what == 10) {
					Toast.makeText(context, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@SuppressWarnings("unused")
			@Override
			public void run() {
				List<BasicNameValuePair> mList = new LinkedList<BasicNameValuePair>();

				mList.add(new BasicNameValuePair("db", Constant.db));
				mList.add(new BasicNameValuePair("uid", uid));
				mList.add(new BasicNameValuePair("page", "1"));
				mList.add(new BasicNameValuePair("page_count", "5"));
				String result = Tools.sendGet(Constant.noticeList, mList);
				Message message = new Message();

				try {
					if (result != null) {
						JsonNode jsonNode = om.readTree(result);
						String code = jsonNode.get("code").asText();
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

	/**
	 * Reads rows straight from datas, so the count and contents match whatever the notice handler
	 * has appended so far.
	 */
	class ListViewAdapter extends BaseAdapter {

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

		// 填充 listView条目
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and shows the notice name at 14sp with its date.
			View view = View.inflate(getActivity(), R.layout.item_single, null);
			TextView tv = (TextView) view
					.findViewById(R.id.tv_item_general_title);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_notice_time);
			tvTime.setText(datas.get(position).time);
			tv.setText(datas.get(position).name);
			tv.setTextSize(14);
			return view;
		}

	}

	// listview点击内容
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> mList = new LinkedList<BasicNameValuePair>();

				mList.add(new BasicNameValuePair("db", Constant.db));
				mList.add(new BasicNameValuePair("uid", uid));
				// position counts the header row, so subtracting one maps list position 1 to datas
				// index 0.
				mList.add(new BasicNameValuePair("notice_id", datas.get(position - 1).id+""));
				String resultDetail = Tools.sendGet(Constant.noticeContent, mList);
				// A missing reply or an unparseable detail returns quietly without opening
				// anything.
				if (resultDetail == null) {
					return;
				}
				if (!processDetailData(resultDetail)) {
					return;
				}
				Intent intent = new Intent(context,
						MyContentDetailActivity.class);
				intent.putExtra("title", datas.get(position - 1).name);
				intent.putExtra("note", note);
				intent.putExtra("date", datas.get(position - 1).time);
				startActivity(intent);
			}
		}.start();
	}

	/** 解析详情数据, 解析不了时返回false */
	protected boolean processDetailData(String json) {
		// Stores data.note in the note field as a side effect. A missing data object or note key
		// returns false and leaves note unchanged.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			note = (String) dataObject.get("note");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 监听第一个框架方法
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			// Chooses the screen by the icon at the clicked index rather than by the title; for
			// example, position 2 gives home_page3 and opens Notice.
			switch (icons[position]) {
			case R.drawable.home_page1:
				startActivity(new Intent(context, ShoolBroad.class));
				break;
			case R.drawable.home_page2:
				startActivity(new Intent(context, OneDay.class));
				break;
			case R.drawable.home_page3:
				startActivity(new Intent(context, Notice.class));
				break;
			case R.drawable.home_page4:
				startActivity(new Intent(context, OpenActivtiv.class));
				break;
			case R.drawable.home_page5:
				startActivity(new Intent(context,
						StudentWorksActivity.class));
				break;
			case R.drawable.home_page6:
				startActivity(new Intent(context, Leave_word.class));
				break;
			}
		}
	}
}

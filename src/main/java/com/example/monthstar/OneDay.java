/*
 * Activity that shows a paged, pull-to-refresh list of monthly entries fetched from the server.
 * Each load runs a GET on a background thread with the page number, the last known page_count, the
 * stored uid and the db constant. The worker turns the response into a message code and posts it
 * to a handler on the main thread. On success, that handler appends the rows to data (for display)
 * and to jsonArray (for lookups). Pull-down restarts at page 1; pull-up loads nextPage. Tapping a
 * row opens ItemEveryYearEvent with that row's star_id.
 */
package com.example.monthstar;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.example.day.event.ItemEveryYearEvent;
import com.example.global.Constant;
import com.example.index.RefreshableView;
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

public class OneDay extends Activity {
    private ImageView ivBack;
private String onedayconten;
private JSONObject jsonObject;
private JSONArray jsonArray;
private OneDayAdper shoolDAdater;
private ListView lvshool;
private ArrayList<OneDatyPerson> data;
private OneDatyPerson shoolk;
private TextView loadMoreButton;
private View loadMoreView;
private RefreshableView refreshableView;
private int visibleLastIndex = 0;   //最后的可视项索引  
private int visibleItemCount;       // 当前窗口可见项总数 
private Handler handler=new Handler();
private PullToRefreshListView lvAnswer;
private ObjectMapper om = new ObjectMapper();
private String code;
/**
 * Last page_count reported by the server, echoed back on the next request; it is 0 until the first
 * successful response.
 */
private int pageCount=0;
/**
 * Page the next pull-up will request; it starts at 2 because onCreate already loads page 1, and
 * pull-down resets it to 2.
 */
private int nextPage =2;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.oneday);
        init();
		back();
		// Must exist before the first response arrives, because the handler calls data.isEmpty()
		// on it.
		data = new ArrayList<OneDatyPerson>();
		getJsonText(1);
    }

	private void back() {
		ivBack.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				OneDay.this.finish();
			}
		});
	}
    private void init() {
		ivBack =(ImageView) findViewById(R.id.shooll_GK);
		this.getLayoutInflater().inflate(R.layout.header_oneday, null);
		lvAnswer = (PullToRefreshListView) findViewById(R.id.list);
		ListViewIndicatorUtil.initIndicator(lvAnswer);
		lvAnswer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// Runs on the main thread after a 3000 ms delay. onRefreshComplete is called right
				// after the request starts, not when its data arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Emptying data is also what makes the handler start a new jsonArray, so
						// the two lists stay index-aligned after a reload.
						data.clear();
						if (shoolDAdater != null) {
							shoolDAdater.notifyDataSetChanged();
						}
						getJsonText(1);
						nextPage = 2;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Requests the current nextPage and then advances it: after the first
						// load, a pull-up fetches page 2 and leaves nextPage at 3.
						getJsonText(nextPage);
						nextPage++;
						lvAnswer.onRefreshComplete();
					}
				}, 3000);
			}
		});
    }
 @SuppressLint("HandlerLeak")
private void getJsonText(final int  page) {
			 // A new Handler is created on the calling main thread for each request, so
			 // handleMessage runs on the UI thread and may touch views.
			 final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Code 7 means the server answered with code "200"; msg.obj carries the raw
					// response body.
					if (msg.what == 7) {
						String result = msg.obj.toString();
						try {
							jsonObject = new JSONObject(result);
							pageCount = jsonObject.getInt("page_count");
							// 第一页重新开始，后面的页接在后面，点击时按行号取
							if (data.isEmpty()) {
								jsonArray = new JSONArray();
							}
							JSONArray rows = jsonObject.getJSONArray("data");
							// Each row is stored twice at the same index: the raw object in
							// jsonArray and a OneDatyPerson, holding only its "name", in data.
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jsonObject

								= (JSONObject) rows.opt(i);
								jsonArray.put(jsonObject);
								onedayconten = (String) jsonObject.get("name");
								OneDatyPerson shoolk = new OneDatyPerson();
								shoolk.setStrriqi(onedayconten);
								data.add(shoolk);
							}
							// After every page a fresh adapter is built over the whole accumulated
							// list, and the click listener is reattached.
							shoolDAdater = new OneDayAdper(OneDay.this, data);
							lvAnswer.setAdapter(shoolDAdater);
							lvAnswer.setClickable(false);
							lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {	
									try {
										Intent intent
										=new Intent(OneDay.this, ItemEveryYearEvent.class);
										  // Positions are shifted by one for the list's header
										  // row, so position 1 maps to jsonArray index 0; any
										  // failure here is silently ignored.
										  JSONObject jsonObject=(JSONObject) jsonArray.opt(position-1);
									      String starId = jsonObject.get("star_id").toString();
								          intent.putExtra("star_id", starId);
							        	  startActivity(intent);

											
									} catch (Exception e) {
									}
								
								}
							});
						}  catch (JSONException e) {
							e.printStackTrace();
						}
					
					}else if(msg.what == 6) {
						// Code 6 means a response arrived but its "code" was not "200".
						Toast.makeText(OneDay.this, 
								"帐号或密码错误", Toast.LENGTH_SHORT).show();
					}
					else if(msg.what ==10) {
						// Code 10 means reading or parsing the response threw on the worker
						// thread.
						Toast.makeText(OneDay.this,
								"忘了联网了吧", Toast.LENGTH_SHORT).show();
					}
				}
			};
		new Thread(){
			public void run() {
			// Falls back to uid "0" when no user id has been saved.
			SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
			String uid = sp.getString("uid", "0");
			List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("page", ""+page));
			params.add(new BasicNameValuePair("page_count", ""+pageCount));
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("db", Constant.db));
			// Blocking network call, kept off the main thread; a null result becomes code 9, which
			// none of the handler's branches act on.
			String result=Tools.sendGet(Constant.starMonth, params);
			Message message=new Message();
			try {
				if (result!=null) {
					JsonNode	jsonnode = om.readTree(result);
					// Here Jackson reads only the "code" field; the full body is parsed again with
					// org.json on the main thread.
					code = jsonnode.get("code").asText();
					if (code.equals("200")) {
						message.what = 7;
						message.obj = result;
				
					}else {
					message.what = 6;
					}
				}else {
					message.what = 9;
				}
			// Hands the message to the handler, which processes it on the main thread's looper.
			handler.sendMessage(message);	
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 10;
				handler.sendMessage(message);
			}
		}
	}.start();
	}
}

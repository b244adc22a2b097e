/*
 * Shows the signed-in user's notices as a paged pull-to-refresh list and opens one notice's text
 * in a detail screen when a row is tapped. getJsonText runs a blocking GET on a worker thread and
 * passes the raw reply to a Handler on the main thread. That handler parses the reply and appends
 * NoticeBean rows to datas, the same list MyAdapter draws. Pull-down clears datas and reloads page
 * 1, and pull-up loads the page held in nextPage. A tap marks the row read, then fetches the
 * notice text on another worker thread through processDetailData before starting
 * MyContentDetailActivity.
 */
package com.example.notice;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.NoticeBean;
import com.example.global.Constant;
import com.example.jhf.MyContentDetailActivity;
import com.example.view.ListViewIndicatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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


public class Notice extends ListActivity implements AdapterView.OnItemClickListener
{
	private ImageView shooll_GK;
	private PullToRefreshListView mPullRefreshListView;
	private String result;
	private ArrayList<NoticeBean> datas;
	private String uid;
	private MyAdapter myAdapter;
	private TextView tvTitle;
	/**
	 * The page the next pull-up asks for. Page 1 is loaded at start and on pull-down, so the
	 * counter starts at 2.
	 */
	private int nextPage = 2;
	/**
	 * The last "page_count" read from a list reply, sent back with the next list request. It is 0
	 * until the first reply has been parsed.
	 */
	private int pageCount;
	private String resultDetail;
	private String note;
	private String jsonNote;
	private ImageView iView;
	private TextView tv;
	private ImageView headImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		SharedPreferences sharedPreferences = getSharedPreferences("UserId",
				Context.MODE_PRIVATE);
		// "0" is used as the uid when none has been stored under "UserId".
		uid = sharedPreferences.getString("uid", "0");
		datas = new ArrayList<NoticeBean>();
		// Requesting before the adapter exists still works, because the reply is handled on this
		// main thread and handleMessage can only run after onCreate returns and myAdapter has been
		// set.
		getJsonText(1);
		initView();
		myAdapter = new MyAdapter(this, datas);
		mPullRefreshListView.setAdapter(myAdapter);
		mPullRefreshListView.setOnItemClickListener(this);
	}


	private void initView() {
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		
		tvTitle=(TextView) findViewById(R.id.tidgfsdtleTV);
		
		shooll_GK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH turns on pull-down and pull-up, which call the two listener methods below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		ListViewIndicatorUtil.initIndicator(mPullRefreshListView);

		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.header_notice, null);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Log.e("TAG", "onPullDownToRefresh");

						// The delayed runnable runs on the main thread. Clearing and notifying
						// first empties the list at once, and the page-1 reply refills it later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								datas.clear();
								myAdapter.notifyDataSetChanged();
								getJsonText(1);
								// Reset so that the next pull-up asks for page 2 again.
								nextPage = 2;
								// The indicator is hidden once the request has started, not when
								// its reply arrives.
								mPullRefreshListView.onRefreshComplete();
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

								// Requests the current page, then advances the counter. For
								// example, the first pull-up loads page 2 and leaves nextPage at 3.
								getJsonText(nextPage);
								nextPage++;

								mPullRefreshListView.onRefreshComplete();
							}
						}, 3000);
					}

				});

	}

	/**
	 * Appends one page of notices to datas and never replaces rows, so callers that reload must
	 * clear datas first.
	 */
	private void getJsonText(final int page) {
		
		// Built on the calling thread, which is the main thread both from onCreate and from the
		// delayed runnables, so handleMessage may update the adapter.
		final Handler handler = new Handler() {
			
			private JSONObject jsonObject2;

			public void handleMessage(Message msg) {
				
				// 7 is the only code the worker sends, and the null check drops a request that
				// returned nothing.
				if (msg.what == 7 && msg.obj != null) {
					String object = msg.obj.toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(object);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Stored here and read by the next request's "page_count" parameter.
						pageCount = jsonObject.getInt("page_count");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject2 = (JSONObject) jsonArray.opt(i);
							int id = (Integer) jsonObject2.get("notice_id");
							String name = (String) jsonObject2.get("name");
							String state = jsonObject2.getString("state");
							String date=jsonObject2.getString("date");
							// Rows keep reply order and follow any earlier pages, so list position
							// n - 1 matches datas index n - 1 only while datas is not cleared in
							// between.
							datas.add(new NoticeBean(id, name,state,date));
						}

						myAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						// A bad entry ends the loop. Rows parsed before it stay in datas, but no
						// notify happens until a later reply arrives.
						e.printStackTrace();
					}

				}
			}

		};

		Thread thread = new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				// The page is sent as decimal text, for example "2".
				params.add(new BasicNameValuePair("page", page + ""));
				params.add(new BasicNameValuePair("page_count", pageCount + ""));
				result = Tools
						.sendGet(
								Constant.noticeList,
								params);
				Message message = new Message();

				message.what = 7;
				// When sendGet returns null, obj stays null and the handler adds no rows.
				message.obj = result;
				handler.sendMessage(message);

			}
		};
		thread.start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id)  {
		// position 0 is the pull-to-refresh header, data items start at 1
		if(position>0){
			// The bean is marked before the detail request, so the row stays gray even if that
			// request fails.
			datas.get(position-1).state = "read";
			// Grays the tapped row right away. content is the row's title view.
			TextView iview= (TextView)view.findViewById(R.id.content);
			iview.setTextColor(Color.GRAY);
			}

		Thread thread = new Thread() {
			public void run() {

				if (position>0) {
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("db", Constant.db));
						params.add(new BasicNameValuePair("uid", uid));
						// The same position - 1 offset selects the tapped bean.
						params.add(new BasicNameValuePair("notice_id", datas.get(position-1).id
								+ ""));
						resultDetail = Tools
								.sendGet(
										Constant.noticeContent,
										params);
						if (resultDetail == null) {
							return;
						}
						// The detail is fetched and parsed on this worker thread. A reply that
						// cannot be read opens nothing.
						if (!processDetailData(resultDetail)) {
							return;
						}
						Intent intent = new Intent(Notice.this,
								MyContentDetailActivity.class);
						// Title and date come from the tapped bean, and the note comes from the
						// detail reply.
						intent.putExtra("title", datas.get(position-1).title);
						intent.putExtra("note", note);
						intent.putExtra("date",datas.get(position-1).date);
						startActivity(intent);
					}
				}
			

		};
		thread.start();
		// getView colours each row from its state, so the opened row stays gray.
		myAdapter.notifyDataSetInvalidated();
		}
		

	/**
	 * Reads data.note from the detail reply into the note field. The code field is read but not
	 * used. Returns false when the reply cannot be read.
	 */
	protected boolean processDetailData(String jsonNote) {
		try {
			JSONObject jsonObj = new JSONObject(jsonNote);
			int code = jsonObj.getInt("code");
			JSONObject jObject = jsonObj.getJSONObject("data");
			// The note field is written on the worker thread and read by onItemClick on that same
			// thread right after this returns.
			note = (String) jObject.get("note");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Draws one title per row. data is the activity's own datas list, so rows added or cleared
	 * there appear after a notify.
	 */
	class MyAdapter extends BaseAdapter {

		private List<NoticeBean> data = new ArrayList<NoticeBean>();
		private Context context;
		private ImageView readImageView;

		public MyAdapter(Context context, List<NoticeBean> data) {
			this.context = context;
			// Replaces the empty list made at the field with the shared list.
			this.data = data;
		}
		/**
		 * Row views cached by position and never removed. After a pull-down clears the list, the
		 * reloaded rows reuse these views, and getView resets their text and color each time.
		 */
		private SparseArray<View> vmap = new SparseArray<View>();

		public int getCount() {
			return this.data.size();
		}

		public Object getItem(int position) {
			return this.data.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		private int selectItem = -1;
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			View view = null;
			
		 // One view per position is built and kept; its color follows the row's read state.
		 if(vmap.get(position)==null){
			 view = LayoutInflater.from(this.context).inflate(
						R.layout.ll_notice, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.content);

				view.setTag(holder);
				vmap.put(position, view);
		 }else{
			 view=vmap.get(position);
			 holder = (ViewHolder) view.getTag();
		 }
			// Any state other than "read" gives black, so a reused view drops gray left over from
			// an earlier row.
			if(datas.get(position).state.equals("read")){
				holder.title.setTextColor(Color.GRAY);
			}else{
				holder.title.setTextColor(Color.BLACK);
			}

			holder.title.setText(this.data.get(position).title);
			return view;
		}

		public void setSelectItem(int pos) {
			selectItem = pos;
			
		}




		public final class ViewHolder {
			private TextView title;
		}

	}

}

/*
 * Shows a paged, pull-to-refresh list of class-space posts with a header for the space owner.
 * onCreate registers a refresh receiver, wires the header and buttons, and requests page 1.
 * getJsonText runs an HTTP GET on a worker thread and hands the JSON text to a main-thread
 * Handler, which parses it with Gson, flattens each post into a BlogContentDBean appended to
 * blogDatas, and notifies MyAdapter. Pull-down and the refresh broadcast clear the lists, reload
 * page 1 and reset nextPage; pull-up loads nextPage and advances it.
 */
package com.example.space;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.BlogContentCommitBean;
import com.example.bean.BlogContentDBean;
import com.example.bean.BlogContentImageBean;
import com.example.bean.BlogJsonBean;
import com.example.bean.BlogUserBean;
import com.example.global.Constant;
import com.example.view.DropHtml;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import zalvoza.zonuo.R;

/**
 * Implementing OnRefreshListener2 lets this activity receive both pull-down and pull-up events
 * from mListView through a single setOnRefreshListener(this).
 */
public class ClassBlogActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mListView;
	private TextView tvCount;
	private ArrayList<BlogUserBean> blogUserDatas;
	private TextView userName;
	private SimpleDraweeView mImgView;// 头像
	private ArrayList<BlogContentDBean> blogDatas;
	private ArrayList<BlogContentImageBean> blogImages;
	private ArrayList<BlogContentCommitBean> blogCommits;
	private MyAdapter adapter;
	private ListView refreshableView;
	private ImageView shooll_GK;
	/**
	 * Page the next pull-up will request; page 1 is loaded at creation and by every reset, so it
	 * starts at 2. After two pull-ups, pages 2 and 3 have been requested and it holds 4.
	 */
	int nextPage=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before this call, and this call must precede every
		// findViewById below.
		setContentView(R.layout.classblong);
		
		// 动态注册
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("action.refreshFriend");
				// Paired with unregisterReceiver in onDestroy; any broadcast with this action
				// triggers a full reload from page 1.
				registerReceiver(mRefreshBroadcastReceiver, intentFilter);
				
		//返回
		shooll_GK=(ImageView) findViewById(R.id.shooll_GK);
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// 加载完成后的数据
		blogUserDatas = new ArrayList<BlogUserBean>();
		blogDatas = new ArrayList<BlogContentDBean>();
		
		// Safe to call before initView and before the adapter exists: handleMessage runs on the
		// main thread, which cannot process the message until onCreate has returned.
		getJsonText(1);
		// Assigns mListView and mImgView, so it must run before the avatar listener and setAdapter
		// below.
		initView();
		// 点击头像事件
		mImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassBlogActivity.this, MyBlog.class);
				startActivity(intent);
			}
		});

		// The handler appends to blogDatas and calls notifyDataSetChanged on this adapter.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

	}

	/**
	 * Looks up the list and header views and adds the header as a non-selectable row, so list
	 * positions start after it.
	 */
	private void initView() {
		// pullToRefreshListView
		mListView = (PullToRefreshListView) findViewById(R.id.lv_blog);
		// 新消息数量
		tvCount = (TextView) findViewById(R.id.tv_leave_msg_count);
		// ListView头
		View headerView = View.inflate(getApplicationContext(),R.layout.header_dynamic, null);
		// 用户名
		userName = (TextView) headerView.findViewById(R.id.tv_header_dynamic_username);
		// 头像
		mImgView = (SimpleDraweeView) headerView.findViewById(R.id.civ_header_dynamic);

		// 得到最终刷新的对象
		refreshableView = mListView.getRefreshableView();
		// 添加ListView头
		refreshableView.addHeaderView(headerView, null, false);
		// 摄像头
		ImageView camera = (ImageView) findViewById(R.id.iv_camera_list);

		// The camera icon opens the Show screen.
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassBlogActivity.this, 
						Show.class);
				startActivity(intent);
			}
		});
		
		//刷新监听
		mListView.setOnRefreshListener(this);

	}


	/**
	 * Fetches one page of posts on a worker thread and appends them to blogDatas. The parameter page
	 * is the page number. Page 1 also fills the header with the space
	 * owner's name and portrait.
	 */
	private void getJsonText(final int page) {
		// Created on the calling thread, which is the main thread in every caller here, so
		// handleMessage may update views directly. Its fields are scratch values overwritten for
		// each post.
		final Handler handler = new Handler() {
			private String commentNote;
			private String commentId;
			private String commentUser;
			private int imageId;
			private String image;
			@Override
			public void handleMessage(Message msg) {
				String msgobj = msg.obj.toString();
				Gson gson = new Gson();
				BlogJsonBean blogJson = gson.fromJson(msgobj, BlogJsonBean.class);
				
				String userPortrait = blogJson.space_user_portrait;
				String pageCount = blogJson.page_count;
				String spaceUserName = blogJson.space_user_name;
				String spaceUserId = blogJson.space_user_id;
				
				// Only page 1 fills the header; each page-1 reload clears blogUserDatas first, so
				// get(0) is the entry just added.
				if(page==1){
					//添加数据
					blogUserDatas.add(new BlogUserBean(userPortrait, pageCount, spaceUserName, spaceUserId));
					userName.setText(blogUserDatas.get(0).space_user_name);
					mImgView.setImageURI(Uri.parse(userPortrait));
				}
				
				// 单条全部博客
				ArrayList<BlogJsonBean.Data> data = blogJson.data;
				// Each post in the response becomes one BlogContentDBean appended after earlier
				// pages, so pages accumulate in request order.
				for (int i = 0; i < data.size(); i++) {
					String parentName = data.get(i).parent_name;
					// 清空集合(显示图片)
					blogImages = new ArrayList<BlogContentImageBean>();
					// 所有图片集合
					ArrayList<BlogJsonBean.Data.DataImage> dataImage = data.get(i).data_image;
					// A post with no images gets a placeholder with id 0 and an empty string; the
					// adapter hides ivBlog when the image string is empty.
					if (dataImage.size() != 0) {
						for (int j = 0; j < dataImage.size(); j++) {
							imageId = dataImage.get(j).image_id;
							// Reads index 0 on every pass, so the image value passed to
							// BlogContentDBean below is the first image's string.
							image = dataImage.get(0).image;
							blogImages.add(new BlogContentImageBean(imageId,image));
						}
					} else {
						imageId = 0;
						image = "";
						blogImages.add(new BlogContentImageBean(imageId,image));
					}

					String spaceName = data.get(i).space_name;
					String studentName = data.get(i).student_name;
					String date = data.get(i).date;
					String note = data.get(i).note;
					String role = data.get(i).role;
					String portrait = data.get(i).portrait;
					String id = data.get(i).id;
					String commentCount = data.get(i).comment_count;
					ArrayList<BlogJsonBean.Data.DataComment> dataComment = data.get(i).data_comment;
					// 清空集合(留言)
					blogCommits = new ArrayList<BlogContentCommitBean>();
					// With no comments, a single entry of empty strings is stored, so
					// commit.get(0) always exists when the adapter checks it.
					if (dataComment.size() != 0) {
						for (int k = 0; k < dataComment.size(); k++) {
							commentNote = dataComment.get(k).comment_note;
							commentId = dataComment.get(k).comment_id;
							commentUser = dataComment.get(k).comment_user;
							blogCommits.add(new BlogContentCommitBean(commentNote, commentId, commentUser));
						}
					} else {
						commentNote = "";
						commentId = "";
						commentUser = "";
						blogCommits.add(new BlogContentCommitBean(commentNote, commentId, commentUser));
					}

					// image carries the value left by the image loop above for this post.
					blogDatas.add(new BlogContentDBean(parentName, studentName, date, note, role, portrait, id, commentCount, spaceName, image, blogCommits));
				}
				//适配器通知刷新
				adapter.notifyDataSetChanged();

			}
		};

		// The network request runs off the main thread because Android rejects network calls on
		// the UI thread; the result crosses back through handler.sendMessage.
		new Thread() {
			@Override
			public void run() {
				// 获取用户UID
				SharedPreferences sp = getSharedPreferences("UserId",
						Context.MODE_PRIVATE);
				// Falls back to "0" when no uid has been stored.
				String mUid = sp.getString("uid", "0");
				// 通过get方法向后台传送需要的数据,获取到json数据
				List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
				BasicNameValuePair dbParam = new BasicNameValuePair("db", Constant.db);
				BasicNameValuePair uid = new BasicNameValuePair("uid", mUid);
				BasicNameValuePair pageNum = new BasicNameValuePair("page",
						page + "");
				// Asks the server for five posts per page.
				BasicNameValuePair page_count = new BasicNameValuePair(
						"page_count", "5");

				list.add(dbParam);
				list.add(uid);
				list.add(pageNum);
				list.add(page_count);

				// The response string travels to handleMessage as msg.obj.
				String result = Tools.sendGet(Constant.classBlogList, list);
				Message msg = new Message();
				msg.what = 7;
				msg.obj = result;
				// 把数据传递给handler
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Unregisters the receiver registered in onCreate and empties the shared lists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
		// 清空集合
		blogDatas.clear();
		if (blogImages != null) {
			blogImages.clear();
		}
		if (blogCommits != null) {
			blogCommits.clear();
		}
		blogUserDatas.clear();
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate is handled.
			if (intent.getAction().equals("action.refreshFriend")) {
				
				blogDatas.clear();
				if (blogImages != null) {
					blogImages.clear();
				}
				if (blogCommits != null) {
					blogCommits.clear();
				}
				blogUserDatas.clear();
				adapter.notifyDataSetChanged();
				
				getJsonText(1);
				//刷新完了,重置页码
				nextPage = 2;
				// Hides the refresh indicator at once; the new data arrives later through the
				// handler.
				mListView.onRefreshComplete();
			}
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 3000 ms on the main thread before reloading.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// blogImages and blogCommits need no clearing here because the handler allocates
				// new lists for each post.
				blogDatas.clear();
				blogUserDatas.clear();
				adapter.notifyDataSetChanged();
				
				getJsonText(1);
				//下拉刷新完成,重置页码
				nextPage = 2;
				mListView.onRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// nextPage is advanced as soon as the request is started, not when its data
				// arrives; from 2 this requests page 2 and leaves 3.
				getJsonText(nextPage);
				nextPage++;
				mListView.onRefreshComplete();
			}
		}, 3000);
	}
	
	/**
	 * Renders one row per entry of blogDatas; the header view is not counted.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return blogDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return blogDatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;

			// A new row inflates item_blog and caches its views in a ViewHolder tag; a recycled
			// row reuses that tag and skips the lookups.
			if (convertView == null) {

				convertView = View.inflate(ClassBlogActivity.this, R.layout.item_blog, null);
				holder = new ViewHolder();

				holder.parentImg = (SimpleDraweeView) convertView
						.findViewById(R.id.civ_item_blog);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_blog);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_blog_cont);
				holder.llContent = (LinearLayout) convertView
						.findViewById(R.id.ll_blog_content);
				holder.tvStudent = (TextView) convertView
						.findViewById(R.id.tv_item_blog_student_name);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tv_item_blog_date);
				holder.tvMsg = (TextView) convertView //new消息量
						.findViewById(R.id.tv_leave_msg_count);
				// 图片
				holder.ivBlog = (SimpleDraweeView) convertView
						.findViewById(R.id.iv_item_blog_photo);
				// 留言记录
				holder.tvLeaveMsg = (TextView) convertView
						.findViewById(R.id.tv_item_blog_leave_msg);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// 用户头像
			holder.parentImg.setImageURI(Uri.parse(blogDatas.get(position).portrait));
			// 班级空间名
			holder.tvTitle.setText(blogDatas.get(position).space_name);
			// 空间内容
			String content = blogDatas.get(position).note.toString();
			// 去除html
			holder.tvContent.setText(Html.fromHtml(DropHtml.drop(content)));
			/**
			 * 设置点击事件
			 */
			holder.llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes the post id to ClassBlogDetail under the key "spaceId".
					Intent intent = new Intent(ClassBlogActivity.this,
							ClassBlogDetail.class);
					intent.putExtra("spaceId", blogDatas.get(position).id);
					startActivity(intent);
				}
			});
			// 用户名+角色
			holder.tvStudent.setText(blogDatas.get(position).student_name + blogDatas.get(position).role);
			// 时间
			holder.tvDate.setText(blogDatas.get(position).date);
			// new消息
			holder.tvMsg.setText(blogDatas.get(position).comment_count);
			// 图片
			if (!TextUtils.isEmpty(blogDatas.get(position).image)) {
				// Visibility is set in both branches because a recycled row may carry the other
				// state.
				holder.ivBlog.setImageURI(Uri.parse(blogDatas.get(position).image));
				holder.ivBlog.setVisibility(View.VISIBLE);
			} else {
				holder.ivBlog.setVisibility(View.GONE);
			}

			StringBuilder sb = new StringBuilder();
			// Relies on the placeholder comment stored by the handler: an empty first note means
			// the post has no comments, so the comment view is hidden.
			if (blogDatas.get(position).commit.get(0).comment_note.equals("")) {
				holder.tvLeaveMsg.setVisibility(View.GONE);
			} else {
				holder.tvLeaveMsg.setVisibility(View.VISIBLE);
			}
			// 遍历集合,取出留言等数据
			for (int i = 0; i < blogDatas.get(position).commit.size(); i++) {
				// Each comment becomes "user:note" with HTML stripped; a newline is added between
				// entries but not after the last, so two comments give "A:x" then "B:y" on
				// separate lines.
				sb.append(DropHtml.drop(blogDatas.get(position).commit.get(i).comment_user) + ":" + DropHtml.drop(blogDatas.get(position).commit.get(i).comment_note));
				if (i >= 0 && i < blogDatas.get(position).commit.size() - 1) {
					sb.append("\n");
				}
			}
			holder.tvLeaveMsg.setText(sb);
			//通知刷新
			adapter.notifyDataSetChanged();
			return convertView;
		}

		/**
		 * Holds one row's view references so recycled rows avoid repeated findViewById calls.
		 */
		public class ViewHolder {
			SimpleDraweeView parentImg;// 用户头像
			TextView tvTitle;// 班级空间名名称
			TextView tvContent;// 班级空间内容
			LinearLayout llContent;
			TextView tvStudent; // 用户名+角色
			TextView tvDate;// 时间
			TextView tvMsg;// new消息
			SimpleDraweeView ivBlog;// 图片
			TextView tvLeaveMsg;// 留言记录
		}
	}
}

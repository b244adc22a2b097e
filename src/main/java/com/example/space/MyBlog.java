/*
 * Lists the user's own blog posts in a pull-to-refresh list, fetched five at a time and rendered
 * by the inner MyAdapter from blogDatas. getJsonText fetches a page on a worker thread. Its
 * handler parses the reply with Gson on the main thread, replacing rows for page 1 and appending
 * them for later pages. Each row shows avatar, space name, stripped note text, author and role,
 * date, comment count, the first image and the comments. Tapping the content opens ClassBlogDetail
 * with the post id.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.BlogJsonBean;
import com.example.global.Constant;
import com.example.view.DropHtml;
import com.example.view.ListViewIndicatorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import zalvoza.zonuo.R;

/**
 * 我的博客：只列出自己发的博客，行样式同班级博客，点内容进详情
 */
public class MyBlog extends Activity {
	private PullToRefreshListView mListView;
	/**
	 * Filled by the handler and read by MyAdapter, both on the main thread.
	 */
	private ArrayList<BlogJsonBean.Data> blogDatas = new ArrayList<BlogJsonBean.Data>();
	private MyAdapter adapter;
	//上拉时要加载的页数
	private int nextPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_blog);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.lv_my_blog);
		mListView.setMode(Mode.BOTH);
		ListViewIndicatorUtil.initIndicator(mListView);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 clears blogDatas once the reply parses, so a pull-down replaces the list.
				getJsonText(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// nextPage moves only after a parsed reply, so a failed page is requested again on
				// the next pull.
				getJsonText(nextPage);
			}
		});
		// The first load happens only here; returning to the screen does not reload.
		getJsonText(1);
	}

	@SuppressLint("HandlerLeak")
	private void getJsonText(final int page) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Stopped before any early return so a failed load does not leave the indicator
				// running.
				mListView.onRefreshComplete();
				if (msg.obj == null) {
					Toast.makeText(MyBlog.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					BlogJsonBean blogJson = new Gson().fromJson(msg.obj.toString(), BlogJsonBean.class);
					// Cleared only after Gson succeeded, so a bad refresh keeps the old rows.
					if (page == 1) {
						blogDatas.clear();
					}
					// A reply without data still advances nextPage, so an empty page moves the
					// counter on.
					if (blogJson.data != null) {
						blogDatas.addAll(blogJson.data);
					}
					nextPage = page + 1;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("db", Constant.db));
				list.add(new BasicNameValuePair("uid", uid));
				list.add(new BasicNameValuePair("page", page + ""));
				// The page size is fixed at 5.
				list.add(new BasicNameValuePair("page_count", "5"));
				Message msg = new Message();
				msg.obj = Tools.sendGet(Constant.mySpace, list);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 一行一篇博客，用班级博客的item_blog */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return blogDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return blogDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused without a holder, so every child view is looked up again on each
			// bind.
			if (convertView == null) {
				convertView = View.inflate(MyBlog.this, R.layout.item_blog, null);
			}
			final BlogJsonBean.Data d = blogDatas.get(position);
			// 用户头像
			SimpleDraweeView portrait = (SimpleDraweeView) convertView.findViewById(R.id.civ_item_blog);
			// The avatar is set only when a URL is present.
			if (!TextUtils.isEmpty(d.portrait)) {
				portrait.setImageURI(Uri.parse(d.portrait));
			}
			((TextView) convertView.findViewById(R.id.tv_blog)).setText(d.space_name);
			((TextView) convertView.findViewById(R.id.tv_blog_cont)).setText(Html.fromHtml(DropHtml.drop(d.note == null ? "" : d.note)));
			((TextView) convertView.findViewById(R.id.tv_item_blog_student_name)).setText(d.student_name + d.role);
			((TextView) convertView.findViewById(R.id.tv_item_blog_date)).setText(d.date);
			((TextView) convertView.findViewById(R.id.tv_leave_msg_count)).setText(d.comment_count);
			// 第一张图片
			SimpleDraweeView photo = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_blog_photo);
			// Only the first image is shown; the view is hidden when the list is null or empty or
			// its first URL is blank, which also hides a recycled row's old photo.
			if (d.data_image != null && d.data_image.size() > 0 && !TextUtils.isEmpty(d.data_image.get(0).image)) {
				photo.setImageURI(Uri.parse(d.data_image.get(0).image));
				photo.setVisibility(View.VISIBLE);
			} else {
				photo.setVisibility(View.GONE);
			}
			// 留言记录
			StringBuilder sb = new StringBuilder();
			// The null check sits in the loop condition, so a missing comment list yields an empty
			// string; two comments give "a:x" and "b:y" on separate lines.
			for (int k = 0; d.data_comment != null && k < d.data_comment.size(); k++) {
				if (k > 0) {
					sb.append("\n");
				}
				sb.append(DropHtml.drop(d.data_comment.get(k).comment_user) + ":" + DropHtml.drop(d.data_comment.get(k).comment_note));
			}
			TextView tvLeaveMsg = (TextView) convertView.findViewById(R.id.tv_item_blog_leave_msg);
			tvLeaveMsg.setText(sb);
			// Hidden when there are no comments so an empty block takes no space.
			tvLeaveMsg.setVisibility(sb.length() == 0 ? View.GONE : View.VISIBLE);
			// 点内容进详情
			convertView.findViewById(R.id.ll_blog_content).setOnClickListener(new OnClickListener() {

				// A new listener is set on every bind, so a recycled row opens the post it
				// currently shows.
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyBlog.this, ClassBlogDetail.class);
					intent.putExtra("spaceId", d.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

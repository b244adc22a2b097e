/*
 * Shows one class-space blog post: its HTML note in a WebView header, a grid of image thumbnails
 * that open a zoomable pager, and the comments below, with a box for posting a new comment.
 * getJsonText fetches the post on a worker thread and hands the reply to a main-thread Handler,
 * which fills the shared imageBean and commentBean lists and attaches MyAdapter. postToNet sends a
 * comment and replaces commentBean with the comment list the server returns. onPause empties both
 * lists and the Volley cache, and onRestart calls getJsonText again to refill them.
 */
package com.example.space;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.bean.BlogCommentBean;
import com.example.bean.BlogContentImageBean;
import com.example.bean.BlogDetialJsonBean;
import com.example.global.Constant;
import com.example.view.DropHtml;
import com.example.view.MyGridView;
import com.google.gson.Gson;
import com.imooc.baseadapter.utils.BitmapCache;
import com.imooc.baseadapter.utils.SingleRequestQueue;
import com.imooc.baseadapter.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 班级博客的详单
 */
public class ClassBlogDetail extends Activity {
	private WebView wvNote;
	private ListView lvDetail;
	private TextView tvGone;
	private EditText etMsg;
	private Button btnPost;
	private View headerView;
	private MyGridView mGridView;
	private ImageView ivBack;
	/**
	 * User id read from the "UserId" preferences, or "0" when none is saved; it is sent with both
	 * the load and the post requests.
	 */
	private String uid;
	private NetworkImageView imageView;
	/**
	 * Stays null until the first successful load or post, so every caller outside the Handlers
	 * checks for null first.
	 */
	private MyAdapter adapter;
	
	//用来解析JSON用的
	private ObjectMapper om = new ObjectMapper();
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	
	/**
	 * Rows for MyAdapter. It is only changed on the main thread, by the Handlers and by onPause.
	 */
	private ArrayList<BlogCommentBean> commentBean;
	/**
	 * Rows for GridAdapter. The same list object is handed to ViewPagerAdapter, so clearing or
	 * refilling it affects the zoom pager too.
	 */
	private ArrayList<BlogContentImageBean> imageBean;
	private GridAdapter gridAdapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.class_blog_detail);
		//init
		SharedPreferences sp = getSharedPreferences("UserId", MODE_PRIVATE);
		uid = sp.getString("uid", "0");
		mQueue = SingleRequestQueue.getRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		imageBean = new ArrayList<BlogContentImageBean>();
		commentBean = new ArrayList<BlogCommentBean>();
		lvDetail = (ListView) findViewById(R.id.lv_blog_detail);
		//将头布局以view的形式添加到列表
		headerView = View.inflate(getApplicationContext(), R.layout.class_blog_detail_header, null);
		wvNote = (WebView) headerView.findViewById(R.id.tv_class_blog_detail_note);
		tvGone = (TextView) headerView.findViewById(R.id.tv_gone_font);
		// The header is added here, before any adapter is set, which is the order older ListView
		// versions require.
		lvDetail.addHeaderView(headerView);
		btnPost = (Button) findViewById(R.id.btn_post_msg);
		// Only the request starts here. Its Handler runs on the main looper, so it cannot run
		// before onCreate returns, by which time gridAdapter below exists.
		getJsonText();
		mGridView = (MyGridView)headerView.findViewById(R.id.gv_blog);
		gridAdapter = new GridAdapter();
		mGridView.setAdapter(gridAdapter );
		etMsg= (EditText) findViewById(R.id.et_blg_leave_msg);
		//自适应高调
		etMsg.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String contents = etMsg.getText().toString();

				int len = contents.length();

				int width = etMsg.getWidth();

				float px=etMsg.getTextSize();
				// Estimated characters per line is the field width divided by the text size,
				// rounded down: a 600px field with 40px text fits 15.
				double length=Math.floor(width/px);

				// The height is only raised here. Clearing the text, as the post button does, runs
				// this with len 0, so the height stays as it was.
				if(len>length){
					ViewGroup.LayoutParams lp = etMsg.getLayoutParams();

					int offset;

					// This is the number of lines rounded up: 31 characters at 15 per line need 3
					// lines.
					if(len%length==0)
						offset = (int)(len/length);
					else
						offset =(int)(len/length)+1;

					// Each line gets the text size plus 9px, so 3 lines of 40px text give 3*40 +
					// 3*9 = 147px.
					int need_h = (int)(offset * px)+offset*9;
					lp.height = need_h;
					etMsg.setLayoutParams(lp);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		ivBack = (ImageView) findViewById(R.id.shooll_GK);
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msg = etMsg.getText().toString();
				if(TextUtils.isEmpty(msg)){
					Toast.makeText(getApplicationContext(), "亲，先输点内容吧", Toast.LENGTH_SHORT).show();
				}else{
					postToNet(msg);
			}
		// The keyboard is hidden and the field cleared whether the text was empty or not, and
		// before the post's reply arrives. New comments reach the list later through postToNet's
		// Handler.
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例后关闭软键盘
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
		etMsg.setText(null);
		if (adapter != null) {
		adapter.notifyDataSetChanged();
		}
			}
		});
	}
	
					/**
					 * Sends the comment as a GET with db, uid, note and space_id. On code "200"
					 * the worker thread builds the comment list from data.data_comment, and the
					 * Handler swaps it into commentBean. Any other code shows the account toast,
					 * and an exception shows the lost-comment toast. A null reply sets what to 9,
					 * which has no branch, so nothing is shown.
					 */
					protected void postToNet(final String comment) {
						// 子线程只填这个列表，评论列表在主线程里替换
						final List<BlogCommentBean> comments = new ArrayList<BlogCommentBean>();
						final Handler handler=new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == 7) {
									commentBean.clear();
									commentBean.addAll(comments);
									Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
									tvGone.setVisibility(View.VISIBLE);
									// The first load may not have finished or may have failed, so
									// the adapter is created here if needed.
									if (adapter == null) {
										adapter = new MyAdapter();
										lvDetail.setAdapter(adapter);
									}
									adapter.notifyDataSetChanged();
								}else if (msg.what == 6) {
									Toast.makeText(getApplicationContext(), "帐号或密码错误",
											Toast.LENGTH_SHORT).show();
								} else if (msg.what == 10) {
									Toast.makeText(getApplicationContext(), "评论消失在二次元", Toast.LENGTH_SHORT).show();
								}
							}
						};
						new Thread() {
							public void run() {
								List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("db", Constant.db));

								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("note", comment));
								params.add(new BasicNameValuePair("space_id", getIntent().getStringExtra("spaceId")));
								String result = Tools.sendGet(Constant.postMsg, params);
								Message message = new Message();
								try {
									if (result != null) {
										// Jackson reads only the code. The same text is parsed
										// again with org.json below to walk the comment array.
										JsonNode jsonNode = om.readTree(result);
										String code = jsonNode.get("code").asText();
										if (code.equals("200")) {
											message.what = 7;
											message.obj = result;
											JSONObject object = new JSONObject(result);
											JSONArray jsonArray = object.getJSONObject("data").getJSONArray("data_comment");
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject obj= (JSONObject) jsonArray.opt(i);
												String id = obj.getString("comment_id");
												String user = obj.getString("comment_user");
												String portrait = obj.getString("comment_portrait");
												String date = obj.getString("comment_date");
												String note = obj.getString("comment_note");
												// Every comment field is read with getString, so one
												// missing field throws, and the Handler gets what 10
												// instead of any comments.
												comments.add(new BlogCommentBean(note, id, date, portrait, user));
											}
										}else{
											message.what=6;
										}
									} else{
										message.what=9;
									}
									
									// The message is sent only after the loop ends, so the Handler
									// never sees a half-filled comments list.
									handler.sendMessage(message);
								} catch (Exception e) {
									e.printStackTrace();
									message.what = 10;
									handler.sendMessage(message);
								}
							}

							
						}.start();
					}

					
	//拿到所有数据后才显示
	private void getJsonText() {
		
		// 在主线程创建一个Handler用来更新UI
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				// obj is null when the code was not "200" or reading the reply threw. In that case
				// the screen is left as it is.
				if (msg.obj == null) {
					return;
				}
				String result = msg.obj.toString();
				Gson gson = new Gson();
				// Gson maps the whole reply. data.note holds the HTML body, and data_image and
				// data_comment hold the lists.
				BlogDetialJsonBean json = gson.fromJson(result, BlogDetialJsonBean.class);
				BlogDetialJsonBean.Data data = json.data;
				wvNote.getSettings().setDefaultTextEncodingName("UTF-8");
				wvNote.loadDataWithBaseURL(null, data.note, "text/html", "UTF-8", null);
				ArrayList<BlogDetialJsonBean.Data.DataImage> dataImage = data.data_image;
				for (int j = 0; j < dataImage.size(); j++) {
					int imageId = dataImage.get(j).image_id;
					imageBean.add(new BlogContentImageBean(imageId, dataImage.get(j).image_url,dataImage.get(j).thumbnail));
					gridAdapter.notifyDataSetChanged();
				}
				// A pager adapter exists only after a thumbnail has been tapped. It reads
				// imageBean, so it must be told the list changed.
				PagerAdapter zoomAdapter = ((ViewPager) findViewById(R.id.detail_view)).getAdapter();
				if (zoomAdapter != null) {
					zoomAdapter.notifyDataSetChanged();
				}
				//班级留言部分
				ArrayList<BlogDetialJsonBean.Data.DataComment> dataComment = data.data_comment;
				for (int k = 0; k < dataComment.size(); k++) {
					String commentNote = dataComment.get(k).comment_note;
					String commentId = dataComment.get(k).comment_id;
					String commentDate = dataComment.get(k).comment_date;
					String commentPortrait = dataComment.get(k).comment_portrait;
					String commentUser = dataComment.get(k).comment_user;
					// Comments are appended rather than replaced. onPause clears the list first,
					// so a reload after onRestart does not show duplicates.
					commentBean.add(new BlogCommentBean(commentNote, commentId, 
							commentDate, commentPortrait, commentUser));
				}
				if (commentBean.size() != 0) {
					tvGone.setVisibility(View.VISIBLE);
				}
				
				// A new adapter is attached on each load, even when there are no comments.
				adapter = new MyAdapter();
				lvDetail.setAdapter(adapter);

			}
		};
		new Thread() {
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));

				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("space_id", getIntent().getStringExtra("spaceId")));
				String result = Tools.sendPost(Constant.spaceMsg, params);
				Message message = new Message();
				// what is 7 for every outcome here. Only a non-null obj tells the Handler the
				// request succeeded.
				message.what = 7;
				try {
					// 只有成功的回复才交给界面
					if (om.readTree(result).get("code").asText().equals("200")) {
						message.obj = result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
			
		
		}.start();
	}
	
    /**
     * Called when a thumbnail is tapped. Each tap builds a new ZoomTutorial and ViewPagerAdapter
     * over imageBean, jumps to the tapped position, then animates from the tapped view v into the
     * pager.
     */
    public void setViewPagerAndZoom(View v,int position) {
		ViewPager expandedView = (ViewPager) findViewById(R.id.detail_view);
	    View containerView = findViewById(R.id.container);
	    //初始化类
	    ZoomTutorial mZoomTutorial = new ZoomTutorial(containerView, expandedView);

	    //ViewPager
	    ViewPagerAdapter pagerAdapter= new ViewPagerAdapter(this, imageBean, mZoomTutorial,imageLoader);
	    expandedView.setAdapter(pagerAdapter);
	    expandedView.setCurrentItem(position);
	    
	    mZoomTutorial.zoomImageFromThumb(v);
	
    }
    
   @Override
   protected void onRestart() {
	   super.onRestart();
	   // onPause 清空了图片和评论，回来时重新加载
	   getJsonText();
   }

   @Override
   protected void onPause() {
	   super.onPause();
	   // Cancels Volley requests tagged with this activity and drops the cached images. Then both
	   // lists are emptied, and all three adapters are notified so no view reads a removed item.
	   mQueue.cancelAll(this);
	   mQueue.getCache().clear();
	   imageBean.clear();
	   commentBean.clear();
	   gridAdapter.notifyDataSetChanged();
	   if (adapter != null) {
		   adapter.notifyDataSetChanged();
	   }
	   PagerAdapter zoomAdapter = ((ViewPager) findViewById(R.id.detail_view)).getAdapter();
	   if (zoomAdapter != null) {
		   zoomAdapter.notifyDataSetChanged();
	   }
   }


	/**
	 * Inflates a fresh row on every call without reusing convertView. It loads the portrait URL
	 * through the shared imageLoader and passes the note text through DropHtml.drop.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentBean.size();
		}

		@Override
		public Object getItem(int position) {
			return commentBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(), R.layout.class_blog_detail_item, null);
			NetworkImageView img = (NetworkImageView) view.findViewById(R.id.iv_class_blog_detail_img);
			img.setImageUrl(commentBean.get(position).comment_portrait, imageLoader);
			
			TextView tvUser = (TextView) view.findViewById(R.id.tv_class_blog_detail_commit_user);
			tvUser.setText(commentBean.get(position).comment_user);
			
			TextView tvDate = (TextView) view.findViewById(R.id.tv_class_blog_detail_commit_date);
			tvDate.setText(commentBean.get(position).comment_date);
			
			TextView tvNote = (TextView) view.findViewById(R.id.tv_class_blog_detail_commit_note);
			tvNote.setText(DropHtml.drop(commentBean.get(position).comment_note));
			return view;
		}

	}
	
	class GridAdapter extends BaseAdapter{
		private int selectPic = -1;
		public void setNotifyDataChange(int id) {
			selectPic = id;
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return imageBean.size();
		}
		
		@Override
		public Object getItem(int position) {
			return imageBean.get(position).image;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New cells are square, a fifth of the display width plus 3px: a 720px display gives
			// 147px. Recycled cells keep the size they were given.
			if (convertView == null) {
				// imageView is the activity field and is reassigned on every call, so it only
				// refers to the most recently bound cell.
				imageView = new NetworkImageView(ClassBlogDetail.this);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width= wm.getDefaultDisplay().getWidth()/5+3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(width,width));

				imageView.setAdjustViewBounds(false);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (NetworkImageView) convertView;
			}
			// Binds the thumbnail URL. The full image URL is left to ViewPagerAdapter.
			imageView.setImageUrl(imageBean.get(position).mThumbnail, imageLoader);
		
			
			// The listener is replaced on each bind so that a recycled cell reports its current
			// position.
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setViewPagerAndZoom(v, position);
				}
			});
			return imageView;
		}
		
	}
}

/*
 * Lists class broadcast audio tracks fetched from the server and plays them with a single
 * MediaPlayer. getJsonText fetches on a worker thread; then, on the main thread, it fills data,
 * records trackCount, sets the adapter and attaches the row click listener. Row taps, previous,
 * next and the play button all share index, url, ifplay and iffirst. Each load path resets the
 * player, sets a source and calls prepareAsync; onPrepared then starts playback and a Timer that
 * copies the position into the seek bar. Lifecycle methods pause and resume the player, and
 * onDestroy releases it.
 */
package com.example.transceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 *   班级广播台
 */
public class Class_Transceiver extends Activity implements OnClickListener{

	private ImageView shooll_GK;
	/**
	 * Holds the url of the last row read in getJsonText, then of the tapped row. The play button
	 * treats a non-null value as a sign the list has loaded, and replaces it with the url at
	 * index.
	 */
	private String url;
	private String filesize;
	private String titleStr;
	private String dateStr;
	/**
	 * ifplay is true while playback is meant to be running; the play button toggles it. iffirst is
	 * true once a data source has been loaded (by a tap, next, previous or the play button).
	 */
	private boolean ifplay=false;
	private boolean iffirst=false;
	/**
	 * MySeekbar sets this while the user holds the thumb, so the timer tasks skip writing progress
	 * and do not fight the drag.
	 */
	private boolean isChanging=false;
	/**
	 * Row of data that is currently selected or playing; previous, next, row taps and the play
	 * button all read and change it.
	 */
	private int index=0;
	
	private ImageButton btnnext,btnup;
	private ImageButton btnPlayer;

	private SeekBar seekBar;// 进度条

	private Timer mTimer;
	private TimerTask mTimerTask;

	private ListView mListView;

	private Shool_TransceiverPer shoolper;
	private ArrayList<Shool_TransceiverPer> data;
	
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	
	/**
	 * Message codes passed from the worker thread in getJsonText to its handler.
	 */
	private final int GetNetData = 7;
	private final int ContentOrPassWordError = 6;
	private final int NetWorkError = 9;
	private final int ExceptionError = 10;
	private String code;
	
	private MediaPlayer player;
	private  Shool_TransceiverAdapter shool_TransceiverAdapter;
	/**
	 * trackCount holds the track count. It is set only after the list loads and stays 0 until then.
	 */
	private int trackCount;
	/**
	 * Url picked by the next button; musicUp uses its own local variable of the same name.
	 */
	private String next;
	private ObjectMapper om = new ObjectMapper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_transceiver);
		data = new ArrayList<Shool_TransceiverPer>();
		// init must run first, because back, musicUp and musicNext attach listeners to the views
		// it finds.
		init();
		getJsonText();//获取网络数据
		back();// 点击返回关闭当前页面
		musicUp();
		musicNext();

	}
	
	/**
	 * 按返回键返回上一级
	 */
	private void back() {
		shooll_GK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 点击上一首时
	 */
	private void musicUp(){
		btnup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String next;
			    // Index 0 is also the state before the list loads, so in that case previous only
			    // shows the toast and never touches the null adapter.
			    if (index==0) {
			    	Toast.makeText(Class_Transceiver.this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
				}else {
					index--;
					shool_TransceiverAdapter.setSelectItem(index);//点击到哪一项
					shool_TransceiverAdapter.notifyDataSetInvalidated();
					next = data.get(index).getURLStr();
					if (player != null) {
						btnPlayer.setBackgroundResource(R.drawable.music_pause);//图片为暂停图片
						// reset returns the player to the idle state, which setDataSource
						// requires; it also drops any track still playing or preparing.
						player.reset();
						try {
							player.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Unlike the other load paths, start runs here before setMax
									// and the timer, so the seek bar's max is set a moment after
									// playback begins.
									player.start();
									seekBar.setMax(player.getDuration());
									if (mTimer != null) {
										mTimer.cancel();
									}
									mTimer = new Timer();
									mTimerTask = new TimerTask() {
										@Override
										public void run() {
											if (isChanging == true) {
												return;
											}
											seekBar.setProgress(player
													.getCurrentPosition());
										}
									};
									// The task runs every 10 ms and pushes the position to the
									// seek bar. Each prepare starts a new Timer in place of the
									// old one.
									mTimer.schedule(mTimerTask, 0, 10);
								}
							});
							player.setDataSource(next);
							// prepareAsync returns at once, and onPrepared above runs when the
							// stream is ready. A bad url reaches the catches below and leaves the
							// player reset.
							player.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					ifplay=true;
					iffirst=true;
				}
			}
		});
	}
	/**
	 * 点击下一首时
	 */
	@SuppressLint("ShowToast")
	private void musicNext(){
		btnnext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// A null adapter means the list has not loaded yet, so next does nothing.
					if (shool_TransceiverAdapter == null) {
						return;
					}
					// Wraps around: on the last track, for example index 2 with trackCount 3, index goes
					// to 3 and is set back to 0.
					index++;
					if (index<trackCount) {
						next = data.get(index).getURLStr();
					}else {
						index=0;
						if (data.size()>1) {
							next = data.get(index).getURLStr();
						}
					}
					shool_TransceiverAdapter.setSelectItem(index);//点击到哪一项
					shool_TransceiverAdapter.notifyDataSetInvalidated();
					if (player != null) {
						btnPlayer.setBackgroundResource(R.drawable.music_pause);//图片为暂停图片
						player.reset();
						try {
							player.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									seekBar.setMax(player.getDuration());
									if (mTimer != null) {
										mTimer.cancel();
									}
									mTimer = new Timer();
									mTimerTask = new TimerTask() {
										@Override
										public void run() {
											if (isChanging == true) {
												return;
											}
											seekBar.setProgress(player
													.getCurrentPosition());
										}
									};
									mTimer.schedule(mTimerTask, 0, 10);
									player.start();
								}
							});
							if (data.size() > 1) {
								player.setDataSource(next);
								player.prepareAsync();
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				ifplay=true;
				iffirst=true;
			}
		});
	}
	
	/**
	 * 初始化
	 * 
	 */
	private void init() {
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		btnnext=(ImageButton)findViewById(R.id.imageButton_next);
		btnup=(ImageButton)findViewById(R.id.imageButton_up);//上一首
		seekBar = (SeekBar) findViewById(R.id.seekbarid);
		btnPlayer = (ImageButton) findViewById(R.id.btn_player);//播放/暂停
		mListView=(ListView) findViewById(R.id.listView_classid);
		
		// The activity's own onClick handles only the play button.
		btnPlayer.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new MySeekbar());
		// Created once here and reused: every load path resets it rather than making a new one,
		// and onDestroy releases it.
		player = new MediaPlayer();//MediaPlayer音乐服务
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Before the list loads, url is null, so a press while stopped does nothing.
		case R.id.btn_player:
			// The first press prepares the row at index asynchronously, and start is called again
			// in onPrepared.
			if (player != null && url != null && ifplay==false) {
				btnPlayer.setBackgroundResource(R.drawable.music_pause);
					if (iffirst==false) {
						player.reset();
						try {
							player.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									seekBar.setMax(player.getDuration());
									if (mTimer != null) {
										mTimer.cancel();
									}
									mTimer = new Timer();
									mTimerTask = new TimerTask() {
										@Override
										public void run() {
											if (isChanging == true) {
												return;
											}
											seekBar.setProgress(player.getCurrentPosition());
										}
									};
									mTimer.schedule(mTimerTask, 0, 10);
									player.start();
								}
							});
							// url is non-null here because of the outer check. It is reassigned
							// from data at index, so the first press plays the selected row, or
							// row 0 if nothing has changed index.
							if (url!=null) {
								url = data.get(index).getURLStr();
								shool_TransceiverAdapter.setSelectItem(index);
								shool_TransceiverAdapter.notifyDataSetInvalidated();
								player.setDataSource(url);// 把指定URL的音频播放
								player.prepareAsync();
							}
							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Marks the source as loaded, so later presses resume with start instead
						// of reloading.
						iffirst=true;		
					} else {
						// Resumes a loaded track; on the first press onPrepared starts it.
						player.start();
					}
					ifplay=true;
			}else if (ifplay==true) {
				btnPlayer.setBackgroundResource(R.drawable.musci_player);
				player.pause();
				ifplay=false;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so its task cannot call getCurrentPosition on the released
		// player.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (player != null) {
			if (player.isPlaying() == true) {
				player.stop();
			}
			// release frees the native player, which must not be used afterwards.
			player.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// ifplay is left unchanged here, which lets onResume restart a track that was playing.
		if (player != null && player.isPlaying() == true) {
			player.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resumes only a track that was playing; before any track is loaded the player is idle.
		if (player != null && ifplay && !player.isPlaying()) {
			player.start();
		}
		super.onResume();
	}
	
	@SuppressLint("HandlerLeak")
	private void getJsonText(){
		final Handler handler = new Handler(){		
			private JSONObject jsonObject2;
			public void handleMessage(Message msg) {
				// Runs on the main thread, so data, the adapter and the list listener are only
				// touched there.
				if (msg.what==GetNetData) {
					String result=msg.obj.toString();
					try {
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("data");
						// Each element needs date, title, file_size and url keys. A missing key
						// throws JSONException and skips the adapter and listener below.
						for (int i = 0; i < jsonArray.length(); i++) {		
									jsonObject2=(JSONObject) jsonArray.opt(i);
									dateStr=(String) jsonObject2.get("date");
									titleStr=(String) jsonObject2.get("title");
									filesize=(String) jsonObject2.get("file_size");
									url=jsonObject2.get("url").toString();
									shoolper=new Shool_TransceiverPer();
									shoolper.setTime(dateStr);
									shoolper.setTitleStr(titleStr);
									shoolper.setFileSize(filesize);
									shoolper.setURLStr(url);
									data.add(shoolper);
								}
						// 曲目总数，供下一首判断
						trackCount = data.size();
						shool_TransceiverAdapter=new Shool_TransceiverAdapter(Class_Transceiver.this, data);
						mListView.setAdapter(shool_TransceiverAdapter);
						// The listener is attached only after the adapter exists, so a tap always
						// finds the adapter set.
						mListView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								try{
									// Reads the url straight from jsonArray; the position matches
									// because data was built in array order.
									JSONObject jsonObject=(JSONObject) jsonArray.opt(position);
									index=position;
									shool_TransceiverAdapter.setSelectItem(position);
									shool_TransceiverAdapter.notifyDataSetInvalidated();
									url=jsonObject.get("url").toString();
									}catch (JSONException e) {
										e.printStackTrace();
									}
							if (player != null) {
								btnPlayer.setBackgroundResource(R.drawable.music_pause);
								player.reset();
								try {
									player.setOnPreparedListener(new OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											seekBar.setMax(player.getDuration());
											if (mTimer != null) {
												mTimer.cancel();
											}
											mTimer = new Timer();
											mTimerTask = new TimerTask() {
												@Override
												public void run() {
													if (isChanging == true) {
														return;
													}
													seekBar.setProgress(player.getCurrentPosition());
												}
											};
											mTimer.schedule(mTimerTask, 0, 10);
											player.start();// 开始播放歌曲
										}
									});
									player.setDataSource(url);
									player.prepareAsync();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Marks the tapped track as loaded and playing, the same bookkeeping
							// the play button does.
							ifplay=true;
							iffirst=true;
							}
						});
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else if (msg.what==ContentOrPassWordError) {
					Toast.makeText(Class_Transceiver.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();			
				}else if (msg.what==ExceptionError) {
					Toast.makeText(Class_Transceiver.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();	
				}
				}
		};
		new Thread(){
			public void run() {
				SharedPreferences  shared=getSharedPreferences("UserId", MODE_PRIVATE);
				// Sends the saved uid, or "0" if none, together with the db constant.
				String uid=	shared.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));			
				String result = Tools.sendGet(Constant.radioClass,params);
				Message message = new Message();
				try {
					if (result!=null) {
						// A body without a code field makes get return null, so asText throws and
						// the catch posts ExceptionError.
						JsonNode jsonNode = om.readTree(result);
						code = jsonNode.get("code").asText();
						if (code.equals("200")) {
							message.what = GetNetData;
							message.obj = result;
						} else {
							message.what = ContentOrPassWordError;
						}
					}else {
						message.what = NetWorkError;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = ExceptionError;
					handler.sendMessage(message);
				}
			}
	}.start();
	}
	
	/**
	 * Works with the timer tasks: while isChanging is true they stop writing progress, and on
	 * release the player seeks to the chosen point.
	 */
	class MySeekbar implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		// 按着进度条时
		public void onStartTrackingTouch(SeekBar seekBar) {
			isChanging = true;
		}
		@Override
		// 停止拖动进度条时
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in milliseconds because max was set from getDuration. For example,
			// dragging to the middle of a 180000 ms track seeks to 90000.
			player.seekTo(seekBar.getProgress());
			isChanging = false;
		}
	}
}

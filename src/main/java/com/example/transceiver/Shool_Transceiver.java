/*
 * Plays a list of radio tracks fetched from a server through one MediaPlayer, with play/pause,
 * previous and next buttons, list taps and a SeekBar. getJsonText fetches from Constant.radio on a
 * worker thread; its handler builds Shool_TransceiverPer rows, installs the adapter and the list's
 * click listener. Every way of switching tracks resets the player, sets a source and calls
 * prepareAsync; the prepared callback sets the SeekBar maximum to the duration and replaces the
 * Timer that copies the playback position into the SeekBar. index, ifplay, iffirst, url and
 * trackCount are shared by all these handlers. The lifecycle methods pause, resume and release the
 * same player.
 */
package com.example.transceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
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

public class Shool_Transceiver extends Activity implements View.OnClickListener {
	private MediaPlayer player;
	/**
	 * True after any play or track switch, false after the play button pauses.
	 */
	private boolean ifplay = false;
	/**
	 * True once a source has been loaded; onClick uses it to choose between loading and resuming.
	 */
	private boolean iffirst = false;
	private ImageButton btnPlayer, btnnext, btnup;
	private ListView mListView;
	private ArrayList<Shool_TransceiverPer> data;
	private Shool_TransceiverPer shoolper;
	private ImageView shooll_GK;
	/**
	 * Holds the last row's url after a response and the tapped row's after a list tap; onClick
	 * only tests it for null before replacing it.
	 */
	private String url;// 网络音乐路径
	private SeekBar seekBar;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Written on the UI thread by MySeekbar and read on the Timer thread to skip position updates.
	 */
	private boolean isChanging = false;
	// 用来记录当前选中条目
	private int index;
	/**
	 * Null until the first successful response; the next button returns early while it is null.
	 */
	private Shool_TransceiverAdapter shool_TransceiverAdapter;
	// 用来记录歌曲个数
	private int trackCount;
	/**
	 * Url chosen by the next button; kept from the previous press when the guards below skip
	 * reassigning it.
	 */
	private String next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题方法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shool_transceiver);
		// Finds the views and creates the player; must run before back, musicNext and musicUp,
		// which attach listeners to those views.
		init();
		data = new ArrayList<Shool_TransceiverPer>();
		getJsonText();
		back();
		musicNext();
		musicUp();
		yanse();
	}

	private void yanse() {

	}

	// 上一首通过 index的减减 来设计
	private void musicUp() {
		btnup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike next, previous does not wrap around from the first row.
				if (index == 0) {
					Toast.makeText(Shool_Transceiver.this, "当前已经是第一首歌曲了", Toast.LENGTH_SHORT).show();
				} else {
					index--;
					// Invalidating the adapter redraws the list so the highlight moves to the new
					// index.
					shool_TransceiverAdapter.setSelectItem(index);
					shool_TransceiverAdapter.notifyDataSetInvalidated();
					// This local shadows the next field, so the next button's stored url is
					// untouched.
					String next = data.get(index).getURLStr();
					if (player != null) {
						btnPlayer.setBackgroundResource(R.drawable.music_pause);
						// reset returns the player to the idle state, the only state in which
						// setDataSource is allowed after earlier playback.
						player.reset();
						try {
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// This path starts playback before setting the SeekBar
									// maximum; the other paths start after scheduling the timer.
									player.start();
									seekBar.setMax(player.getDuration());
									// Each prepare starts a new Timer in place of the old one,
									// which keeps the SeekBar updated every 10 ms.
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
									// No delay and a 10 ms period; each run reads the player's
									// position from the Timer thread.
									mTimer.schedule(mTimerTask, 0, 10);
								}
							});
							player.setDataSource(next);
							player.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					ifplay = true;
					// Marks playback as running so the next play-button press pauses instead of
					// reloading.
					iffirst = true;
				}
			}
		});

	}

	public void onPrepared(MediaPlayer arg0) {
		arg0.start();// 被装载的资源 会在这里进行一个回调方法
		Log.e("mediaPlayer", "onPrepared");
	}

	// 下一首
	@SuppressLint("ShowToast")
	private void musicNext() {
		btnnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the list loads there is no adapter and trackCount is 0, so the press is
				// ignored.
				if (shool_TransceiverAdapter == null) {
					return;
				}
				index++;
				if (index < trackCount) {
					next = data.get(index).getURLStr();

				} else {
					// With trackCount 3: index 2 goes to 3, fails 3 < 3, and becomes 0.
					index = 0;
					if( data.size()>1){
						next = data.get(index).getURLStr();
					}
				}

				shool_TransceiverAdapter.setSelectItem(index);
				shool_TransceiverAdapter.notifyDataSetInvalidated();
				if (player != null) {
					btnPlayer.setBackgroundResource(R.drawable.music_pause);
					player.reset();
					try {
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
						// Loading is skipped when data has one row, matching the guard above where
						// next is left unchanged.
						if( data.size()>1){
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
				ifplay = true;
				iffirst = true;
			}
		});
	}

	private void back() {
		// 点击返回键 回到校园广播台页面页面
		shooll_GK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shool_Transceiver.this.finish();
			}
		});
	}

	private void init() {
		shooll_GK = (ImageView) findViewById(R.id.shooll_GK);
		btnnext = (ImageButton) findViewById(R.id.imageButton_next);
		btnup = (ImageButton) findViewById(R.id.imageButton_up);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		btnPlayer = (ImageButton) findViewById(R.id.btn_player);
		mListView = (ListView) findViewById(R.id.listView_ST);
		// The activity itself handles the play button through onClick below.
		btnPlayer.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new MySeekbar());
		player = new MediaPlayer();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_player:
			// ifplay is the play/pause state. A press before any track is loaded loads url; later
			// presses only resume.
			if (player != null && url != null && ifplay != true) {
				btnPlayer.setBackgroundResource(R.drawable.music_pause);
				if (iffirst == false) {
					// 第一次点击播放时才加载当前音乐路径
					player.reset();
					try {
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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
						// url is non-null only after rows arrived; it is replaced by the row at
						// index, 0 unless a row or button changed it.
						if (url != null) {
							url = data.get(index).getURLStr();
							shool_TransceiverAdapter.setSelectItem(index);
							shool_TransceiverAdapter.notifyDataSetInvalidated();
							player.setDataSource(url);
							player.prepareAsync();// 异步准备
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					iffirst = true;
				} else {
					// Resumes a loaded clip; on the first press the prepared listener starts it.
					player.start();
				}
				ifplay = true;
			} else if (ifplay == true) {

				// Restores the play icon while paused.
				btnPlayer.setBackgroundResource(R.drawable.musci_player);
				player.pause();
				ifplay = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the SeekBar task first so it no longer reads the player once released.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (player != null) {
			// Pauses only a playing player, so an idle or prepared player is left as is.
			if (player.isPlaying()) {
				player.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (player != null) {
			// Resumes only a track that was playing; before any track is loaded the player is idle.
			if (ifplay && !player.isPlaying()) {
				player.start();
			}

		}

		super.onResume();
	}
	/**
	 * Used only on the worker thread to read the response's "code" field.
	 */
	private ObjectMapper om=new ObjectMapper();
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private String titleStr;
	private String dateStr;
	private String filesize;
	private String code;
	@SuppressLint("HandlerLeak")
	private void getJsonText(){
		final Handler handler=new Handler(){
			private JSONObject jsonObject2;

			public void handleMessage(android.os.Message msg) {
				if(msg.what==7){
					String result=msg.obj.toString();
					try {
						jsonObject=new JSONObject(result);
						jsonArray=jsonObject.getJSONArray("data");
						// trackCount must match data.size() for next's wraparound; each response appends
						// rows to data, but trackCount is replaced with the new count.
						trackCount=jsonArray.length();
						for(int i=0;i<trackCount;i++){
							jsonObject2=(JSONObject) jsonArray.opt(i);
							// Each of date, title and file_size must be a JSON string, since get's
							// result is cast to String.
							dateStr=(String) jsonObject2.get("date");
							titleStr=(String) jsonObject2.get("title");
							filesize=(String) jsonObject2.get("file_size");
							// After the loop url holds the last entry's url, which is enough to
							// unlock the play button.
							url = jsonObject2.get("url").toString();
							shoolper = new Shool_TransceiverPer();
							
							shoolper.setTime(dateStr);
							shoolper.setTitleStr(titleStr);
							shoolper.setFileSize(filesize);
							shoolper.setURLStr(url);
							data.add(shoolper);	
						}
						// The adapter and the tap listener are installed only here, so taps do
						// nothing before a successful response.
						shool_TransceiverAdapter=new Shool_TransceiverAdapter(Shool_Transceiver.this, data);
						mListView.setAdapter(shool_TransceiverAdapter);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

								shool_TransceiverAdapter.setSelectItem(arg2);
								index = arg2;
								shool_TransceiverAdapter.notifyDataSetInvalidated();

								try {
									// The tap reads its url from jsonArray by position, while next
									// and previous read from data; both line up because rows are
									// appended in array order.
									JSONObject jsonObject2 = (JSONObject) jsonArray.opt(arg2);
									url = jsonObject2.get("url").toString();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								if (player != null) {
									btnPlayer.setBackgroundResource(R.drawable.music_pause);
									player.reset();
									try {

										player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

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
								// Both flags set, so the play button next pauses and later presses
								// resume rather than reload.
								ifplay = true;
								iffirst = true;
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(msg.what==6){
					Toast.makeText(Shool_Transceiver.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
				}else if(msg.what==10){
					Toast.makeText(Shool_Transceiver.this, "忘了联网了吧", Toast.LENGTH_SHORT).show();
				}
			}
		};	
		new Thread(){
			public void run(){
				SharedPreferences p=getSharedPreferences("UserId", MODE_PRIVATE);
				String uid =p.getString("uid", "0");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("db", Constant.db));
				// Same request flow as the campus TV screen, but against Constant.radio.
				String result = Tools.sendGet(Constant.radio,params);
				Message message = new Message();
				try {
					if (result != null) {
						// 转成JSONnode对象
						JsonNode jsonNode = om.readTree(result);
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
					// Codes 7, 6 and 10 each have a branch in handleMessage; 9 has none.
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 10;
					handler.sendMessage(message);
				}
				
				
			}
		}.start();
		
		
	}

	// 拖动SeekBar进行一个拦截
	class MySeekbar implements SeekBar.OnSeekBarChangeListener {
		// 当发生改变
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		// 开始拖动
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the Timer task from overwriting the thumb while the user drags it.
			isChanging = true;

		}

		// 停止拖动调用
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in milliseconds because the maximum was set to the track duration;
			// periodic updates resume afterwards.
			player.seekTo(seekBar.getProgress());
			isChanging = false;
		}

	}
}

/*
 * Lets the user pick an image and post it to the server as a photo of the album whose id sits in
 * preferences. Picking goes through Show.pickImage, and the result returns in onActivityResult,
 * where Show.readPicked fills the preview and returns the string kept in image. The upload button
 * refuses to start until that string exists. upload posts on a worker thread and turns the reply
 * into a message code. The main-thread handler shows the outcome and, on success, broadcasts a
 * refresh action and closes the screen.
 */
package com.example.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.global.Constant;
import com.imooc.baseadapter.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import zalvoza.zonuo.R;

/**
 * 上传照片到相册：相册id由ClassAlbumMSG存在USER_NOTE的"image"里，成功后通知照片列表刷新
 */
public class AlbumMsgSendToNet extends Activity {
	private ImageView ivImage;
	//选中图片的base64
	private String image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_msg_send_to_net);
		ivImage = (ImageView) findViewById(R.id.iv_album_image);
		findViewById(R.id.shooll_GK).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_album_pick).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Show.pickImage(AlbumMsgSendToNet.this);
			}
		});
		findViewById(R.id.btn_album_upload).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// image stays null until a pick returns a non-null string, so before that the
				// button only warns.
				if (image == null) {
					Toast.makeText(AlbumMsgSendToNet.this, "请先选择图片", Toast.LENGTH_SHORT).show();
				} else {
					upload();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for this screen's pick request that carry a content Uri are
		// read; a cancelled pick leaves any earlier choice in place.
		if (requestCode == Show.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String picked = Show.readPicked(this, data.getData(), ivImage);
			// A failed read keeps the previously chosen image rather than clearing it.
			if (picked != null) {
				image = picked;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void upload() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 7 means the server answered code "200"; 6 (any other code) and 10 (reply could
				// not be parsed) both show the failure toast and keep the screen open.
				if (msg.what == 7) {
					Toast.makeText(AlbumMsgSendToNet.this, "上传成功", Toast.LENGTH_SHORT).show();
					// 通知ClassAlbumMSG刷新
					sendBroadcast(new Intent("action.refreshImage"));
					finish();
				} else {
					Toast.makeText(AlbumMsgSendToNet.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Missing preferences fall back to uid "0" and an empty photo_id, and the request
				// is still sent.
				String uid = getSharedPreferences("UserId", MODE_PRIVATE).getString("uid", "0");
				String photoId = getSharedPreferences("USER_NOTE", MODE_PRIVATE).getString("image", "");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("db", Constant.db));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("photo_id", photoId));
				params.add(new BasicNameValuePair("image", image));
				String result = Tools.sendPost(Constant.uploadImage, params);
				Message message = new Message();
				try {
					// Any parse failure, including a reply that is not JSON, lands in the catch
					// and becomes 10.
					message.what = "200".equals(new JSONObject(result).optString("code")) ? 7 : 6;
				} catch (Exception e) {
					message.what = 10;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}

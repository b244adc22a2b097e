/*
 * Welcome screen that plays a scale and fade animation on the root layout and then routes the
 * user. The guide opens first if it has not been shown. Otherwise, saved credentials lead to
 * IndexActivity and missing ones lead to the login screen. The splash then finishes so it is not
 * left behind in the back stack.
 */
package com.example.jhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.imooc.baseadapter.utils.PrefUtils;

import org.codehaus.jackson.map.ObjectMapper;

import zalvoza.zonuo.R;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity {
	// 当前的activity对应的布局文件中的根视图对象，用于播放动画
	private RelativeLayout rlRoot;
	private String username; // 用户名
	private String password; // 密码
	private ObjectMapper om =new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_acitivity);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		initAnim();
	}

	private void initAnim() {
		// false lets each child keep its own interpolator. The set ends after its longest child,
		// the 2000 ms fade, and that end triggers the jump.
		AnimationSet animationSet = new AnimationSet(false);

		// 缩放
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(1000);
		// 保持动画状态
		scaleAnimation.setFillAfter(true);

		// 渐变
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);

		// 组合
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);

		// 监听动画播放过程
		animationSet.setAnimationListener(new AnimationListener() {

			// 动画开始
			@Override
			public void onAnimationStart(Animation animation) {

			}

			// 动画播放结束
			@Override
			public void onAnimationEnd(Animation animation) {
				jumpToNextPage();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		rlRoot.startAnimation(animationSet);
	}

	// 跳转到下一个页面
	private void jumpToNextPage() {
		
		// MainActivity writes these on a successful login and clears them when the back key is
		// pressed there.
		SharedPreferences myshare = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		username=myshare.getString("username", "");
		password=myshare.getString("password", "");
		
		boolean isGuideShow = PrefUtils.getBoolean(this,
				"is_guide_show", false);

		Intent intent = new Intent();
		// The guide takes priority even when credentials are saved. Once the guide flag is true,
		// both username and password must be non-empty to skip login.
		if (!isGuideShow) {
			// 进入新手引导
			intent.setClass(this, GuideActivity.class);
		}else if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
			//进入首页
			intent.setClass(this, IndexActivity.class);
		}else {
			
				//用户名或密码为空则进入登录页
				intent.setClass(this, MainActivity.class);
			
		}
		// Calling finish right after starting the next screen keeps this splash off the back
		// stack.
		startActivity(intent);
		// 终止当前页面
		finish();
	}
}

/*
 * Hosts the app's bottom tab bar, where four radio buttons each switch R.id.fragmentRoot to one of
 * four fragments. Each fragment is added once under a tag and afterwards only shown or hidden, so
 * each page keeps its state while others are displayed. init looks up fragments by tag first,
 * which reattaches instances the framework restored after recreation instead of adding duplicates.
 * The back key uses a shared flag and a two-second timer, so only a second press in that window
 * leaves the app.
 */
package com.example.jhf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import zalvoza.zonuo.R;

public class IndexActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	private RadioButton ra_home;
	private RadioButton ra_class;
	private RadioButton ra_shcool;
	private RadioButton ra_person;
	private OneFragment oneFragment;
	private TwoFragment twoFragment;
	private ThreeFragment threeFragment;
	private FourFragment fourFragment;
	private FragmentManager fm;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		setContentView(R.layout.bottom_menu);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		context = this;
		ra_home = (RadioButton) findViewById(R.id.homepages);
		ra_home.setOnClickListener(this);
		ra_class = (RadioButton) findViewById(R.id.bjkj);
		ra_class.setOnClickListener(this);
		ra_shcool = (RadioButton) findViewById(R.id.xydt);
		ra_shcool.setOnClickListener(this);
		ra_person = (RadioButton) findViewById(R.id.grzx);
		ra_person.setOnClickListener(this);
		// 重建后接回已恢复的页面
		fm = getSupportFragmentManager();
		// These are null on a fresh start, so showFragment creates them on first use.
		oneFragment = (OneFragment) fm.findFragmentByTag("home");
		twoFragment = (TwoFragment) fm.findFragmentByTag("class");
		threeFragment = (ThreeFragment) fm.findFragmentByTag("station");
		fourFragment = (FourFragment) fm.findFragmentByTag("centre");
		// Opens on the home page.
		showFragment(1);
	}

	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.fragmentRoot, oneFragment, "home");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		transaction.commit();
	}

	/**
	 * Index 1 to 4 selects home, class, station or centre; any other index only hides all pages.
	 */
	public void showFragment(int index) {
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Hiding every existing page first leaves only the chosen one visible after commit.
		hideFragments(ft);
		switch (index) {
		case 1:
			if (oneFragment != null) {
				ft.show(oneFragment);
			} else {
				oneFragment = new OneFragment();

				// The tag must match the one init searches for, or a restored copy would be missed
				// and a second one added.
				ft.add(R.id.fragmentRoot, oneFragment, "home");

			}
			break;
		case 2:
			if (twoFragment != null) {
				ft.show(twoFragment);
			} else {
				twoFragment = new TwoFragment();

				ft.add(R.id.fragmentRoot, twoFragment, "class");

			}
			break;
		case 3:
			if (threeFragment != null) {
				ft.show(threeFragment);
			} else {
				threeFragment = new ThreeFragment();
				ft.add(R.id.fragmentRoot, threeFragment, "station");
			}
			break;
		case 4:
			if (fourFragment != null) {
				ft.show(fourFragment);
			} else {
				fourFragment = new FourFragment();
				ft.add(R.id.fragmentRoot, fourFragment, "centre");
			}
			break;
		}
		ft.commit();
	}

	/**
	 * Only hides fragments already created; null slots are skipped.
	 */
	public void hideFragments(FragmentTransaction ft) {
		if (oneFragment != null)
			ft.hide(oneFragment);
		if (twoFragment != null)
			ft.hide(twoFragment);
		if (threeFragment != null)
			ft.hide(threeFragment);
		if (fourFragment != null)
			ft.hide(fourFragment);
	}

	/**
	 * Static, so the flag is shared by all instances and outlives this one.
	 */
	private static Boolean isExit = false;

	// 点击两次退出app
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		// Returns false for every key, back included, without calling the superclass.
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms the flag and shows a hint; a second press within 2000 ms takes the
		// else branch.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			// The task runs on the Timer's own thread and clears the flag when the window expires.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Above API level 7 the app sends the user to the home screen and then ends the
			// process; on older releases it asks ActivityManager to restart the package.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
				finish();
			} else {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}

		}
	}

	/**
	 * Each tab clears the other three buttons by hand before switching, and maps to the same index
	 * showFragment uses.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.homepages:
			ra_class.setChecked(false);
			ra_shcool.setChecked(false);
			ra_person.setChecked(false);
			showFragment(1);
			break;
		case R.id.bjkj:
			ra_home.setChecked(false);
			ra_shcool.setChecked(false);
			ra_person.setChecked(false);
			showFragment(2);
			break;
		case R.id.xydt:
			ra_home.setChecked(false);
			ra_class.setChecked(false);
			ra_person.setChecked(false);
			showFragment(3);
			break;
		case R.id.grzx:
			ra_home.setChecked(false);
			ra_shcool.setChecked(false);
			ra_class.setChecked(false);
			showFragment(4);
			break;
		}
	}
}

/*
 * Builds the personal centre tab. The top shows the saved user name and portrait, and a three-row
 * menu opens Personal, Notice or Setting for the tapped row. The header reads the user preferences
 * only when the view is created, so later changes appear only after the view is rebuilt.
 */
package com.example.jhf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.centre.Personal;
import com.example.centre.Setting;
import com.example.notice.Notice;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalvoza.zonuo.R;

/**
 * 个人中心的fragment
 */
public class FourFragment extends Fragment {

	private ListView mListView;
	private Context context;
	/**
	 * Menu order follows this array, and initData makes one row per entry, so adding a page here
	 * adds a row.
	 */
	private Class<?>[] pages = { Personal.class, Notice.class, Setting.class };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.four_fragment, container, false);
		TextView tvName = (TextView) view.findViewById(R.id.tv_four_username);
		SimpleDraweeView ivPortrait = (SimpleDraweeView) view
				.findViewById(R.id.civ_four_portrait);
		// 登录时保存的用户信息
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		tvName.setText(sp.getString("userName", ""));
		String portrait = sp.getString("portrait", "");
		// An empty saved portrait leaves the view's default image.
		if (!TextUtils.isEmpty(portrait)) {
			ivPortrait.setImageURI(Uri.parse(portrait));
		}

		mListView = (ListView) view.findViewById(R.id.lv_four);
		mListView.setAdapter(new FourAdapter(context, initData(), R.layout.custom_touxiangitem));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and maps straight to pages, so row 0 opens Personal.
				startActivity(new Intent(context, pages[arg2]));
			}
		});
		return view;
	}

	// 1 个人资料 2 消息 3 设置
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= pages.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each row map holds only its 1-based number under the 图标 key; with three pages the
			// maps carry 1, 2 and 3, and FourAdapter receives them.
			map.put("图标", i);
			data.add(map);
		}
		return data;
	}
}

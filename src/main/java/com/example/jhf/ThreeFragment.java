/*
 * Builds the campus radio tab as a four-row list, each row with an icon, a title and an arrow
 * image, and opens the matching TV or broadcast screen for the tapped row.
 */
package com.example.jhf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.transceiver.Class_TV;
import com.example.transceiver.Class_Transceiver;
import com.example.transceiver.Shool_TV;
import com.example.transceiver.Shool_Transceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalvoza.zonuo.R;

/**
 * 校园电台的fragment
 */
public class ThreeFragment extends Fragment {

	private ListView mListView;
	private Context context;
	/**
	 * titles, icons and pages are parallel arrays indexed by row, so all three must keep the same
	 * length. For example, row 1 is 校园广播台 with musci_player and opens Shool_Transceiver.
	 */
	private String[] titles = { "校园电视台", "校园广播台", "班级电视台", "班级广播台" };
	private int[] icons = { R.drawable.class_xc, R.drawable.musci_player,
			R.drawable.class_xc, R.drawable.musci_player };
	private Class<?>[] pages = { Shool_TV.class, Shool_Transceiver.class,
			Class_TV.class, Class_Transceiver.class };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.three_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_three);
		// SimpleAdapter binds each map's values by key to the view ids in the same order: 图标 to
		// IVcpI_id, 进入 to TVcp_id and 项目 to IVcpD_id. The int values bound to ImageViews act as
		// drawable resource ids.
		mListView.setAdapter(new SimpleAdapter(context, initData(), R.layout.classpaceitem,
				new String[] { "图标", "进入", "项目" }, new int[] { R.id.IVcpI_id,
						R.id.TVcp_id, R.id.IVcpD_id }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				startActivity(new Intent(context, pages[arg2]));
			}
		});
		return view;
	}

	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("图标", icons[i]);
			map.put("进入", titles[i]);
			// Every row gets the same trailing class_xyehui image.
			map.put("项目", R.drawable.class_xyehui);
			data.add(map);
		}
		return data;
	}
}

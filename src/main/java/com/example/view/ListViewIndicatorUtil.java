package com.example.view;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 设置下拉刷新、上拉加载的提示文字
 */
public class ListViewIndicatorUtil {

	public static void initIndicator(PullToRefreshListView listView) {
		// 顶部下拉
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setReleaseLabel("松开刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		// 底部上拉
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setReleaseLabel("松开加载");
		endLabels.setRefreshingLabel("正在加载...");
	}
}

package com.example.view;

/**
 * 去掉字符串中的 HTML 标签和 &nbsp;
 */
public class DropHtml {

	public static String drop(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("<[^>]*>", "").replaceAll("&nbsp;?", "");
	}
}

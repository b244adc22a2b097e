package com.example.transceiver;

/**
 * 电视台列表的一条: 标题、简介、图片地址
 */
public class Shool_TVPer {
	private String titleStr;
	private String contentStr;
	private String headStr;

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public String getHeadStr() {
		return headStr;
	}

	public void setHeadStr(String headStr) {
		this.headStr = headStr;
	}
}

package com.example.transceiver;

/**
 * 广播台列表的一条: 日期、标题、文件大小、音频地址
 */
public class Shool_TransceiverPer {
	private String time;
	private String tileStr;
	private String contentStr;
	private String urlStr;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTileStr() {
		return tileStr;
	}

	public void setTileStr(String tileStr) {
		this.tileStr = tileStr;
	}

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public String getURLStr() {
		return urlStr;
	}

	public void setURLStr(String urlStr) {
		this.urlStr = urlStr;
	}
}

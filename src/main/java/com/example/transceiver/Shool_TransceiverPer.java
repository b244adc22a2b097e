package com.example.transceiver;

/**
 * 广播台列表的一条: 日期、标题、文件大小、音频地址
 */
public class Shool_TransceiverPer {
	private String time;
	private String titleStr;
	private String fileSize;
	private String urlStr;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getURLStr() {
		return urlStr;
	}

	public void setURLStr(String urlStr) {
		this.urlStr = urlStr;
	}
}

/*
 * Static helpers that show a short toast and report whether external storage is currently mounted.
 */
package com.example.jhf;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * 自定义工具类，方便使用
 */
public class Toolss {	
	//(上下文环境(通常为this)，字符串内容) 通过字符串内容来提示
	public static void disInfo(Context context,String disinfo) {
		Toast.makeText(context, disinfo, Toast.LENGTH_SHORT).show();
	}	
	//判断是否加载SD卡，返回一个boolean类型
	public static boolean hasSdcard() {
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else {
			return false;
		}
	}
}

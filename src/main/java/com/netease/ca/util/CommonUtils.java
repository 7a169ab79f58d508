/*
 * Static helpers shared by the vCard code and others: converting dp sizes to pixels, reporting the
 * default display's resolution as text, and null-safe empty checks and trimming that the parser
 * uses to clean its input lines.
 */
package com.netease.ca.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具类，用于存放各种工具方法
 */
public final class CommonUtils
{
	private static SimpleDateFormat asctimeFormat=new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	private static SimpleDateFormat minuteFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private static SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
	
	private static String cachedString=null;
	private static int cachedInt=0;
	private static float defaultScale=-0.1F;
	private static String secondaryString=null;
	private static int secondaryInt=0;
	private static String[] chineseCharsets={"gb2312", "gbk", "gb18030"};

	/**
	 * 根据屏幕分辨率和密度将像素对应到当前屏幕上
	 * @param context - activity上下文
	 * @param size - 要显示的尺寸
	 * @return  当前屏幕上对应指定size的实际像素
	 */
	public static int dpToPx(Context context, float size){
		Resources r = context.getResources();
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes; for
		// example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		int px =  (int)(0.5f + size * r.getDisplayMetrics().density);
		return px;
	}

	/**
	 * Returns the default display's size in pixels as width, the letter x, then height, for
	 * example 1080x1920.
	 */
	public static String getScreenSize(Context context){
		DisplayMetrics dm = new DisplayMetrics();   
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		String str1 = new Integer(dm.widthPixels).toString();
		String str2 = new Integer(dm.heightPixels).toString();
		return str1+"x"+str2;
	}
	
	/**
	 * 验证字符串是否为null或者为""
	 * @param str - 要验证的字符串
	 * @return 字符串为null或者为""，返回true
	 */
	public static boolean isEmpty(String str)
	{
		// A string made only of spaces is not empty here; trimToNull covers that case.
		return (str==null || str.length()==0);
	}

	/**
	 * 如果字符串为null或者为""，则以""代替
	 * @param str - 要验证的字符串
	 * @return 若字符串为null或者为""，则返回""；否则，返回去除首尾空白后的字符串
	 */
	public static String trimToEmpty(String str)
	{
		return (str==null || str.length()==0 ? "":str.trim());
	}

	/**
	 * 去除首尾空白，结果为空时以null代替
	 * @param str - 要验证的字符串
	 * @return 若去除首尾空白后为""，则返回null；否则，返回去除首尾空白后的字符串
	 */
	public static String trimToNull(String str)
	{
		str=trimToEmpty(str);
		// Whitespace-only input such as three spaces trims to an empty string and so becomes null.
		if (str.length()==0) str=null;
		return str;
	}

}

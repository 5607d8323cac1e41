/*
 * Parses yyyyMMddHHmmss strings into Dates, and rejects clicks that come within 1.5 seconds of the
 * last accepted one, whose time is kept in one static field.
 */
package symetor.pub;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static long lastClickTime;
	/**
	 * 把日期字符换转换成日期
	 * ParsePosition参数读取幅的位置
	 * @param s formate 为yyyyMMddHHmmss 例“20050819134502”
	 */
	public static Date stringToDate(String s) {
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// This parse overload returns null on bad input rather than throwing.
		return f.parse(s,pos);
	}
	
	public static String FAST_CLICK_NOTE = "";
  //判断两次点击时间，间隔1.5秒
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    // Only accepted clicks move lastClickTime, and a zero or negative gap counts as accepted.
	    if ( 0 < timeD && timeD < 1500 ) {   
	        return true;   
	    }   
	    else {   
	        lastClickTime = time;   
	        return false;   
	    }   
	}
}

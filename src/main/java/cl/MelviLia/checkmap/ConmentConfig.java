/*
 * Fixed limits for marked points and lines, plus a default update interval.
 */
package cl.MelviLia.checkmap;

public class ConmentConfig {
	// 最大能标注的点
	public static final int POINT_NUM = 100;
	// 最大的线路数目
	public static final int LINE_NUM = 3;
	public static final int PTEDE_TIME = 1200; // 默认的更新间隔时间
}

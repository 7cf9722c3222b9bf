/*
 * Shared limits, timings, charset and file name for the dc package. Timings are written as seconds
 * times 1000, and PERSISTENT_INTERVAL is compared with elapsedRealtime milliseconds.
 */
package com.selmelio.gsp.android.dc;

/**
 * DataQueue reads the queue, batch and persistence values; DataHelper reads CHAR_SET and
 * MIN_DEFLATE_LENGTH.
 */
public class DcConst {

	/** DC版本号 */
	public static final String DCVER = "3.0.0";

	/** 字符串编码 */
	public static final String CHAR_SET = "UTF-8";

	/** 单次最多发送条数 */
	public static final int LIMITED_POST_COUNT = 10;

	/** 单次最多发送数据长度 */
	public static final int LIMITED_POST_LENGTH = 40960;

	/** 数据队列最大数量，超过时删除最早的记录 */
	public static final int MAX_QUEUE_LENGTH = 1024;

	/** 本地缓存间隔时间 */
	public static final int PERSISTENT_INTERVAL = 5 * 1000;

	/** 压缩数据的临界长度，大于此长度将使用deflate压缩再base64编码 */
	public static final int MIN_DEFLATE_LENGTH = 320;

	/** 除heart beat以外的发送最小间隔 */
	public static final int POST_INTERVAL = 20 * 1000;

	/** 第一次发送延迟 */
	public static final int FIRST_DELAY = 3 * 1000;

	/** 心跳时间间隔 */
	public static final int HEARTBEAT_PERIOD = 300 * 1000;

	/** 本地缓存文件名，存放在应用files目录下 */
	public static final String DC_FILENAME = "dc_log";

}

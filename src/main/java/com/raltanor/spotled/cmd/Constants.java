/*
 * Holds the numeric codes that the command classes share: object ids (ID_*), request and response
 * command types, the offset of a response's status byte, and flow-control and OTA codes. The
 * command classes refer to these values without qualification. Each request that has a paired
 * response constant has a response code one above it, for example 16 to query the version and 17
 * for its response. A command class passes its request code to the Command constructor and
 * compares an incoming type with the response code in isAvailableResponse.
 */
package com.raltanor.spotled.cmd;

public class Constants {
	
	public static final int ID_DEVICE_MODEL = 0;	// 设备型号
	public static final int ID_RESOLUTION = 1;	// 分辨率
	public static final int ID_COLOR = 2;	// 颜色
	public static final int ID_TEXT = 3;	// 文本
	public static final int ID_CHARACTER_STRING = 4;	// 字符串
	public static final int ID_WORD_STOCK = 5;	// 物料库调用词条
	public static final int ID_LATTICE_FRAME = 6;	// 点阵帧
	public static final int ID_TIME = 7;	// 时间
	public static final int ID_SPECIAL_EFFECTS = 8;	// 特殊效果
	public static final int ID_SPEED = 9;	// 速度
	public static final int ID_HISTOGRAM = 10;	// 直方图
	public static final int ID_FRAME_ANIMATION = 11;	// 帧动画
	public static final int ID_RECTANGLE = 12;	// 矩形
	public static final int ID_FONT = 13;	// 字体
	public static final int ID_BRIGHTNESS = 14;	// 亮度
	public static final int ID_SCREEN_FLIP_STATE = 15;	// 屏幕翻转状态
	public static final int ID_SCREEN_VISIBLE_POINT = 16;	// 屏幕可见点
	/**
	 * The ids run from 0 to 16 without gaps and then jump to 23, 32 and 96, so code must not treat
	 * them as a dense range or as array indexes.
	 */
	public static final int ID_PLAYBACK_RATE = 32;	// 回放速率
	public static final int ID_PLAYLIST = 23;	// 播放列表
	public static final int ID_DYNAMIC_COLOR_FRAME = 96;	// 动态彩色帧
	
	/**
	 * Offset of the first content byte in a response frame. Handlers treat the byte here as a
	 * status, where non-zero means failure, and read fields from CONTENT_POS + 1 onward. For
	 * example, the version query reads the hardware type from bytes 5 and 6.
	 */
	public static final int CONTENT_POS = 4;
	
	public static final int CMD_QUERY_DEVICE_VERSION = 16;	// 查询设备版本
	public static final int CMD_QUERY_DEVICE_VERSION_RESPONSE = 17;	// 查询设备版本应答
	public static final int CMD_QUERY_DEVICE_SCREEN_INFORMATION = 18;	// 查询设备屏幕信息
	public static final int CMD_QUERY_DEVICE_RESOLUTION_RESPONSE = 19;	// 查询设备分辨率应答
	public static final int CMD_QUERY_DEVICE_SINGLE_DATA_RECEPTION_CAPACITY = 20;	// 查询设备单次数据接收容量
	public static final int CMD_QUERY_DEVICE_SINGLE_DATA_RECEPTION_CAPACITY_RESPONSE = 21;	// 查询设备单次数据接收容量应答
	public static final int CMD_QUERY_DEVICE_FONT = 22;	// 查询设备字库
	public static final int CMD_QUERY_DEVICE_ANIMATION_TEXT_RECEIVE_CAPABILITY = 26;	// 查询设备动画文本接收能力
	public static final int CMD_QUERY_DEVICE_ANIMATION_TEXT_RECEIVE_CAPABILITY_RESPONSE = 27;	// 查询设备动画文本接收能力应答
	
	public static final int CMD_START_SENDING_NOTIFICATION = 1;	// 通知发送开始
	public static final int CMD_START_SENDING_NOTIFICATION_RESPONSE = 2;	// 通知发送开始应答
	public static final int CMD_END_SENDING_NOTIFICATION = 3;	// 通知发送结束
	public static final int CMD_END_SENDING_NOTIFICATION_RESPONSE = 4;	// 通知发送结束应答
	
	public static final int CMD_QUERY_RECIPIENT_STATUS = 5;	// 查询接收方状态
	public static final int CMD_QUERY_RECIPIENT_STATUS_RESPONSE = 6;	// 查询接收方状态应答
	
	/**
	 * Codes from 32768 (0x8000) upward are the object commands, here 0x8004. Every command class
	 * shown that uses one of them sets characteristic to 1.
	 */
	public static final int CMD_SET_DATA_OBJECT = 32772;	// 设置数据对象
	
	/**
	 * 33022 and 33023 are 0x80FE and 0x80FF, which keeps the same request-plus-one pairing.
	 */
	public static final int CMD_DEVICE_CONTROL_OBJECT = 33022;		// 设备控制对象
	public static final int CMD_DEVICE_CONTROL_OBJECT_RESPONSE = 33023;		// 设备控制对象应答
	public static final int CMD_DISCONNECT = 237;	// 断开连接
	
	public static final int CMD_QUERY_PLAYLIST_OBJECT = 32780;	// 查询播放列表对象
	public static final int CMD_QUERY_PLAYLIST_OBJECT_RESPONSE = 32781;	// 查询播放列表对象应答
	public static final int CMD_PLAYLIST_OPERATION_OBJECT = 32778;	// 播放列表操作对象
	public static final int CMD_PLAYLIST_OPERATION_OBJECT_RESPONSE = 32779;	// 播放列表操作对象应答
	public static final int CMD_QUERY_MATERIAL_OBJECT = 32782;	// 查询物料对象
	public static final int CMD_QUERY_MATERIAL_OBJECT_RESPONSE = 32783;	// 查询物料对象应答
	public static final int CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT = 32776;	// 播放列表物料操作对象
	public static final int CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT_RESPONSE = 32777;	// 播放列表物料操作对象应答

    public static final int CMD_QUERY_DEVICE_OBJECT = 32768;	// 查询设备对象
    public static final int CMD_QUERY_DEVICE_OBJECT_RESPONSE = 32769;	// 查询设备对象应答

    public static final int CMD_DEVICE_REPORTING_DATA_OBJECT = -96;
	
	/**
	 * These flow-control codes are negative, so they cannot equal any of the positive request
	 * codes above.
	 */
	public static final int CMD_CONTINUE_DATA_TRANSMISSION = -1;	// 继续数据传输
	public static final int CMD_PAUSE_DATA_TRANSMISSION = -2;	// 暂停数据传输
	
	/**
	 * The codes 0x50 to 0x53 belong to the commands that set characteristic to 2 or 3. Those
	 * commands build their frame with getOTAData or raw content rather than getCommandData.
	 */
	public static final int CMD_QUERY_DEVICE_OTA_WHETHER_READY = 0x50;
	public static final int CMD_SET_DATA_SEND = 0x52;
	public static final int CMD_QUERY_DEVICE_OTA_WHETHER_COMPLETE = 0x53;
	
	public static final int CMD_GET_SENT_BYTES_NUMBER = 0x51;	// 获取当前已发送的字节数
	
}

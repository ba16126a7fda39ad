/*
 * Holds the string keys used to store and read back printer settings: connection type, command
 * set, Wi-Fi address and port, serial path and baud rate, USB ids, Bluetooth address, and a few
 * counters.
 */
package com.calnedor.hang.rtprinter.printerservice.tools;

public class Constent {
	public static String SP_FEEDNUMBER  = "SP_FEEDNUMBER";
	
	//连接类型
	public static String SP_CONNECT_TYPE = "CONNECT_TYPE";
	//打印指令集
	public static String SP_CMD_TYPE = "CMD_TYPE";
	//WIFI参数
	public static String SP_WIFI_IP = "WIFI_IP";
	public static String SP_WIFI_PORT = "WIFI_PORT";
	
	//判断重连打印机
	public static String SP_COM_PATH = "COM_PATH";
	public static String SP_COM_BAU = "COM_BAU";
	/**
	 * The _IND keys are separate entries beside the plain serial path and baud keys, and every
	 * constant here has a distinct value, so no two settings share a key.
	 */
	public static String SP_COM_PATH_IND = "COM_PATH_IND";
	public static String SP_COM_BAU_IND = "COM_BAU_IND";
	public static String SP_USB_VENDORID = "USB_VENDOR_ID";
	public static String SP_USB_PRODUCTID = "USB_PRODUCT_ID";
	public static String SP_BT_ADD = "BT_ADD";
	public static String SP_TIMES = "SP_TIMES";
	public static String SP_PRINTER_TYPE = "PRINTER_TYPE";
	
}

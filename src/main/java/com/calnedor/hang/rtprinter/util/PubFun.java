/*
 * Picks the print driver for a connection type and sends the shared label setup. The two getters
 * map the same connection codes to receipt or label drivers. Callers pass the chosen driver to
 * Tsc_InitLabelPrint before adding TSC content, or put the string from Zpl_InitLabelPrint in front
 * of ZPL content. Label size, gap, speed, density and direction are read from static fields of
 * RTApplication at call time, so a changed setting applies to the next label.
 */
package com.calnedor.hang.rtprinter.util;

import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsComPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;
import com.melritor.driver.LabelBluetoothPrintDriver;
import com.melritor.driver.LabelUsbPrintDriver;
import com.melritor.driver.LabelWifiPrintDriver;

/**
 * 打印公用方法：按连接方式取驱动，标签打印的初始化指令
 */
public class PubFun {

    /**
     * 热敏打印驱动
     *
     * @param connState 连接方式：17 蓝牙，18 USB，19 WIFI，20 串口
     * @return 对应的驱动，其他值返回 null
     */
    public static BasePrintCmd GetHsBasePrintCmd(int connState) {
        switch (connState) {
            case Contants.CONNECTED_BY_BLUETOOTH:
                return HsBluetoothPrintDriver.getInstance();
            case Contants.CONNECTED_BY_USB:
                return HsUsbPrintDriver.getInstance();
            case Contants.CONNECTED_BY_WIFI:
                return HsWifiPrintDriver.getInstance();
            // The serial case is the bare value 20 rather than a named constant, so a change to
            // that code has to be made here and in the label getter alike.
            case 20:
                return HsComPrintDriver.getInstance();
            default:
                return null;
        }
    }

    /**
     * 标签打印驱动
     *
     * @param connState 连接方式：17 蓝牙，18 USB，19 WIFI，20 串口
     * @return 对应的驱动，其他值返回 null
     */
    public static BasePrintCmd GetBaseLabelPrintCmd(int connState) {
        switch (connState) {
            case Contants.CONNECTED_BY_BLUETOOTH:
                return LabelBluetoothPrintDriver.getInstance();
            case Contants.CONNECTED_BY_USB:
                return LabelUsbPrintDriver.getInstance();
            case Contants.CONNECTED_BY_WIFI:
                return LabelWifiPrintDriver.getInstance();
            case 20:
                // Label printing over the serial port uses the receipt serial driver, so both
                // getters return the same getInstance result for 20.
                return HsComPrintDriver.getInstance();
            default:
                return null;
        }
    }

    /**
     * TSC 标签初始化：按设置中的标签尺寸
     */
    public static void Tsc_InitLabelPrint(BasePrintCmd basePrintCmd) {
        Tsc_InitLabelPrint(basePrintCmd, RTApplication.labelWidth, RTApplication.labelHeight);
    }

    /**
     * TSC 标签初始化：标签尺寸（毫米），设置中的间隙、速度、浓度和方向，然后清空缓存
     */
    public static void Tsc_InitLabelPrint(BasePrintCmd basePrintCmd, String width, String height) {
        basePrintCmd.SetSize(width, height);
        basePrintCmd.SetGAP(RTApplication.labelGap, "0");
        basePrintCmd.SetSPEED(RTApplication.labelSpeed);
        basePrintCmd.SetDENSITY(RTApplication.labelDensity);
        basePrintCmd.SetDIRECTION(RTApplication.labelDirection);
        // The buffer is cleared only after size and settings are sent, so label content must be
        // added after this call.
        basePrintCmd.SetCLS();
    }

    /**
     * ZPL 标签开始：标签开始、设置中的标签尺寸和方向
     *
     * @return 指令串，由调用者接上标签内容
     */
    public static String Zpl_InitLabelPrint(BasePrintCmd basePrintCmd) {
        // A direction setting of "1" becomes ZPL orientation I (inverted); any other value, null
        // included, gives N. The string holds only the start, size and orientation parts.
        return basePrintCmd.zpl_start()
                + basePrintCmd.zpl_setLabelSize(RTApplication.labelWidth, RTApplication.labelHeight)
                + basePrintCmd.zpl_setPrintOritention("1".equals(RTApplication.labelDirection) ? "I" : "N");
    }
}

package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BmpPrintMode;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: how a bitmap is printed.
 * A bitmap wider than the limit width (dots; 0 for none) is scaled down to it, keeping its aspect
 * ratio. The position places it on a label.
 */
public class BitmapSetting {
    private BmpPrintMode bmpPrintMode = BmpPrintMode.MODE_SINGLE_FAST;
    private int bimtapLimitWidth;
    private Position printPostion;

    public BmpPrintMode getBmpPrintMode() {
        return bmpPrintMode;
    }

    public void setBmpPrintMode(BmpPrintMode bmpPrintMode) {
        this.bmpPrintMode = bmpPrintMode;
    }

    public int getBimtapLimitWidth() {
        return bimtapLimitWidth;
    }

    public void setBimtapLimitWidth(int bimtapLimitWidth) {
        this.bimtapLimitWidth = bimtapLimitWidth;
    }

    public Position getPrintPostion() {
        return printPostion;
    }

    public void setPrintPostion(Position printPostion) {
        this.printPostion = printPostion;
    }
}

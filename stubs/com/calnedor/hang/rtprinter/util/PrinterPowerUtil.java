package com.calnedor.hang.rtprinter.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the power switch of the printer built into a handheld terminal (serial-port
 * models), written from this app's callers. Switching that power needs the terminal's own power
 * line, which this machine does not have, so the switch is only logged.
 */
public class PrinterPowerUtil {
    private static final String TAG = "PrinterPowerUtil";

    public PrinterPowerUtil(Context context) {
    }

    /**
     * Switches the built-in printer's power on or off.
     */
    public void setPrinterPower(boolean on) {
        Log.i(TAG, "no built-in printer power line here; printer power " + (on ? "on" : "off") + " not switched");
    }
}

package com.calnedor.hang.rtprinter.util;

/**
 * Command set of a test page: receipt (ESC/POS) or label (TSC, CPCL, ZPL).
 */
public enum EnumCmdtype {
    /**
     * Receipt ESC/POS first, then the three label languages.
     */
    CMD_ESC, CMD_TSC, CMD_CPCL, CMD_ZPL
}

package com.melritor.driver;

/**
 * 条码类型，供 BasePrintCmd.AddCodePrint 选择 ESC/POS 条码指令
 */
public enum BarcodeType {
    /**
     * QR_CODE is two-dimensional; all the others are linear barcodes.
     */
    UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, QR_CODE
}

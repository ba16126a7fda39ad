package com.melritor.driver;

/**
 * CRC 校验工具
 */
public class CRCUtil {

    /**
     * CRC-16-CCITT（多项式 0x1021，初值 0x0000），即 ZPL ":Z64:" 数据之后所附的校验值
     *
     * @param data 参与校验的数据
     * @return 2 字节校验值，高字节在前
     */
    public static byte[] getCRCByteValue(byte[] data) {
        int crc = 0x0000;
        for (byte b : data) {
            // Each byte goes in high bit first.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Bits above 16 are left in crc; they never reach the low 16, so only the final
                // mask is needed.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) ((crc >> 8) & 0xFF), (byte) (crc & 0xFF)};
    }
}

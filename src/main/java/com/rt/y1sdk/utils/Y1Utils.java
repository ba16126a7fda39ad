/*
 * Converts between ints, bit strings and big- or little-endian byte arrays, and parses
 * fixed-layout byte frames into ScalesBean, TareWeightBean and ProgramBean objects or a version
 * string. The static helpers do the conversions; parseRevBytesWeight uses toBitArray and
 * binaryToDecimal to split a status byte into flags and a three-bit count. The single instance
 * from getInstance owns one ScalesBean and one TareWeightBean, which parseRevBytesWeight and
 * parseTareWeight update in place and return. All callers therefore share those objects, and
 * fields a frame does not set keep their earlier values. parseProgramInfo instead builds a new
 * ProgramBean on each call.
 */
package com.rt.y1sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import android_serialport_api.SerialPortFinder;

import com.rt.y1sdk.bean.ProgramBean;
import com.rt.y1sdk.bean.ScalesBean;
import com.rt.y1sdk.bean.TareWeightBean;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Y1Utils {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking to hand out the one
     * instance.
     */
    private static final Y1Utils instance = new Y1Utils();
    /**
     * Returned by every parseRevBytesWeight call, so a reference kept by a caller is overwritten
     * by later frames.
     */
    private ScalesBean scalesBean;
    /**
     * Returned by every parseTareWeight call; it keeps the last tare parsed until a later matching
     * frame replaces it.
     */
    private TareWeightBean tareWeightBean;

    private Y1Utils() {
        scalesBean = new ScalesBean();
        tareWeightBean = new TareWeightBean();
    }

    //十进制转为二进制
    public static String decimalToBinary(final int decimal) {
        // BigInteger keeps the sign in front of the digits, e.g. 5 gives "101" and -5 gives
        // "-101", not a two's-complement string.
        return new BigInteger(String.valueOf(decimal)).toString(2);
    }

    //二进制转为十进制
    public static int binaryToDecimal(final String binary) {
        final BigInteger bigInt = new BigInteger(binary, 2);
        // A binary string whose value is outside int range makes parseInt throw
        // NumberFormatException, e.g. "110" gives 6 but a 32-digit string starting with 1 throws.
        return Integer.parseInt(bigInt.toString());
    }

    //int转为字节数组
    public static byte[] intToByteArray(final int value) {
        // Big-endian: the most significant byte comes first, e.g. 258 gives {0, 0, 1, 2}.
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    //将字节数组转为int
    public static int byteArrayToInt(byte b[]) {
        // Inverse of intToByteArray: it reads only the first four bytes, b[0] being most
        // significant, and each & 0xff stops a negative byte from spreading sign bits into higher
        // positions.
        return b[3] & 0xff | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
    }

    //将列表转为字节数组
    public static byte[] listToArray(ArrayList<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // A null element throws NullPointerException when it is unboxed to byte.
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    //匹配返回的重量十进制属性
    public static boolean check_g_value(String value) {
        // Accepts one digit, optionally followed by any single character and exactly four digits,
        // e.g. "7" and "3.1415" match but "12" does not.
        return Pattern.matches("^\\d{1}+(.[0-9]{4})?$", value);
    }

    public static Y1Utils getInstance() {
        return instance;
    }

    public static byte[] longToBytes(long x) {
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        // An absolute put at index 0 in the default big-endian order, so the array holds the most
        // significant byte first.
        longBuffer.putLong(0, x);
        return longBuffer.array();
    }

    public static long bytesToLong(byte[] bytes) {
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        ((Buffer) longBuffer).clear();
        // More than eight input bytes throw BufferOverflowException here.
        longBuffer.put(bytes, 0, bytes.length);
        ((Buffer) longBuffer).flip();//need flip
        // After flip the limit equals the input length, so fewer than eight bytes make getLong
        // throw BufferUnderflowException; exactly eight are read big-endian.
        return longBuffer.getLong();
    }

    /**
     * bytes转long 单片机8个byte是从前往后数的
     *
     * @param clockwise:true：顺时针（left to right），false：逆时针（right to left）
     */
    public static long bytesToLong(byte[] bytes, int offset, boolean clockwise) {
        // wrap sets the position to offset and the limit to offset + 8, so getLong reads exactly
        // those eight bytes and throws if fewer remain.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 8);
        if (clockwise) {
            // Little-endian makes bytes[offset] the least significant byte, e.g. 01 00 00 00 00 00
            // 00 00 gives 1; without it the same bytes give 0x0100000000000000.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buffer.getLong();
    }

    /**
     * 位移运算bytes转long 单片机8个byte是从前往后数的
     *
     * @param clockwise:true：顺时针（left to right），false：逆时针（right to left）
     */
    public static long longFrom8Bytes(final byte[] input, int offset, boolean clockwise) {
        long value = 0;
        for (int count = 0; count < 8; ++count) {
            // Byte count goes to bit position count*8 when clockwise, or (7-count)*8 otherwise,
            // matching the little- and big-endian results of bytesToLong.
            int shift = (clockwise ? count : (7 - count)) << 3;
            // The mask keeps only eight bits, removing the sign extension that the long cast gives
            // bytes such as 0xFF.
            value |= ((0xffL << shift) & (((long) (input[offset + count])) << shift));
        }
        return value;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Returns "" when the package lookup throws NameNotFoundException.
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public boolean isInLocalPorts(String com) {
        SerialPortFinder finder = new SerialPortFinder();
        try {
            String[] entries = finder.getAllDevicesPath();
            for (int i = 0; i < entries.length; i++) {
                Log.e("Fuuu", i + "," + entries[i]);
                // A substring match, so "ttyS1" also matches a path ending in "ttyS10".
                if (entries[i].contains(com)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception while listing devices is printed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    //解析防拆返回
    //return:-1,未解析到防拆信息，0，没有拆开，1，拆开
    public int parseAntiCheating(final byte[] cacheBytes) {
        int i, end = -1;
        for (i = 0; i < cacheBytes.length; i++) {
            // Finds the first six-byte frame 0x02, 0xC0, 0x03, status, any byte, 0x0D; the i + 5
            // check keeps the lookahead inside the array.
            if (cacheBytes[i] == 0x02 && (i + 5 < cacheBytes.length) && cacheBytes[i + 1] == (byte) 0xC0 && cacheBytes[i + 2] == 0x03 && cacheBytes[i + 5] == 0x0D) {
                end = i;
                break;
            }
        }
        if (end != -1) {
            // i still holds the frame start because the loop broke there; a status of 0x30 gives
            // 0, 0x31 gives 1, and any other value falls through to -1.
            if (cacheBytes[i + 3] == 0x30) {
                return 0;
            } else if (cacheBytes[i + 3] == 0x31) {
                return 1;
            }
        }
        return -1;
    }

    public ScalesBean parseRevBytesWeight(final byte[] cacheBytes) {
        int i;
        byte[] wt = new byte[5];
        byte[] tareWt = new byte[5];
        //解析重量
        if (cacheBytes.length > 18 && cacheBytes[0] == 0x02 && cacheBytes[12] == 0x54) {
            // Any value other than 0x2D at index 1 counts as plus.
            boolean isPlus = cacheBytes[1] != 0x2D;
            scalesBean.setPlus(isPlus);

            for (i = 0; i < wt.length; i++) {
                // Weight digits are the five bytes at indexes 2 to 6, e.g. "00125" gives 125; text
                // parseInt rejects is printed and the previous weight is kept.
                wt[i] = cacheBytes[i + 2];
            }

            try {
                String res = new String(wt);
                scalesBean.setWeight(Integer.parseInt(res));
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (i = 0; i < tareWt.length; i++) {
                tareWt[i] = cacheBytes[i + 13];
            }

            try {
                String res = new String(tareWt);
                scalesBean.setTareWeight(Integer.parseInt(res));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Index 0 of the result is the least significant bit of status byte 8.
            int[] b = toBitArray(cacheBytes[8]);
            scalesBean.setUnderLoad(b[7]);
            scalesBean.setOverLoad(b[6]);
            scalesBean.setStableSign(b[4]);
            scalesBean.setZeroSign(b[3]);
            // Bits 2, 1 and 0 form a three-bit number, e.g. status 0x13 (00010011) gives stable 1,
            // zero 0 and bits "011", so 3.
            int dotNumber = binaryToDecimal(String.valueOf(b[2]) + b[1] + b[0]);
            scalesBean.setDotNumbers(dotNumber);
            // The whole status byte is stored here, not only one bit of it.
            scalesBean.setTareWeightType(cacheBytes[8]);
        }

        //解析重量
        if (cacheBytes[0] == 0x02 && cacheBytes.length == 12) {
            boolean isPlus = cacheBytes[1] != 0x2D;
            scalesBean.setPlus(isPlus);

            for (i = 0; i < wt.length; i++) {
                wt[i] = cacheBytes[i + 2];
            }

            try {
                String res = new String(wt);
                scalesBean.setWeight(Integer.parseInt(res));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int[] b = toBitArray(cacheBytes[8]);
            scalesBean.setUnderLoad(b[7]);
            scalesBean.setOverLoad(b[6]);
            scalesBean.setStableSign(b[4]);
            scalesBean.setZeroSign(b[3]);
            int dotNumber = binaryToDecimal(String.valueOf(b[2]) + b[1] + b[0]);
            scalesBean.setDotNumbers(dotNumber);
        }
        return scalesBean;
    }

    //解析皮重
    public TareWeightBean parseTareWeight(final byte[] cacheBytes) {
        int i, end = -1;
        for (i = 0; i < cacheBytes.length; i++) {
            // Only the first 0x54 in the buffer is considered; if the check below fails for it,
            // later 0x54 bytes are not tried and the bean comes back unchanged.
            if (cacheBytes[i] == (byte) 0x54) {
                end = i;
                break;
            }
        }
        if (end != -1 && (end + 6 < cacheBytes.length) && cacheBytes[end + 6] == 0x0D) {
            byte[] wt = new byte[5];
            for (i = 0; i < wt.length; i++) {
                // The five bytes after 0x54, before the 0x0D at end + 6, are the digits, e.g.
                // "00120" gives 120.
                wt[i] = cacheBytes[end + 1 + i];
            }
            String res = new String(wt);
            // Unlike parseRevBytesWeight, this parseInt is not wrapped, so non-numeric digits
            // throw NumberFormatException to the caller.
            tareWeightBean.setTareWeight(Integer.parseInt(res));
        }
        return tareWeightBean;
    }

    //解析程序crc
    public ProgramBean parseProgramInfo(final byte[] cacheBytes) {
        ProgramBean programBean = new ProgramBean();
        int i, end = -1;
        for (i = 0; i < cacheBytes.length; i++) {
            // A twenty-byte frame: 0x02, 0xC1, 0x03, eight bytes at +3 to +10, eight bytes at +11
            // to +18, then 0x0D at +19.
            if (cacheBytes[i] == 0x02 && (i + 19 < cacheBytes.length) && cacheBytes[i + 1] == (byte) 0xC1 && cacheBytes[i + 2] == 0x03 && cacheBytes[i + 19] == 0x0D) {
                end = i;
                break;
            }
        }
        if (end != -1) {
            byte[] wt = new byte[8];
            for (i = 0; i < wt.length; i++) {
                wt[i] = cacheBytes[i + end + 3];
            }
            String res = new String(wt);
            // The first eight-byte field is only printed; just the second is stored in the bean.
            System.out.println("len:" + res);

            byte[] wt2 = new byte[8];
            for (i = 0; i < wt2.length; i++) {
                wt2[i] = cacheBytes[i + end + 11];
            }
            String res2 = new String(wt2);
            System.out.println("crc:" + res2);
            programBean.setCrc(res2);
        }
        // With no matching frame the bean is returned with no CRC set.
        return programBean;
    }

    //解析程序版本号
    public String parseProgaramVersion(final byte[] cacheBytes) {
        int i, start = -1;
        for (i = 0; i < cacheBytes.length; i++) {
            // The 0x0D check applies to the last byte of the whole buffer, not to a position
            // relative to i.
            if ((cacheBytes[i] == 0x02) && (i + 1 < cacheBytes.length) && cacheBytes[i + 1] == (byte) 0xC2 && (i + 2 < cacheBytes.length) && cacheBytes[i + 2] == 0x03 && cacheBytes[cacheBytes.length - 1] == 0x0D) {
                start = i + 3;
                break;
            }
        }
        if (start != -1) {
            // The version runs from i + 3 to the byte before the final 0x0D, e.g. 0x02 0xC2 0x03
            // '1' '.' '0' 0x0D gives start 3, length 3 and "1.0".
            byte[] wt = new byte[cacheBytes.length - 1 - start];
            for (i = 0; i < wt.length; i++) {
                wt[i] = cacheBytes[i + start];
            }
            String res = new String(wt);
            return res;
        }
        return "";
    }

    //将一个字节转换为8个位形成的数组
    private int[] toBitArray(byte b) {
        int[] array = new int[8];
        for (int index = 0; index < array.length; index++) {
            // The byte is sign-extended by the shift, but & 1 keeps only bit index, which for
            // index 0 to 7 is the original bit.
            array[index] = (b >> index) & 1;
        }
        return array;
    }
}

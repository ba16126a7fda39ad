/*
 * Keeps one shared table of printer code pages, each pairing a numeric code with a display name,
 * and translates between the two. The single instance is created when the class initializes, and
 * its constructor fills the table through initArray, so the lookups work from the first
 * getInstance call. getPrinterCodepageArray hands out the table itself rather than a copy, so any
 * change a caller makes is seen by both lookups; it refills the table only if it has become empty.
 * getCodepageNum and getShowName scan the table in order and fall back to the CHINESE entry, code
 * 0xff, when nothing matches.
 */
package com.melritor.driver;

import java.util.ArrayList;

public class PrinterCopepageUtils {

    /**
     * 用于设置打印机字符编码实现类
     */
    private static final PrinterCopepageUtils ourInstance = new PrinterCopepageUtils();

    public static PrinterCopepageUtils getInstance() {
        return ourInstance;
    }

    private PrinterCopepageUtils() {
        // Instance field initializers run before the constructor body wherever they appear in the
        // source, so the list already exists when initArray fills it.
        initArray();
    }

    /**
     * Filled when the instance is made; the two lookups below read it as it stands.
     */
    private ArrayList<PrinterCodepageBean> codepageBeanArrayList = new ArrayList<>();       // 可以设置的打印机字符编码集合

    /**
     * 获取可用的编码字符集合
     *
     * @return codepageBeanArrayList
     */
    public ArrayList<PrinterCodepageBean> getPrinterCodepageArray() {
        // An emptied table is rebuilt here, but getCodepageNum and getShowName do not rebuild it
        // and answer only with their defaults until this method runs.
        if (codepageBeanArrayList.size() == 0) {
            initArray();
        }
        return codepageBeanArrayList;
    }

    /**
     * 初始化打印机字符集合
     */
    private void initArray() {
        // Clearing first makes a rebuild replace the table rather than append a second copy of
        // every entry.
        codepageBeanArrayList.clear();

        // The codes 0xff down to 0xf9 come first, followed by the numbered code pages from 0x00
        // upward; each entry's charset name is left empty.
        codepageBeanArrayList.add(new PrinterCodepageBean(0xff, "CHINESE", ""));        // 0xff
        codepageBeanArrayList.add(new PrinterCodepageBean(0xfe, "BIG5", ""));       // 0xfe
        codepageBeanArrayList.add(new PrinterCodepageBean(0xfd, "UTF-8", ""));      // 0xfd
        codepageBeanArrayList.add(new PrinterCodepageBean(0xfc, "SHIFT-JIS", ""));  // 0xfc
        codepageBeanArrayList.add(new PrinterCodepageBean(0xfb, "EUC-KR", ""));     // 0xfb
        codepageBeanArrayList.add(new PrinterCodepageBean(0xfa, "UNICODE", ""));    // 0xfa
        codepageBeanArrayList.add(new PrinterCodepageBean(0xf9, "Kazakhstan", ""));      // 0xf9

        // Codes 0x0b through 0x0e have no entry, so getShowName(0x0c) falls back to CHINESE.
        codepageBeanArrayList.add(new PrinterCodepageBean(0x00, "CP437 [U.S.A., Standard Europe]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x01, "Katakana", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x02, "CP850 [Multilingual]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x03, "CP860 [Portuguese]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x04, "CP863 [Canadian-French]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x05, "CP865 [Nordic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x06, "WCP1251 [Cyrillic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x07, "CP866 Cyrilliec #2", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x08, "MIK[Cyrillic /Bulgarian]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x09, "CP755 [East Europe，Latvian 2]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x0a, "Iran", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x0f, "CP862 [Hebrew]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x10, "WCP1252 Latin I", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x11, "WCP1253 [Greek]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x12, "CP852 [Latina 2]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x13, "CP858 Multilingual Latin Ⅰ+Euro", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x14, "Iran II", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x15, "Latvian", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x16, "CP864 [Arabic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x17, "ISO-8859-1 [West Europe]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x18, "CP737 [Greek]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x19, "WCP1257 [Baltic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1a, "Thai", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1b, "CP720[Arabic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1c, "CP855", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1d, "CP857[Turkish]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1e, "WCP1250[Central Eurpoe]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x1f, "CP775", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x20, "WCP1254[Turkish]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x21, "WCP1255[Hebrew]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x22, "WCP1256[Arabic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x23, "WCP1258[Vietnam]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x24, "ISO-8859-2[Latin 2]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x25, "ISO-8859-3[Latin 3]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x26, "ISO-8859-4[Baltic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x27, "ISO-8859-5[Cyrillic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x28, "ISO-8859-6[Arabic]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x29, "ISO-8859-7[Greek]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2a, "ISO-8859-8[Hebrew]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2b, "ISO-8859-9[Turkish]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2c, "ISO-8859-15 [Latin 3]", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2d, "Thai2", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2e, "CP856", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x2f, "Cp874", ""));
        codepageBeanArrayList.add(new PrinterCodepageBean(0x30, "TCVN3", ""));
        // The table stops at 0x31, so codes from 0x32 up to 0xf8 are unknown to both lookups.
        codepageBeanArrayList.add(new PrinterCodepageBean(0x31, "Armenian", ""));
    }

    /**
     * 通过名字找对应的code值
     *
     * @param showName 编码名字
     * @return code值
     */
    public int getCodepageNum(String showName) {
        // Exact, case-sensitive match on the display name. The first match wins. If
        // no entry has this name, the call falls through to
        // the default below.
        for (int i = 0; i < codepageBeanArrayList.size(); i++) {
            // For example, "UTF-8" returns 0xfd (253), while "utf-8" or a null name matches
            // nothing, since equals returns false for null, and yields 255.
            if (codepageBeanArrayList.get(i).getShowName().equals(showName)) {
                return codepageBeanArrayList.get(i).getCodeNum();
            }
        }
        // This is the same default entry that getShowName uses, so a miss in either direction
        // lands on CHINESE.
        return 255; //return code Num 0xff CHINESE
    }

    /**
     * 通过code值找对应的名字
     *
     * @param codeNum 编码值
     * @return 名字
     */
    public String getShowName(int codeNum) {
        // The first entry with this code wins. An unknown code falls
        // through to "CHINESE".
        for (int i = 0; i < codepageBeanArrayList.size(); i++) {
            // Codes compare as plain ints: getShowName(253) gives "UTF-8" and getShowName(2) gives
            // "CP850 [Multilingual]".
            if (codepageBeanArrayList.get(i).getCodeNum() == codeNum) {
                return codepageBeanArrayList.get(i).getShowName();
            }
        }
        // Passing this default back to getCodepageNum yields 255, the same code as its own
        // default.
        return "CHINESE";
    }

}

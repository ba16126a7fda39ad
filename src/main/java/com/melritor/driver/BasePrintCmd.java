/*
 * Turns printer operations into command bytes or text and passes each result to the abstract
 * WriteCmd overloads, which subclasses supply and through which everything this class sends
 * leaves. Receipt-style operations are fixed byte arrays carrying caller-supplied parameter bytes,
 * while the Tsc_/Set*, Cpcl_ and zpl_ families build text commands, and most zpl_ methods return
 * their text for the caller to join and send. Bitmaps are scaled and packed by BitmapConvertUtil
 * and sent as a raster command in bands of about thirty rows, either inline or on a PrintImageTask
 * tracked in mPrintImageTask. Begin wakes the printer before InitPrinter, which writes only when
 * mState is STATE_CONNECTED.
 */
package com.melritor.driver;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述: 定义公共通讯接口和指令等
 */
public abstract class BasePrintCmd {
    /**
     * Log tag shared by the image and text methods; PrintImageTask, as an inner class, logs with
     * it too.
     */
    private final String TAG = "rongtaPrintBasePrint";
    /**
     * Holds the most recent background image task; printImage and defineNVLogo check its AsyncTask
     * status and decline to start while it reports RUNNING.
     */
    protected PrintImageTask mPrintImageTask;
    /**
     * Charset printString uses to encode text, GBK unless changed; setmCharsetName stores any
     * value including null, while setCharsetName at the end of the class ignores null.
     */
    protected String mCharsetName = "GBK";
    public SendDataCallBack mSendDataCallBack;

    public String getmCharsetName() {
        return mCharsetName;
    }

    public void setmCharsetName(String mCharsetName) {
        this.mCharsetName = mCharsetName;
    }

    public void setSendDataCallback(SendDataCallBack cb) {
        this.mSendDataCallBack = cb;
    }

    /**
     * Every command built in this class reaches the printer through one of these abstract
     * overloads; byte arrays go to WriteCmd(byte[]) and the text label commands go to
     * WriteCmd(String), so how those strings become bytes is decided by the subclass.
     */
    public abstract void WriteCmd(byte[] cmd);

    public abstract void WriteCmd(String command, boolean bflag);

    public abstract void WriteCmd(String command);

    public abstract void WriteCmd(byte[] cmd, int i);


    /**
     * mState is expected to hold one of these values; within this class only InitPrinter reads it,
     * comparing it against STATE_CONNECTED.
     */
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTED = 1;  // now connected to a remote device
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_LISTEN = 3;     // now listening for incoming connections
    /**
     * Debug trace of text commands, appended to only while isDebug is true; Cpcl_Begin clears it
     * and several Cpcl_/CPCL_ methods and TSC_QRCODE add their text, so it holds the commands of
     * the label currently being built.
     */
    public StringBuffer sbCmdStr = new StringBuffer("");
    protected int mState;
    /**
     * Gates both the Log output and the sbCmdStr tracing; no method in this class changes it.
     */
    private boolean isDebug = true;


    public static final String CPCL_CMD_BARSENSE = "BAR-SENSE";
    public static final String CPCL_CMD_GAPSENSE = "GAP-SENSE";

    /**
     * Static, so changing either resolution changes the header that Cpcl_Begin writes for every
     * instance, not just one.
     */
    public static String Lateral_Resolution = "200";
    public static String Vertical_Resolution = "200";


    /**
     * @Title: WakeUpPritner
     * @Description: 唤醒打印机
     * @return void    返回类型
     */
    public void WakeUpPritner() {
        // Three zero bytes are sent; any exception from the transport is caught and printed, so
        // Begin still goes on to InitPrinter afterwards.
        try {
            byte[] bRead1 = new byte[]{0x00, 0x00, 0x00};
            WriteCmd(bRead1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return boolean    返回类型
     * @Title: InitPrinter
     * @Description: 打印机初始化
     */
    public boolean InitPrinter() {
        // Returns false and sends nothing unless mState equals STATE_CONNECTED; SetDefaultSetting
        // sends the same two bytes with no such check.
        boolean rel = false;
        byte[] bRead1 = new byte[]{0x1B, 0x40};
        if (mState == STATE_CONNECTED) {
            rel = true;
            WriteCmd(bRead1);
        }
        return rel;
    }

    /**
     * @return void    返回类型
     * @Title: Begin
     * @Description: 打印开始函数，主要作用为唤醒打印机和初始化打印机
     */
    public void Tsc_Begin() {
        // Alias in the Tsc_ naming set; it runs exactly the same wake-then-initialize sequence as
        // Begin.
        Begin();
    }

    public void Begin() {
        // The wake bytes are written before the initialize bytes; InitPrinter's boolean result is
        // discarded here, so Begin gives no sign of a disconnected state.
        WakeUpPritner();
        InitPrinter();
    }


    /*----------------------------------------------------
               打印机的设置命令
    ---------------------------------------------------*/

    /**
     * @return void    返回类型
     * 恢复默认设定
     */
    public void SetDefaultSetting() {
        // Same two bytes as InitPrinter but with no connection-state check and no return value.
        byte[] bRead1 = new byte[]{0x1B, 0x40};
        WriteCmd(bRead1);
    }

    /**
     * @return void    返回类型
     * @Title: LF
     * @Description: 换行
     */
    public void LF() {
        byte bRead1[] = {0x0A};
        WriteCmd(bRead1);
    }

    /**
     * @return void    返回类型
     * @Title: CR
     * @Description: 回车
     */
    public void CR() {
        byte[] bRead1 = new byte[]{0x0D};
        WriteCmd(bRead1);
    }

    /**
     * 换行并回车
     */
    public void LFCR() {
        // Sends line feed before carriage return in one write, the reverse of the CR LF order the
        // text commands further down append.
        byte[] bRead1 = new byte[]{0x0A, 0x0D};
        WriteCmd(bRead1);
    }

    /**
     * @return void    返回类型
     * @Title: SelftestPrint
     * @Description: 打印机自检
     */
    public void SelftestPrint() {
        // Fixed seven-byte sequence with no parameters; Cpcl_SelftestPrint reuses it, while
        // Tsc_SelftestPrint sends the text command SELFTEST instead.
        byte[] bRead1 = new byte[]{0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
        WriteCmd(bRead1);
    }

    /**
     * @param n
     * @param t0
     * @return void    返回类型
     * @Title: Beep
     * @Description: 打印机蜂鸣
     */
    public void Beep(byte n, byte t0) {
        byte cmd = (byte) 0x1B;
        // Layout is 0x1B, the ASCII letter B, then n and t0 exactly as given; no range is checked,
        // so any byte values the caller passes are sent.
        byte bRead1[] = {cmd, 'B', n, t0};
        WriteCmd(bRead1);
    }

    /**
     * @return void    返回类型
     * @Title: StatusInquiry
     * @Description: 查询打印机状态
     */
    @Deprecated
    public void StatusInquiry() {
        // This and hsPaperState send the same three-byte request differing only in the last byte,
        // 0x01 here and 0x04 there; nothing here reads a reply, so any status answer has to be
        // read through the subclass's connection.
        byte bRead[] = new byte[]{0x10, 0x04, 0x01};
        WriteCmd(bRead);
    }

    /**
     * 缺纸查询的方法
     */
    public void hsPaperState() {
        byte bRead[] = new byte[]{0x10, 0x04, 0x04};
        WriteCmd(bRead);
    }

    /**
     * @param dist
     * @return void    返回类型
     * @Title: SetRightSpacing
     * @Description: 设置右侧间距
     */
    public void SetRightSpacing(byte dist) {
        byte cmd = (byte) 0x1B;
        // Pattern shared by the single-parameter setters below: a prefix byte, an opcode byte,
        // then the caller's byte unchanged, with no validation of its value.
        byte bRead[] = {cmd, 0x20, dist};
        WriteCmd(bRead);
    }

    /**
     * @param nL
     * @param nH
     * @return void    返回类型
     * @Title: SetAbsolutePrintPosition
     * @Description: 设置绝对打印位置
     */
    public void SetAbsolutePrintPosition(byte nL, byte nH) {
        byte cmd = (byte) 0x1B;
        // Two-byte values travel low byte first: a position of 300 is passed as nL = 0x2C and nH =
        // 0x01, since 300 = 1 × 256 + 44.
        byte bRead[] = {cmd, 0x24, nL, nH};
        WriteCmd(bRead);
    }

    /**
     * @param nL
     * @param nH
     * @return void    返回类型
     * @Title: SetRelativePrintPosition
     * @Description: 设置相对打印位置
     */
    public void SetRelativePrintPosition(byte nL, byte nH) {
        byte cmd = (byte) 0x1B;
        // Same low/high parameter layout as SetAbsolutePrintPosition; only the opcode byte
        // differs, 0x5C instead of 0x24.
        byte bRead[] = {cmd, 0x5C, nL, nH};
        WriteCmd(bRead);
    }

    /**
     * @return void    返回类型
     * @Title: SetDefaultLineSpacing
     * @Description: 恢复默认行间距
     */
    public void SetDefaultLineSpacing() {
        // Parameterless counterpart of SetLineSpacing below: two bytes with opcode 0x32, where
        // SetLineSpacing sends 0x33 plus a distance byte.
        byte[] cmd = {0x1B, 0x32};
        WriteCmd(cmd);
    }

    /**
     * @param dist
     * @return void    返回类型
     * @Title: SetLineSpacing
     * @Description: 设置行间距
     */
    public void SetLineSpacing(byte dist) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x33, dist};
        WriteCmd(bRead);
    }

    /**
     * @param nL
     * @param nH
     * @return void    返回类型
     * @Title: SetLeftStartSpacing
     * @Description: 设置左侧起始间距位置
     */
    public void SetLeftStartSpacing(byte nL, byte nH) {
        // Uses the 0x1D prefix rather than 0x1B; nL and nH split a 16-bit value low then high as
        // in SetAbsolutePrintPosition.
        byte bRead[] = {0x1D, 0x4C, nL, nH};
        WriteCmd(bRead);
    }

    /**
     * @param nL
     * @param nH
     * @return void    返回类型
     * @Title: SetAreaWidth
     * @Description: 设置区域打印宽度
     */
    public void SetAreaWidth(byte nL, byte nH) {
        byte bRead[] = {0x1D, 0x57, nL, nH};
        WriteCmd(bRead);
    }

    /**
     * @return void    返回类型
     * @Title: SetChineseMode
     * @Description: 设置汉字模式：选择 UTF-8 字符编码（FS ( C），文字按 UTF-8 发送时使用
     */
    public void SetChineseMode() {
        // Fixed seven-byte command. Text sent afterwards through printString is still encoded with
        // mCharsetName, GBK by default, so the charset has to be set to UTF-8 with setCharsetName
        // for the sent bytes to match this mode.
        byte[] cmd = {0x1C, 0x28, 0x43, 0x02, 0x00, 0x30, 0x02};
        WriteCmd(cmd);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetCharacterPrintMode
     * @Description: 选择字符打印模式
     */
    public void SetCharacterPrintMode(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x21, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetUnderline
     * @Description: 设置字符下划线
     */
    public void SetUnderline(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x2D, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetBold
     * @Description: 设置加粗
     */
    public void SetBold(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x45, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetCharacterFont
     * @Description: 设置字符字体
     */
    public void SetCharacterFont(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x4D, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetRotate
     * @Description: 设置字符旋转90度
     */
    public void SetRotate(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x56, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetPrintRotate
     * @Description: 设置旋转打印
     */
    public void SetPrintRotate(byte n) {
        // Prefix 0x1F here, unlike the 0x1B prefix of the character rotation command in SetRotate.
        byte cmd = (byte) 0x1F;
        byte bRead[] = {cmd, 0x6A, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetAlignMode
     * @Description: 设置对齐方式
     */
    public void SetAlignMode(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x61, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetInvertPrint
     * @Description: 设置倒置打印模式
     */
    public void SetInvertPrint(byte n) {
        byte cmd = (byte) 0x1B;
        byte bRead[] = {cmd, 0x7B, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetFontEnlarge
     * @Description: 设置字符倍宽、倍高打印
     */
    public void SetFontEnlarge(byte n) {
        byte cmd = (byte) 0x1D;
        // The whole enlargement setting is the single byte n, passed through unchanged.
        byte bRead[] = {cmd, 0x21, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetBlackReversePrint
     * @Description: 设置黑白反显打印
     */
    public void SetBlackReversePrint(byte n) {
        byte cmd = (byte) 0x1D;
        byte bRead[] = {cmd, 0x42, n};
        WriteCmd(bRead);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetChineseCharacterMode
     * @Description: 选择汉字模式
     */
    public void SetChineseCharacterMode(byte n) {
        byte cmd = (byte) 0x1C;
        byte bRead[] = {cmd, 0x21, n};
        WriteCmd(bRead);
    }

    /**
     * @return void    返回类型
     * @Title: SelChineseCodepage
     * @Description: 选择中文字库
     */
    public void SelChineseCodepage() {
        // Two-byte command; CancelChineseCodepage sends 0x1C 0x2E as its counterpart.
        byte[] cmd = {0x1C, 0x26};
        WriteCmd(cmd);
    }


    public void setHsCodepage(byte codepage) {
        // Built in a list because two checksum bytes depend on bytes around them: indices 0 to 9
        // are a fixed header, index 10 its XOR checksum, index 11 a placeholder, and indices 12 to
        // 27 are sixteen data bytes, the same number as the 16 at index 8. Only index 16 varies,
        // carrying codepage.
        ArrayList<Byte> send = new ArrayList<Byte>();
        send.add((byte) 0x03);
        send.add((byte) 0xFF);
        send.add((byte) 96);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 16);
        send.add((byte) 0x00);
        // At this point the list holds exactly ten bytes, which getHeaderChecker XORs; none of
        // them depends on a parameter, so the result is always 0x03 ^ 0xFF ^ 0x60 ^ 0x10 = 0x8C.
        send.add(getHeaderChecker(send));            // header checksum
        // Placeholder for the data checksum; it stays 0 until set(11, ...) below, and since it
        // lies outside the range starting at index 12 it does not affect that checksum.
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x25);
        send.add((byte) 0x80);
        send.add(codepage);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x01);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 0x00);
        send.add((byte) 200);
        send.add((byte) 0x00);
        send.add((byte) 200);
        send.add((byte) 0x00);

        // Must run after the last add, because getDatasChecker XORs from index 12 to the current
        // end of the list; bytes added after this call would leave index 11 out of date.
        send.set(11, getDatasChecker(send));    // data checksum

        byte[] bRead = listToArray(send);
        WriteCmd(bRead);
    }

    /**
     * XOR of elements 0 through 9; the list must already hold at least ten bytes or get throws
     * IndexOutOfBoundsException. The & 0xFF mask leaves the value unchanged once it is cast back
     * to byte.
     */
    private byte getHeaderChecker(ArrayList<Byte> param) {
        byte checksum = 0x00;
        for (int i = 0; i < 10; i++) {
            checksum ^= param.get(i);
        }
        // Format return value to 8-bit and return.
        return (byte) (checksum & 0xFF);
    }

    /**
     * XOR of every element from index 12 to the end; a list of twelve or fewer elements yields 0.
     */
    private byte getDatasChecker(ArrayList<Byte> param) {
        byte checksum = 0x00;
        for (int i = 12; i < param.size(); i++) {
            checksum ^= param.get(i);
        }
        // Format return value to 8-bit and return.
        return (byte) (checksum & 0xFF);
    }

    /**
     * Unboxes the list into a primitive array of the same length for WriteCmd(byte[]).
     */
    private byte[] listToArray(ArrayList<Byte> send) {
        byte[] bRead = new byte[send.size()];
        for (int i = 0; i < send.size(); i++) {
            bRead[i] = send.get(i);
        }
        return bRead;
    }

    /**
     * @param codepage
     * @return void    返回类型
     * @Title: setHsCodepageForCom
     * @Description: 用unicode码打印汉字
     */
    public void setHsCodepageForCom(byte codepage) {
        // Sends the same two bytes CancelChineseCodepage uses, then 0x1B 0x74 with the codepage
        // byte, so a single write leaves Chinese-character mode and selects the codepage.
        byte[] cmd = {0x1C, 0x2E, 0x1B, 0x74, codepage};
        WriteCmd(cmd);
    }

    /**
     * @param codepage
     * @return void    返回类型
     * @Title: setHsCodepageForDeskTopPos
     * @Description: 桌面收银机文字切换默认码页
     */
    public void setHsCodepageForDeskTopPos(byte codepage) {
        // Byte-for-byte the same output as setHsCodepageForCom; only the method name differs.
        byte[] cmd = {0x1C, 0x2E, 0x1B, 0x74, codepage};
        WriteCmd(cmd);
    }


    /**
     * @param codepage
     * @return void    返回类型
     * @Title: setHsCodepageFor4xx_04
     * @Description: 文字切换默认码页
     */
    public void setHsCodepageFor4xx_04(byte codepage) {
        // Also identical to setHsCodepageForCom; each of the three variants builds its own array,
        // so one can change without touching the others.
        byte[] cmd = {0x1C, 0x2E, 0x1B, 0x74, codepage};
        WriteCmd(cmd);
    }


    /**
     * @return void    返回类型
     * @Title: CancelChineseCodepage
     * @Description: 取消选择中文字库
     */
    public void CancelChineseCodepage() {
        byte[] cmd = {0x1C, 0x2E};
        WriteCmd(cmd);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetChineseUnderline
     * @Description: 设置汉字字符下划线
     */
    public void SetChineseUnderline(byte n) {
        byte cmd = (byte) 0x1C;
        byte bRead[] = {cmd, 0x2D, n};
        WriteCmd(bRead);
    }

    /**
     * @param m
     * @param t1
     * @param t2
     * @return void    返回类型
     * @Title: OpenDrawer
     * @Description: 打开钱箱
     */
    public void OpenDrawer(byte m, byte t1, byte t2) {
        byte cmd = (byte) 0x1B;
        // The three leading zero bytes are the same ones WakeUpPritner sends; here they precede
        // the drawer command within a single write, followed by m, t1 and t2 unchanged.
        byte bRead[] = {0x00, 0x00, 0x00, cmd, 0x70, m, t1, t2};
        WriteCmd(bRead);
    }

    /**
     * @return void    返回类型
     * @Title: CutPaper
     * @Description: 打印后全切纸。
     */
    public void CutPaper() {
        // Full cut sends 0x00 as the mode byte; PartialCutPaper below differs only by sending
        // 0x01.
        byte[] cmd = {0x1D, 0x56, 0x00};
        WriteCmd(cmd);
    }

    /**
     * @return void    返回类型
     * @Title: PartialCutPaper
     * @Description: 打印后部分切纸。
     */
    public void PartialCutPaper() {
        byte[] cmd = {0x1D, 0x56, 0x01};
        WriteCmd(cmd);
    }

    /**
     * @param n
     * @return void    返回类型
     * @Title: FeedAndCutPaper
     * @Description: 走纸并切纸
     */
    public void FeedAndCutPaper(byte n) {
        byte cmd = (byte) 0x1D;
        // n is sent directly as the mode byte; the two-byte overload below appends a second
        // parameter byte after m.
        byte bRead[] = {cmd, 0x56, n};
        WriteCmd(bRead);
    }

    /**
     * @param m
     * @param n
     * @return void    返回类型
     * @Title: FeedAndCutPaper
     * @Description: 走纸并切纸
     */
    public void FeedAndCutPaper(byte m, byte n) {
        byte cmd = (byte) 0x1D;
        byte bRead[] = {cmd, 0x56, m, n};
        WriteCmd(bRead);
    }

    /*----------------------------------------------------
        条码打印指令
    ----------------------------------------------------*/

    /**
     * @param n
     * @return void    返回类型
     * @Title: SetHRIPosition
     * @Description: 设置条码的可读字符位置
     */
    public void SetHRIPosition(byte n) {
        byte cmd = (byte) 0x1D;
        byte m = (byte) 0x48;
        // n selects where the human-readable text goes and is sent unchecked.
        byte bRead[] = {cmd, m, n};
        WriteCmd(bRead);
    }

    /**
     * @param nL
     * @param nH
     * @return void    返回类型
     * @Title: SetCodeMarginLeft
     * @Description: 打印条形的左边距
     */
    public void SetCodeMarginLeft(byte nL, byte nH) {
        byte cmd = (byte) 0x1D;
        byte x = (byte) 0x78;
        // nL and nH form a low/high 16-bit margin, as with the position commands above.
        byte bRead[] = {cmd, x, nL, nH};
        WriteCmd(bRead);
    }

    /**
     * @param type
     * @param code
     * @return void    返回类型
     * @Title: AddCodePrint
     * @Description: 添加条码打印
     */
    public void AddCodePrint(BarcodeType type, String code) {

        // Dispatches to the builder for each symbology; with no default branch, an enum value not
        // listed here sends nothing. QR codes take module size 6, fixed inside
        // CODE_QR_CODE(String).
        switch (type) {
            case UPC_A:
                UPCA(code);
                break;

            case UPC_E:
                UPCE(code);
                break;

            case EAN13:
                EAN13(code);
                break;

            case EAN8:
                EAN8(code);
                break;

            case CODE39:
                CODE39(code);
                break;

            case ITF:
                ITF(code);
                break;

            case CODABAR:
                CODEBAR(code);
                break;

            case CODE93:
                CODE93(code);
                break;

            case CODE128:
                Code128(code);
                break;

            case QR_CODE:
                CODE_QR_CODE(code);
                break;
        }
    }

    /**
     * @param type
     * @param code
     * @param k
     * @return void    返回类型
     * @Title: AddCodePrint
     * @Description: 添加条码打印
     */
    public void AddCodePrint(BarcodeType type, String code, int k) {
        // Identical dispatch except that k reaches the QR builder as its module-size byte; every
        // linear barcode ignores k.
        switch (type) {
            case UPC_A:
                UPCA(code);
                break;

            case UPC_E:
                UPCE(code);
                break;

            case EAN13:
                EAN13(code);
                break;

            case EAN8:
                EAN8(code);
                break;

            case CODE39:
                CODE39(code);
                break;

            case ITF:
                ITF(code);
                break;

            case CODABAR:
                CODEBAR(code);
                break;

            case CODE93:
                CODE93(code);
                break;

            case CODE128:
                Code128(code);
                break;

            case QR_CODE:
                CODE_QR_CODE(code, k);
                break;
        }
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: UPCA
     * @Description: 打印UPCA条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void UPCA(String code) {
        // Layout is 0x1D 0x6B, a type byte (0x00 here), the code's characters, then a 0
        // terminator, so the array is length + 4: an 11-digit code gives a 15-byte command.
        byte cmd = (byte) 0x1D;
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x00;
        int bufferIndex = 3;

        // Any character outside '0' to '9' makes the method return silently with nothing written;
        // an empty string passes and sends only the three header bytes and the terminator.
        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > '9' || code.charAt(i) < '0')
                return;
        }
        // Codes longer than 30 characters are also dropped, with no write and no error.
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        // Terminating zero after the data; bufferIndex equals length + 3 here, the last slot of
        // the array.
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }


    /**
     * @param code
     * @return void    返回类型
     * @Title: UPCE
     * @Description: 打印UPCE条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void UPCE(String code) {
        byte cmd = (byte) 0x1D;
        // Same layout, digit check and 30-character cap as UPCA, with type byte 0x01.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x01;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > '9' || code.charAt(i) < '0')
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: EAN13
     * @Description: 打印EAN13条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void EAN13(String code) {
        byte cmd = (byte) 0x1D;
        // Same layout and checks as UPCA with type byte 0x02; the digit count is compared only
        // against the 30-character cap, not against a symbology-specific length.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x02;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > '9' || code.charAt(i) < '0')
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: EAN8
     * @Description: 打印EAN8条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void EAN8(String code) {
        byte cmd = (byte) 0x1D;
        // Same layout and checks as UPCA with type byte 0x03.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x03;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > '9' || code.charAt(i) < '0')
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: CODE39
     * @Description: 打印CODE39条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void CODE39(String code) {
        byte cmd = (byte) 0x1D;
        // Type byte 0x04; instead of digits, any character from 32 to 127 is accepted, so letters,
        // spaces and punctuation pass.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x04;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > 127 || code.charAt(i) < 32)
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: ITF
     * @Description: 打印ITF条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void ITF(String code) {
        byte cmd = (byte) 0x1D;
        // Type byte 0x05 with the digit-only check of UPCA.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x05;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > '9' || code.charAt(i) < '0')
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: CODEBAR
     * @Description: 打印CODEBAR条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void CODEBAR(String code) {

        byte cmd = (byte) 0x1D;
        // Type byte 0x06 with the 32 to 127 character check of CODE39.
        int length = code.length();
        byte bRead[] = new byte[length + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x06;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > 127 || code.charAt(i) < 32)
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);

    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: CODE93
     * @Description: 打印CODE93条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    public void CODE93(String code) {
        byte cmd = (byte) 0x1D;
        int length = code.length();
        // Type byte 0x07; the array is length + 3, so the data runs to the end of the buffer and
        // no terminating zero follows it, unlike the builders above.
        byte bRead[] = new byte[length + 3];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x07;
        int bufferIndex = 3;

        for (int i = 0; i < length; i++) {
            if (code.charAt(i) > 127 || code.charAt(i) < 32)
                return;
        }
        if (length > 30)
            return;
        for (int i = 0; i < length; i++)
            bRead[bufferIndex++] = (byte) code.charAt(i);
        WriteCmd(bRead);

    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: Code128
     * @Description: 打印code128的条码，打印条码的字符个数（内容长度）随条码类型而定
     */
    private void Code128(String code) {
        byte cmd = (byte) 0x1D;
        // Type byte 0x08 with no character or length check; each char is cast to byte, so a char
        // above 0xFF keeps only its low eight bits.
        byte bRead[] = new byte[code.length() + 4];
        bRead[0] = cmd;
        bRead[1] = 0x6B;
        bRead[2] = 0x08;
        int bufferIndex = 3;

        for (int i = 0; i < code.length(); i++) {
            bRead[bufferIndex++] = (byte) code.charAt(i);
        }
        bRead[bufferIndex] = 0;
        WriteCmd(bRead);
    }

    /**
     * @param code 条码内容
     * @return void    返回类型
     * @Title: Code128_B
     * @Description: 打印code128的条码,最大可打印42个字符。指令中自动加入"{B"前缀
     */
    public void Code128_B(String code) {
        byte cmd = (byte) 0x1D;
        int length = code.length();
        int pos = 0;
        // Works in a fixed 1024-byte buffer: bytes 0 to 2 are the command and type 0x49, byte 3 is
        // skipped and filled with a count once the checksum's size is known, and bytes 4 and 5 are
        // the brace and 'B' prefix.
        byte bRead[] = new byte[1024];
        bRead[pos++] = cmd;
        bRead[pos++] = 0x6B;
        bRead[pos++] = (byte) 0x49;
        // Reserves index 3; each checksum branch below stores there the number of bytes from index
        // 4 to the end of the data written.
        pos++;
        bRead[pos++] = 0x7B;
        bRead[pos++] = (byte) 0x42;

        for (int i = 0; i < length; i++) {
            // Characters outside 32 to 127, and codes longer than 42 characters, return before any
            // write even though the header is already in the buffer.
            if ((code.charAt(i)) > 127 || (code.charAt(i)) < 32)
                return;
        }
        if (length > 42)
            return;
        int counta = 0;
        // Each '{' in the data is written twice and counted in counta, so the count byte grows by
        // one per brace; "a{b" puts four data bytes into the buffer.
        for (int i = 0; i < length; i++) {
            bRead[pos++] = (byte) code.charAt(i);
            if (code.charAt(i) == '{') {
                bRead[pos++] = (byte) code.charAt(i);
                counta = counta + 1;
            }
        }

        // 计算校验码
        int iSumCode = 104;
        // The checksum starts at 104 and adds each character's value minus 32 times its 1-based
        // position, computed over the original characters without the doubled braces. For "A": 104
        // + 1 × 33 = 137, and 137 % 103 = 34.
        for (int i = 0; i < length; i++) {
            iSumCode = iSumCode + ((i + 1) * (code.charAt(i) - 32));
        }
        iSumCode = iSumCode % 103;

        // Results 0 to 95 go out as one byte, value + 32, so 34 becomes 66, 'B'. The count is then
        // length + 3 + counta for the brace, 'B', the data and one checksum byte, 4 for "A".
        if ((iSumCode >= 0) && (iSumCode <= 95)) {
            bRead[pos++] = (byte) (iSumCode + 32);
            bRead[3] = (byte) (length + 3 + counta);
        } else if (iSumCode == 96)// 特殊字符
        {
            // Results 96 through 102 are not sent as value + 32; each is sent as a brace followed
            // by one character fixed per value, and the count becomes length + 4 + counta for the
            // extra byte.
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x33;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 97)// 特殊字符
        {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x32;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 98) {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x53;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 99) {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x43;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 100) {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x34;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 101) {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x41;
            bRead[3] = (byte) (length + 4 + counta);
        } else if (iSumCode == 102) {
            bRead[pos++] = (byte) 0x7B;
            bRead[pos++] = (byte) 0x31;
            bRead[3] = (byte) (length + 4 + counta);
        }

        // The whole 1024-byte buffer is passed to WriteCmd; the count at index 3 is what marks
        // where the barcode data ends inside it.
        WriteCmd(bRead);
    }

    /**
     * @param code
     * @return void    返回类型
     * @Title: CODE_QR_CODE
     * @Description: 打印CODE QR CODE条码
     */
    private void CODE_QR_CODE(String code) {
        // GS ( k: QR 模型 2，模块大小，纠错等级 L
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
        // Five writes in a fixed order: three setup commands, the second carrying module size 6,
        // then the stored data, then the print command; the data must already be stored when the
        // print command goes out.
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06});
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30});

        // getBytes() with no argument uses the platform default charset, not mCharsetName, so the
        // encoded byte count rather than the character count sets the length field.
        byte[] encodeDatas = code.getBytes();
        // The length field counts the data plus three bytes and is split low/high: 300 data bytes
        // give 303 = 1 × 256 + 47, so nL = 47 and nH = 1.
        byte nL = (byte) ((encodeDatas.length + 3) % 256);
        byte nH = (byte) ((encodeDatas.length + 3) / 256);

        // Sized to the eight header bytes plus the data, so array() returns exactly the filled
        // bytes with no padding.
        ByteBuffer cmd = ByteBuffer.allocate(8 + encodeDatas.length);
        byte[] cmdBytes = new byte[]{0x1D, 0x28, 0x6B, nL, nH, 0x31, 0x50, 0x30};
        cmd.put(cmdBytes, 0, cmdBytes.length);
        cmd.put(encodeDatas, 0, encodeDatas.length);
        WriteCmd(cmd.array());

        // GS ( k: 打印已存的 QR 码
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
    }

    /**
     * @param code
     * @param k
     * @return void    返回类型
     * @Title: CODE_QR_CODE
     * @Description: 打印CODE QR CODE条码
     */
    private void CODE_QR_CODE(String code, int k) {

        // GS ( k: QR 模型 2，模块大小，纠错等级 L
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00});
        // The caller's k replaces the fixed module size; the cast keeps only the low byte, so 262
        // would be sent as 6.
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) k});
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30});

        // Same default-charset encoding and data-plus-three length split as the one-argument
        // overload.
        byte[] encodeDatas = code.getBytes();
        byte nL = (byte) ((encodeDatas.length + 3) % 256);
        byte nH = (byte) ((encodeDatas.length + 3) / 256);

        ByteBuffer cmd = ByteBuffer.allocate(8 + encodeDatas.length);
        byte[] cmdBytes = new byte[]{0x1D, 0x28, 0x6B, nL, nH, 0x31, 0x50, 0x30};
        cmd.put(cmdBytes, 0, cmdBytes.length);

        cmd.put(encodeDatas, 0, encodeDatas.length);

        WriteCmd(cmd.array());

        // GS ( k: 打印已存的 QR 码
        WriteCmd(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
    }


    /**
     * @param strAarry
     * @return void    返回类型
     * @Title: printParameterSet
     * @Description: 打印参数设置-----指令由调用者提供
     */
    public void printParameterSet(byte[] strAarry) {
        // Passes the caller's bytes straight through with no trailing line feed, unlike
        // printByteData.
        WriteCmd(strAarry);
    }

    /**
     * @param str
     * @return void    返回类型
     * @Title: printString
     * @Description: 直接打印文本字符串
     */
    public void printString(String str) {
        try {
            // Encodes with mCharsetName, then writes one line feed; an unknown charset name throws
            // UnsupportedEncodingException, an IOException, which is caught before either write,
            // so nothing is sent.
            WriteCmd(str.getBytes(mCharsetName));
            WriteCmd(new byte[]{0x0A});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param strAarry
     * @return void    返回类型
     * @Title: printByteData
     * @Description: 打印自定义byte指令
     */
    public void printByteData(byte[] strAarry) {
        // Raw bytes, then a separate one-byte line feed write.
        WriteCmd(strAarry);
        WriteCmd(new byte[]{0x0A});
    }

    /**
     * 设置是否使用dhcp
     *
     * @param enable true：设置DHCP为动态，false：设置DHCP为静态
     */
    public void setDhcp(boolean enable) {
        // Four bytes: a fixed three-byte prefix, then 1 for dynamic or 0 for static.
        byte[] bRead = new byte[4];
        bRead[0] = 0x1F;
        bRead[1] = (byte) 0x62;
        bRead[2] = (byte) 0x44;
        if (enable) {
            bRead[3] = 1;
        } else {
            bRead[3] = 0;
        }
        WriteCmd(bRead);
    }

    /**
     * 设置静态ip参数（note：ip地址，子网掩码，默认网关）
     *
     * @param ip      ip地址，如192.168.0.110
     * @param mask    子网掩码，如255.255.255.0
     * @param gateway 默认网关：如192.168.0.1
     */
    public void setStaticIp(String ip, String mask, String gateway) {
        // Three groups in one 20-byte array: the IP after 0x1F 0x69, the mask after 0x1F 0x25
        // 0x00, and the gateway after 0x1F 0x25 0x01, each as four octet bytes.
        byte[] bRead = new byte[20];
        String[] ips = ip.split("\\.");
        String[] masks = mask.split("\\.");
        String[] gateways = gateway.split("\\.");
        bRead[0] = 0x1F;
        bRead[1] = (byte) 0x69;
        // Octets go through Short.parseShort before the byte cast so 128 to 255 fit: "255" becomes
        // 0xFF. A non-numeric part throws NumberFormatException and fewer than four parts throws
        // ArrayIndexOutOfBoundsException; neither is caught, and no byte is written.
        bRead[2] = (byte) Short.parseShort(ips[0]);
        bRead[3] = (byte) Short.parseShort(ips[1]);
        bRead[4] = (byte) Short.parseShort(ips[2]);
        bRead[5] = (byte) Short.parseShort(ips[3]);
        bRead[6] = 0x1F;
        bRead[7] = 0x25;
        bRead[8] = 0x00;
        bRead[9] = (byte) Short.parseShort(masks[0]);
        bRead[10] = (byte) Short.parseShort(masks[1]);
        bRead[11] = (byte) Short.parseShort(masks[2]);
        bRead[12] = (byte) Short.parseShort(masks[3]);
        bRead[13] = 0x1F;
        bRead[14] = 0x25;
        bRead[15] = 0x01;
        bRead[16] = (byte) Short.parseShort(gateways[0]);
        bRead[17] = (byte) Short.parseShort(gateways[1]);
        bRead[18] = (byte) Short.parseShort(gateways[2]);
        bRead[19] = (byte) Short.parseShort(gateways[3]);
        WriteCmd(bRead);
    }

    /**
     * 设置wifi参数——Open加密
     */
    private void setOpen(String ssid, byte savePara) {
        // Size 7 + ssid length: two command bytes, one length byte, the SSID, three zero bytes and
        // one save flag.
        byte[] bRead = new byte[(7 + ssid.length())];
        bRead[0] = 0x1F;
        bRead[1] = 0x77;
        // Lengths and bytes are counted per char, so only text whose chars fit in one byte
        // survives the casts unchanged.
        bRead[2] = (byte) ssid.length();
        int j = 3;

        // ssid
        for (int i = 0; i < ssid.length(); i++) {
            bRead[j++] = (byte) ssid.charAt(i);
        }

        bRead[j++] = 0x00;
        bRead[j++] = 0x00;
        bRead[j++] = 0x00;

        // Any nonzero savePara is normalized to 1.
        if (savePara == 0) {
            bRead[j] = 0x00;
        } else {
            bRead[j] = 0x01;
        }
        WriteCmd(bRead);

    }

    /**
     * 设置wifi参数——WPA_PSK 或者 WPA2_PSK加密
     */
    private void setWPA(String ssid, String password, byte savePara, byte encryptionWay, byte encryptionWay1) {
        // Size is 3 header bytes + SSID + 2 mode bytes + 1 password length + password + 1 save
        // flag, that is 7 plus both lengths; SSID "ab" with password "1234" gives 13 bytes.
        byte[] bRead = new byte[(6 + ssid.length() + password.length() + 1)];
        bRead[0] = 0x1F;
        bRead[1] = 0x77;
        bRead[2] = (byte) ssid.length();
        int j = 3;

        // ssid
        for (int i = 0; i < ssid.length(); i++) {
            bRead[j++] = (byte) ssid.charAt(i);
        }

        // encryptionWay 0 sends 0x02, any other value 0x03.
        if (encryptionWay == 0) {
            bRead[j++] = 0x02;
        } else {
            bRead[j++] = 0x03;
        }

        // This mode byte is inverted relative to its argument: encryptionWay1 0 sends 0x01, any
        // other value 0x00.
        if (encryptionWay1 == 0) {
            bRead[j++] = 0x01;
        } else {
            bRead[j++] = 0x00;
        }

        bRead[j++] = (byte) password.length();

        // password
        for (int i = 0; i < password.length(); i++) {
            bRead[j++] = (byte) password.charAt(i);
        }

        if (savePara == 0) {
            bRead[j] = 0x00;
        } else {
            bRead[j] = 0x01;
        }
        WriteCmd(bRead);

    }

    /**
     * 设置wifi参数——WEP加密
     */
    private void setWEP(String ssid, String password, byte savePara, byte wepModel) {
        // Same size and layout as setWPA; only the two mode bytes differ.
        byte[] bRead = new byte[(6 + ssid.length() + password.length() + 1)];
        bRead[0] = 0x1F;
        bRead[1] = 0x77;
        bRead[2] = (byte) ssid.length();
        int j = 3;

        // ssid
        for (int i = 0; i < ssid.length(); i++) {
            bRead[j++] = (byte) ssid.charAt(i);
        }

        // wepModel 0 sends the pair 0x00 0x01, any other value sends 0x01 0x00.
        if (wepModel == 0) {
            bRead[j++] = 0x00;
            bRead[j++] = 0x01;
        } else {
            bRead[j++] = 0x01;
            bRead[j++] = 0x00;
        }

        bRead[j++] = (byte) password.length();

        // password
        for (int i = 0; i < password.length(); i++) {
            bRead[j++] = (byte) password.charAt(i);
        }

        if (savePara == 0) {
            bRead[j] = 0x00;
        } else {
            bRead[j] = 0x01;
        }
        WriteCmd(bRead);
    }

    /**
     * 设置wifi参数接口
     *
     * @param ssid       热点名称
     * @param pwd        密码
     * @param func       wifi加密方式，0：open，1：WPA_PSK/WPA2_PSK，其他：WEP
     * @param wpaType    WPA加密类型
     * @param encryption wpa加密方式
     * @param wepMode    WEP加密模式
     * @param savePara   是否保存更改
     * @param labelType  为1时使用标签机的设置指令
     */
    public void setWifiParam(String ssid, String pwd, byte func, byte wpaType, byte encryption, byte wepMode, byte savePara, int labelType) {
        // A null or empty SSID returns before any write.
        if (ssid == null || ssid.length() == 0) {
            return;
        }
        // Exceptions from the builders, such as the NullPointerException a null pwd raises on the
        // label, WPA and WEP paths, are caught and printed, so this method does not throw and
        // nothing is sent in that case.
        try {
            // labelType 1 skips the func dispatch: the label packet carries func itself as its
            // encryption-type byte, a hidden flag of 0 and encryption, and wpaType and wepMode are
            // not used on that path.
            if (labelType == 1) {
                // 标签机指令的 hidden 字节：0，热点不隐藏
                WriteCmd(setLabelWep(ssid, pwd, savePara, (byte) 0, encryption, func));
                return;
            }
            // func 0 ignores pwd entirely; func 1 passes wpaType as the first WPA mode byte and
            // encryption as the second; any other func value takes the WEP path.
            if (func == 0) {
                setOpen(ssid, savePara);
            } else if (1 == func) {
                // WPA WPA2 两种加密模式，通过wpaType 进行设置
                setWPA(ssid, pwd, savePara, wpaType, encryption);
            } else {
                setWEP(ssid, pwd, savePara, wepMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装标签机的wifi设置指令
     *
     * @param ssid
     * @param pwd
     * @param savePara
     * @param hidden
     * @param encryption
     * @param func       wifi加密方式
     * @return 指令数据
     */
    private static byte[] setLabelWep(String ssid, String pwd, byte savePara, byte hidden, byte encryption,
                                      int func) {

        // Eleven fixed bytes precede the SSID and password bytes.
        int len = 11 + ssid.length() + pwd.length();

        byte[] setting = new byte[len];
        setting[0] = 0x1F;
        setting[1] = 0x1B;
        setting[2] = 0x1A;
        setting[3] = 0x09;
        setting[4] = 0x00;
        // Byte 5 counts the bytes that follow it: SSID "ab" and password "1234" give len 17 and a
        // count of 11, covering indices 6 to 16.
        setting[5] = (byte) (len - 6);
        setting[6] = (byte) ssid.length();
        setting[7] = (byte) pwd.length();
        // func arrives as an int and only its low byte is kept.
        setting[8] = (byte) func;// 加密方式
        setting[9] = hidden;
        setting[10] = encryption;
        int j = 11;

        // ssid
        for (int i = 0; i < ssid.length(); i++) {
            setting[j++] = (byte) ssid.charAt(i);
        }
        // password
        for (int i = 0; i < pwd.length(); i++) {
            setting[j++] = (byte) pwd.charAt(i);
        }
        return setting;
    }

    /**
     * @param bitmap
     * @param imageWidth 0:384 2:832 其他:576
     * @return void    返回类型
     * @Description: 打印图片
     */
    public void printImageWithZzf(final Bitmap bitmap, int imageWidth) {
        // Maps the width code to pixels, 0 to 384, 2 to 832 and any other value to 576;
        // BitmapUtil's output goes out in a single write.
        int width = (imageWidth == 0) ? 384 : ((imageWidth == 2) ? 832 : 576);
        BitmapUtil bitmapUtil = new BitmapUtil();
        byte[] data = bitmapUtil.GetESCBitmapTimesPrintCmd(bitmap, width);
        WriteCmd(data);
    }

    /**
     * 分段同步打印图片
     *
     * @param bitmap
     * @param imageWidth
     */
    public void printImageSync(final Bitmap bitmap, int imageWidth) {
        // Width uses the same 0/2/other mapping as printImageWithZzf; the result is then passed to
        // convertGreyImgByFloyd before packing.
        Bitmap imageCodec = BitmapConvertUtil
                .decodeSampledBitmapFromBitmap(bitmap, (imageWidth == 0) ? 384 : ((imageWidth == 2) ? 832 : 576), 4000);
        Bitmap imageBitmap = BitmapUtil.convertGreyImgByFloyd(imageCodec);
        Log.i(TAG, "printImageSync: " + imageBitmap.getWidth() + ";" + imageBitmap.getHeight());
        // Width in bytes, eight pixels per byte rounded up, split low/high: 576 pixels give 72 (nL
        // 72, nH 0), and 832 give 104.
        byte nL = (byte) (((imageBitmap.getWidth() + 7) / 8) % 256);
        byte nH = (byte) (((imageBitmap.getWidth() + 7) / 8) / 256);
        byte yL;
        byte[] cmdBuffer;

        // Bands are 30 rows, or 31 when the height is a multiple of 30. A 100-row image gives
        // bands of 30, 30, 30 and 10; a 90-row image gives 31, 31 and 28.
        int sendCount = 30;
        if (imageBitmap.getHeight() % 30 == 0) {
            sendCount = 31;
        }
        // Ceiling division, so a partial band at the bottom still gets its own pass.
        int count = (imageBitmap.getHeight() + sendCount - 1) / sendCount;
        // The slices below assume datas holds datasLength bytes per row, rows packed top to
        // bottom.
        int datasLength = ((imageBitmap.getWidth() + 7) / 8);
        byte[] datas = BitmapConvertUtil.convert(imageBitmap);

        for (int j = 0; j < count; j++) {
            if (j != count - 1) {
                // Every band but the last copies exactly sendCount rows, starting at row j ×
                // sendCount.
                byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount,
                        datasLength * sendCount * (j + 1));
                // The row count is a single byte with the high byte fixed at 0, which holds
                // because a band never exceeds 31 rows.
                cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, (byte) sendCount, 0x00};
                //发送图片打印命令
                WriteCmd(cmdBuffer);
                //发送图片数据
                WriteCmd(data);
                //每个指令集之间加一个空的打印数据
                WriteCmd(new byte[]{});
            } else {
                // The last band takes whatever remains of datas, and its row count is the height
                // minus the rows already sent.
                byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount, datas.length);
                yL = (byte) (imageBitmap.getHeight() - j * sendCount);
                //图片打印命令
                cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, yL, 0x00};
                WriteCmd(cmdBuffer);
                //打印数据
                WriteCmd(data);

                //每个指令集之间加一个空的打印数据
                WriteCmd(new byte[]{});
            }
        }
    }

    /**
     * Returns true when every byte is zero, including for an empty array.
     */
    private boolean isWhite(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }


    /***
     * 设置打印区域，切图片
     * @param bitmap
     * @param imageWidth 位图宽度(单位字节，一个字节8个位点)
     */
    public void printImageWithLimitWidthSync(final Bitmap bitmap, int imageWidth) {
        // imageWidth is in bytes, so 72 becomes a 576-pixel target; unlike printImageSync, no
        // height argument is passed and convertGreyImgByFloyd is not called.
        Bitmap bmp = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, (imageWidth * 8));
        byte nL = (byte) (((bmp.getWidth() + 7) / 8) % 256);
        byte nH = (byte) (((bmp.getWidth() + 7) / 8) / 256);
        byte[] cmdBuffer;
        // Same 30/31-row banding as printImageSync: a 60-row image gives 31 and 29.
        int sendCount = 30;
        if (bmp.getHeight() % 30 == 0) {
            sendCount = 31;
        }
        int count = (bmp.getHeight() + sendCount - 1) / sendCount;
        int datasLength = ((bmp.getWidth() + 7) / 8);
        // Packing comes from hs_bmpToDatas; the slicing below assumes the same row-by-row layout.
        byte[] datas = BitmapConvertUtil.hs_bmpToDatas(bmp);

        for (int j = 0; j < count; j++) {
            if (j != count - 1) {
                // Per-band header, then band data, then an empty write, in the same order as
                // printImageSync.
                cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, (byte) sendCount, 0x00};
                //发送图片打印命令
                WriteCmd(cmdBuffer);
                //发送图片数据
                byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount,
                        datasLength * sendCount * (j + 1));
                WriteCmd(data);
                //每个指令集之间加一个空的打印数据
                WriteCmd(new byte[]{});
            } else {
                //图片打印命令
                cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, (byte) (bmp.getHeight() - j * sendCount), 0x00};
                WriteCmd(cmdBuffer);
                //打印数据
                byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount, datas.length);
                WriteCmd(data);
                //每个指令集之间加一个空的打印数据
                WriteCmd(new byte[]{});
            }
        }
    }

    /**
     * @param key        非易失位图的键
     * @param logoFormat
     * @return void    返回类型
     * @Title: printNVLogo
     * @Description: 打印非易失位图
     */
    public void printNVLogo(byte key, int logoFormat) {
        // key is the third byte and the fourth byte is always 0.
        byte[] bRead = {0x1c, 0x70, key, 0x00};
        WriteCmd(bRead);
    }

    /**
     * @param pathList
     * @param logoFormat 0:384个像素 其他:576个像素
     * @return boolean
     * @Title: defineNVLogo
     * @Description: 定义非易失位图
     */
    public boolean defineNVLogo(String[] pathList, int logoFormat) {
        // Returns false without writing while a background image task is still running.
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        int length = pathList.length;
        // The logo count goes out first, before any file is opened.
        byte[] bRead = {0x1c, 0x71, (byte) length};
        WriteCmd(bRead);

        Bitmap bitmap;
        for (int i = 0; i < length; i++) {
            // A path that yields no bitmap ends the method with false, after the count and any
            // earlier logos have already been written.
            bitmap = BitmapConvertUtil.returnBitmap(pathList[i]);
            if (bitmap == null) {
                Log.e("logolist============", pathList[i]);
                return false;
            }
            // Scaled to 384 pixels wide when logoFormat is 0, otherwise 576.
            Bitmap im = BitmapConvertUtil
                    .decodeSampledBitmapFromBitmap(bitmap, ((logoFormat == 0) ? 384 : 576), 4000);
            byte[] datas = BitmapConvertUtil.getNVLogoByte(im);
            // Four bytes precede each logo's data: width in bytes and height in units of eight
            // rows, both rounded up and split low/high. A 384 × 100 image gives 48, 0, 13, 0.
            byte[] bXY = {(byte) (((im.getWidth() + 7) / 8) % 256), (byte) (((im.getWidth() + 7) / 8) / 256),
                    (byte) (((im.getHeight() + 7) / 8) % 256), (byte) (((im.getHeight() + 7) / 8) / 256)};
            WriteCmd(bXY);
            WriteCmd(datas);
        }
        return true;
    }


    /**
     * @param bitmap
     * @return boolean    是否已开始打印
     * @Title: printImage
     * @Description: 在后台任务中打印图片，上一张图片仍在打印时返回false
     */
    //打印图片 (总打印)
    public boolean printImage(Bitmap bitmap, final int imageWidth, PrintImageTaskCallBack mPrintImageCB, int frompage,
                              int topage, boolean enablePreview) {
        // Returns false while the tracked task is still running; otherwise frompage and topage are
        // stored in the task as curcopies and currpage and handed back to ExecEnd once the task
        // finishes.
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        mPrintImageTask = new PrintImageTask(bitmap, imageWidth, mPrintImageCB, frompage, topage, enablePreview);
        // AsyncTask.execute has to be called from the main thread; the task's doInBackground then
        // sends all the data from a worker thread.
        mPrintImageTask.execute();
        mPrintImageTask = null;
        return true;
    }

    public boolean printImage(Bitmap bitmap, final int imageWidth, PrintImageTaskCallBack mPrintImageCB, int frompage,
                              int topage) {
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        // Same as the six-argument overload with enablePreview fixed to true.
        mPrintImageTask = new PrintImageTask(bitmap, imageWidth, mPrintImageCB, frompage, topage, true);

        mPrintImageTask.execute();
        mPrintImageTask = null;
        return true;
    }

    public boolean printImage(Bitmap bitmap, final int imageWidth, PrintImageCallback mPrintImageCallback) {
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        // No page numbers; completion is reported through PrintImageCallback.onFinishPrint instead
        // of ExecEnd.
        mPrintImageTask = new PrintImageTask(bitmap, imageWidth, null, 0, 0, false);
        // The callback must be set before execute, because doInBackground reads it after the last
        // band is sent.
        mPrintImageTask.setPrintImageCallback(mPrintImageCallback);
        // Unlike the other overloads, this one leaves mPrintImageTask pointing at the started
        // task, so printImage and defineNVLogo calls made while it runs stop at their RUNNING
        // guard.
        mPrintImageTask.execute();
        return false;
    }

    //打印图片(无回调)
    public boolean printImage(Bitmap bitmap, final int imageWidth, boolean enablePreview) {
        // No callbacks are attached; enablePreview is stored in the task as isPrintPDF.
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        mPrintImageTask = new PrintImageTask(bitmap, imageWidth, null, 0, 0, enablePreview);
        mPrintImageTask.execute();
        mPrintImageTask = null;
        return true;
    }

    //打印图片
    public boolean printImage(Bitmap bitmap, final int imageWidth) {
        // No callbacks, and the preview flag is false.
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        mPrintImageTask = new PrintImageTask(bitmap, imageWidth, null, 0, 0, false);
        mPrintImageTask.execute();
        mPrintImageTask = null;
        return true;
    }

    /**
     * Background sender that scales, packs and writes one bitmap in bands, repeats that copies
     * times, then fires whichever callbacks were attached.
     */
    protected class PrintImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults to one copy; setCopies has to be called before execute to change it, since
         * doInBackground reads it.
         */
        private int copies = 1;
        private Bitmap bitmap;
        private int type;
        private PrintImageTaskCallBack mprintImageCallBack;
        private PrintImageCallback printImageCallback = null;
        private int curcopies;
        private int currpage;
        private boolean isPrintPDF;

        /**
         * type is the width code; curcopies and currpage are passed back unchanged to ExecEnd.
         */
        public PrintImageTask(Bitmap bitmap, int type, PrintImageTaskCallBack mPrintImageCB, int curcopies, int currpage, boolean isPrintPDF) {
            this.bitmap = bitmap;
            this.type = type;
            this.mprintImageCallBack = mPrintImageCB;
            this.curcopies = curcopies;
            this.currpage = currpage;
            this.isPrintPDF = isPrintPDF;
        }

        public void setCopies(int copies) {
            this.copies = copies;
        }

        public void setPrintImageCallback(PrintImageCallback cb) {
            this.printImageCallback = cb;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "type=" + type);
            // Only two widths here: code 0 gives 384 pixels and any other code 576, so code 2 does
            // not select 832 as it does in printImageSync.
            Bitmap imageCodec = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, (type == 0) ? 384 : 576, 4000);

            // Same byte-width and 30/31-row banding as printImageSync; only the separator written
            // after each band differs.
            byte nL = (byte) (((imageCodec.getWidth() + 7) / 8) % 256);
            byte nH = (byte) (((imageCodec.getWidth() + 7) / 8) / 256);
            byte yL;
            byte[] cmdBuffer;
            int sendCount = 30;
            if (imageCodec.getHeight() % 30 == 0) {
                sendCount = 31;
            }
            int count = (imageCodec.getHeight() + sendCount - 1) / sendCount;
            int datasLength = ((imageCodec.getWidth() + 7) / 8);
            byte[] datas = BitmapConvertUtil.hs_bmpToDatas(imageCodec);
            //打印张数
            for (int x = 0; x < copies; x++) {

                //每小张图片打印
                for (int j = 0; j < count; j++) {
                    //如果多个小张图片，则按分片打印
                    if (j != count - 1) {
                        //图片打印命令
                        cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, (byte) sendCount, 0x00};
                        // Header, band data, then a single line feed byte, where the synchronous
                        // methods send an empty write instead.
                        WriteCmd(cmdBuffer);
                        //打印数据
                        byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount,
                                datasLength * sendCount * (j + 1));
                        WriteCmd(data);
                        //分片图片打印命令之后添加换行
                        WriteCmd(new byte[]{0x0A});
                    } else {
                        //最后一片图片打印
                        yL = (byte) (imageCodec.getHeight() - j * sendCount);

                        //图片打印命令
                        cmdBuffer = new byte[]{0x1D, 0x76, 0x30, 0x00, nL, nH, yL, 0x00};
                        // Last band: the row count is the height minus the rows already sent, and
                        // the data is the rest of datas.
                        WriteCmd(cmdBuffer);

                        //打印数据
                        byte[] data = Arrays.copyOfRange(datas, datasLength * j * sendCount, datas.length);
                        WriteCmd(data);

                        //图片打印命令之后添加换行
                        WriteCmd(new byte[]{0x0A});
                    }
                }

            }
            // Both callbacks run on the worker thread inside doInBackground, not on the main
            // thread, and only after every copy has been written.
            if (printImageCallback != null) {
                printImageCallback.onFinishPrint();
            }
            if (mprintImageCallBack != null) {
                mprintImageCallBack.ExecEnd(this.curcopies, this.currpage);
            }
            return null;
        }

    }

    /**
     * Caller-side holder whose public fields the subclass fills and reads; BasePrintCmd itself
     * reads none of them and only calls ExecEnd, which does nothing until overridden.
     */
    public static abstract class PrintImageTaskCallBack {
        public BasePrintCmd basePrintCmd;
        /**
         * from pages number
         */
        public int frompage = 0;
        /**
         * to pages number
         */
        public int topage = 0;
        public int totalCopies = 0;

        public PrintImageTaskCallBack(BasePrintCmd basePrintCmd) {
            this.basePrintCmd = basePrintCmd;
        }

        /**
         * 打印结束回调
         * @param curcopies
         * @param currpage
         */
        public void ExecEnd(int curcopies, int currpage) {
        }
    }

    /**
     * @param Sellabel 标签命令
     * @return void    返回类型
     * @Title: SendLabelCMD
     * @Description: 发送标签命令
     */
    public void SendLabelCMD(String Sellabel) {
        // Adds CRLF and encodes with the platform default charset rather than mCharsetName.
        String label = Sellabel + "\r\n";
        byte[] bRead = label.getBytes();
        WriteCmd(bRead);
    }

    /**
     * TSC 打印条形码
     *
     * @param x
     * @param y
     * @param codeType
     * @param height
     * @param readble
     * @param rotation
     * @param narrow
     * @param wide
     * @param content
     * @return void    返回类型
     */
    public void Tsc_CodePrint(String x, String y, String codeType, String height, String readble, String rotation,
                              String narrow, String wide, String content) {
        // Alias of CodePrint in the Tsc_ naming set.
        CodePrint(x, y, codeType, height, readble, rotation, narrow, wide, content);
    }

    public void CodePrint(String x, String y, String codeType, String height, String readble, String rotation,
                          String narrow, String wide, String content) {
        // The 1024-slot array is scratch space; only the first i entries are joined. Output looks
        // like BARCODE 10,20,"128",50,1,0,2,2,"ABC" followed by CRLF, with codeType and content
        // quoted and the other values placed as given.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BARCODE";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        cmd[i++] = codeType;
        cmd[i++] = "\"";
        cmd[i++] = ",";
        cmd[i++] = height;
        cmd[i++] = ",";
        cmd[i++] = readble;
        cmd[i++] = ",";
        cmd[i++] = rotation;
        cmd[i++] = ",";
        cmd[i++] = narrow;
        cmd[i++] = ",";
        cmd[i++] = wide;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        cmd[i++] = content;
        cmd[i++] = "\"";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        // Sent through WriteCmd(String), leaving the encoding to the subclass.
        WriteCmd(stb.toString());
    }

    /**
     * TSC 打印二维码
     *
     * @param x
     * @param y
     * @param ECC
     * @param c
     * @param m
     * @param cm  内容
     */
    public void TSC_QRCODE(String x, String y, String ECC, String c, String m, String cm) {
        // One line, QRCODE x,y,ECC,c,m,"cm" plus CRLF, which is also appended to sbCmdStr while
        // debugging.
        String str = "QRCODE " + x + "," + y + "," + ECC + "," + c + "," + m + "," + "\"" + cm + "\"" + "\r\n";
        WriteCmd(str);
        if (isDebug) {
            sbCmdStr.append(str);
        }
    }


    public void Tsc_SetPRINT(String m, String n) {
        SetPRINT(m, n);
    }


    /**
     * TSC打印设置
     *
     * @param m 打印份数
     * @param n 每张标签总数
     * @return void    返回类型
     */
    public void SetPRINT(String m, String n) {
        // Produces PRINT m,n with CRLF, both values placed verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "PRINT";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = ",";
        cmd[i++] = n;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        if (isDebug)
            Log.i(TAG, "PrintText: " + str);
    }

    public void Tsc_PrintText(String x, String y, String type, String Rotation, String Xmul, String Ymul,
                              String content) {
        PrintText(x, y, type, Rotation, Xmul, Ymul, content);
    }

    /**
     * TSC 打印文字
     *
     * @param x        X开始的坐标
     * @param y        Y 开始的坐标
     * @param type     字库类型，"ARABIC"会换成"13"
     * @param Rotation 旋转角度
     * @param Xmul     X方向放大倍数
     * @param Ymul     Y方向放大倍数
     * @param content  内容（空格会被去掉）
     * @return void    返回类型
     */
    public void PrintText(String x, String y, String type, String Rotation, String Xmul, String Ymul, String content) {
        // The font name ARABIC is replaced by "13" before the command is built; every other type
        // is quoted as given.
        if (type.equals("ARABIC")) {
            type = "13";
        }
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "TEXT";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        cmd[i++] = type;
        cmd[i++] = "\"";
        cmd[i++] = ",";
        cmd[i++] = Rotation;
        cmd[i++] = ",";
        cmd[i++] = Xmul;
        cmd[i++] = ",";
        cmd[i++] = Ymul;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        // All spaces are stripped from the content, so "A B C" prints as "ABC".
        cmd[i++] = content.replaceAll(" ", "");
        cmd[i++] = "\"";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        if (isDebug)
            Log.i(TAG, "PrintText: " + str);

    }

    public void Tsc_drawBitMap(String x, String y, String nWidth, String nHeight, String mode, byte[] bmp) {
        drawBitMap(x, y, nWidth, nHeight, mode, bmp);
    }

    /**
     * TSC 打印图片
     *
     * @param x
     * @param y
     * @param nWidth
     * @param nHeight
     * @param mode
     * @param bmp
     */
    public void drawBitMap(String x, String y, String nWidth, String nHeight, String mode, byte[] bmp) {
        // The header ends with a comma after mode and no line break; the raw bitmap bytes follow
        // in a second write and CRLF in a third, and the three must stay in this order.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BITMAP";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = nWidth;
        cmd[i++] = ",";
        cmd[i++] = nHeight;
        cmd[i++] = ",";
        cmd[i++] = mode;
        cmd[i++] = ",";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        WriteCmd(stb.toString());
        WriteCmd(bmp);
        WriteCmd("\r\n");
    }

    public void Tsc_SetCLS() {
        SetCLS();
    }

    /**
     * TSC 清空缓存数据
     */
    public void SetCLS() {
        // CLS with CRLF, encoded with the platform default charset.
        String cmd = "CLS\r\n";
        byte[] bRead = cmd.getBytes();
        WriteCmd(bRead);
        if (isDebug) {
            Log.i(TAG, "PrintText: " + bRead);
        }
    }

    /**
     * TSC 自检命令
     */
    public void Tsc_SelftestPrint() {
        // Text counterpart of SelftestPrint, encoded with the platform default charset.
        String cmd = "SELFTEST\r\n";
        byte[] bRead = cmd.getBytes();
        WriteCmd(bRead);
    }

    public void Cpcl_SelftestPrint() {
        SelftestPrint();
    }

    public void Tsc_SetSize(String m, String n) {
        SetSize(m, n);
    }

    /**
     * TSC 设置纸张的宽度，长度的大小
     *
     * @param m
     * @param n
     * @return void    返回类型
     */
    public void SetSize(String m, String n) {
        // Both dimensions get a " mm" suffix: m = 40 and n = 30 give SIZE 40 mm,30 mm.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "SIZE";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //SIZE单位：mm
        cmd[i++] = ",";
        cmd[i++] = n;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //SIZE单位：mm

        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        if (isDebug)
            Log.i(TAG, "PrintText: " + str);

    }

    public void Tsc_SetGAP(String m, String n) {
        SetGAP(m, n);
    }

    /**
     * TSC 定义纸张间的附加垂直高度
     *
     * @param m
     * @param n
     * @return void    返回类型
     */
    public void SetGAP(String m, String n) {
        // Same shape as SetSize with the GAP keyword: m = 2 and n = 0 give GAP 2 mm,0 mm.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "GAP";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //GAP单位：mm
        cmd[i++] = ",";
        cmd[i++] = n;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //GAP单位：mm

        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        if (isDebug)
            Log.i(TAG, "PrintText: " + str);

    }


    public void Tsc_SetOFFSET(String m) {
        SetOFFSET(m);
    }

    /**
     * 定义纸张标签偏移高度
     *
     * @param m
     * @return void    返回类型
     */
    public void SetOFFSET(String m) {
        // A single value with " mm" appended, such as OFFSET 1 mm.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "OFFSET";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //OFFSET单位：mm
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    public void Tsc_SetSPEED(String m) {
        SetSPEED(m);
    }

    /**
     * 设置打印速度
     *
     * @param m
     * @return void    返回类型
     */
    public void SetSPEED(String m) {
        // The value is placed verbatim with no unit: SPEED 4.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "SPEED";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);


    }


    public void Tsc_SetDENSITY(String m) {
        SetDENSITY(m);
    }

    /**
     * 设置打印浓度
     *
     * @param m
     * @return void    返回类型
     */
    public void SetDENSITY(String m) {
        // DENSITY with the value verbatim and no unit.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "DENSITY";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);

    }

    public void Tsc_SetDIRECTION(String m) {
        SetDIRECTION(m);
    }

    /**
     * 打印方向设置，空字符串按"0"处理
     *
     * @param m
     * @return void    返回类型
     */
    public void SetDIRECTION(String m) {
        // An empty string is sent as DIRECTION 0; a null m throws NullPointerException at equals
        // before anything is written.
        if (m.equals("")) {
            m = "0";
        }
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "DIRECTION";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        if (isDebug)
            Log.i(TAG, "PrintText: " + str);
    }

    public void Tsc_SetREFERENCE(String m, String n) {
        SetREFERENCE(m, n);
    }

    /**
     * 设置打印标签的原点坐标
     *
     * @param m
     * @param n
     * @return void    返回类型
     */
    public void SetREFERENCE(String m, String n) {
        // REFERENCE m,n with both values verbatim and no unit.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "REFERENCE";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = ",";
        cmd[i++] = n;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);
    }


    public void Tsc_SetSHIFT(String m) {
        SetSHIFT(m);
    }

    /**
     * 设置偏移
     *
     * @param m
     * @return void    返回类型
     */
    public void SetSHIFT(String m) {
        // SHIFT with the value verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "SHIFT";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);
    }


    public void Tsc_SetCODEPAGE(String m) {
        SetCODEPAGE(m);
    }

    /**
     * 选择打印字体的码页
     *
     * @param m
     * @return void    返回类型
     */
    public void SetCODEPAGE(String m) {
        // CODEPAGE with the value verbatim; it does not change mCharsetName, which only
        // printString uses.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "CODEPAGE";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);
    }


    public void Tsc_SetFEED(String m) {
        SetFEED(m);
    }

    /**
     * 送纸命令
     *
     * @param m
     * @return void    返回类型
     */
    public void SetFEED(String m) {
        // FEED with the value verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "FEED";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);
    }

    public void Tsc_SetBACKFEED(String m) {
        SetBACKFEED(m);
    }

    /**
     * 退纸命令
     *
     * @param m
     * @return void    返回类型
     */
    public void SetBACKFEED(String m) {
        // BACKFEED with the value verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BACKFEED";
        cmd[i++] = " ";
        cmd[i++] = m;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();

        WriteCmd(str);
    }

    public void Tsc_SetFORMFEED() {
        SetFORMFEED();
    }

    /**
     * 进纸命令 （相当于标签下一张）
     *
     * @return void    返回类型
     */
    public void SetFORMFEED() {
        // Fixed FORMFEED line in the platform default charset.
        String str = "FORMFEED" + "\r\n";
        WriteCmd(str.getBytes());
    }

    public void Tsc_SetHOME() {
        SetHOME();
    }

    /**
     * HOME 命令
     *
     * @return void    返回类型
     */
    public void SetHOME() {
        // Fixed HOME line in the platform default charset.
        String str = "HOME" + "\r\n";
        WriteCmd(str.getBytes());
    }

    public void Tsc_SetSOUND(String dLevel, String dInterval) {
        SetSOUND(dLevel, dInterval);
    }

    /**
     * 蜂鸣器命令
     *
     * @param dLevel
     * @param dInterval
     * @return void    返回类型
     */
    public void SetSOUND(String dLevel, String dInterval) {
        // SOUND level,interval with both values verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "SOUND";
        cmd[i++] = " ";
        cmd[i++] = dLevel;
        cmd[i++] = ",";
        cmd[i++] = dInterval;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    public void Tsc_Beep() {
        // Fixed BEEP line sent through WriteCmd(String), unlike the binary Beep above.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BEEP";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    /**
     * 设置最大送纸长度
     *
     * @param tag
     * @return void    返回类型
     */
    public void Tsc_SetLIMITFEED(String tag) {
        // LIMITFEED with " mm" appended to the value.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "LIMITFEED";
        cmd[i++] = " ";
        cmd[i++] = tag;
        cmd[i++] = " ";
        cmd[i++] = "mm"; //LIMITFEED单位：mm
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    /**
     * tsc 画长方形
     *
     * @param x      X的坐标起始位置
     * @param y      y的坐标的起始位置
     * @param width  长方形的宽度
     * @param height 长方形的高度
     * @return void    返回类型
     */
    public void Tsc_SetBAR(String x, String y, String width, String height) {
        // BAR x,y,width,height with all four values verbatim.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BAR";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = width;
        cmd[i++] = ",";
        cmd[i++] = height;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }


    public void Tsc_drawBox(String x, String y, String xend, String yend, String thickness) {
        // BOX with start corner, end corner and thickness, comma-separated.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BOX";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = xend;
        cmd[i++] = ",";
        cmd[i++] = yend;
        cmd[i++] = ",";
        cmd[i++] = thickness;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }


    public void Tsc_PutBmp(String x, String y, String path) {
        // PUTBMP x,y,"path" as text; the path is only quoted and sent, and no local file is read.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "PUTBMP";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        cmd[i++] = path;
        cmd[i++] = "\"";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }


    public void Tsc_PutPcx(String x, String y, String path) {
        // Same shape as Tsc_PutBmp with the PUTPCX keyword.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "PUTPCX";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = "\"";
        cmd[i++] = path;
        cmd[i++] = "\"";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);

    }


    public void Tsc_ClearData(String x, String y, String width, String height) {
        // ERASE x,y,width,height.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "ERASE";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = width;
        cmd[i++] = ",";
        cmd[i++] = height;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);

    }

    /**
     * 反转的区域
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @return void    返回类型
     */
    public void Tsc_SetReverse(String x, String y, String width, String height) {
        // REVERSE x,y,width,height.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "REVERSE";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = ",";
        cmd[i++] = width;
        cmd[i++] = ",";
        cmd[i++] = height;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }


    /**
     * 下载程序文件
     *
     * @param fileName
     * @return void    返回类型
     */
    public void Tsc_loadProFile(String fileName) {
        // DOWNLOAD followed by the unquoted name; Tsc_loadDateFile below quotes its name.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "DOWNLOAD";
        cmd[i++] = " ";
        cmd[i++] = fileName;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    /**
     * @param m   文件名
     * @param cm  二进制数据的个数
     * @param cmm 二进制的数据
     * @return void    返回类型
     */
    public void Tsc_loadDateFile(String m, String cm, String cmm) {
        // DOWNLOAD "m",cm,cmm in one line with CRLF, the data passed as a string.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "DOWNLOAD";
        cmd[i++] = " ";
        cmd[i++] = "\"";
        cmd[i++] = m;
        cmd[i++] = "\"";
        cmd[i++] = ",";
        cmd[i++] = cm;
        cmd[i++] = ",";
        cmd[i++] = cmm;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    public void Tsc_endPro() {
        endPro();
    }


    public void endPro() {
        // EOP line; Tsc_endPro delegates here.
        String str = "EOP\r\n";
        byte[] bRead = str.getBytes();
        WriteCmd(bRead);
    }

    /**
     * TSC设置计数器名称和值
     *
     * @param countNumber 计数器的号码
     * @param countValue  计数器的值
     * @return void    返回类型
     */
    public void Tsc_setCounter(String countNumber, String countValue) {
        // SET COUNTER @n,value: countNumber 1 and countValue 1 give SET COUNTER @1,1.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "SET COUNTER";
        cmd[i++] = " ";
        cmd[i++] = "@";
        cmd[i++] = countNumber;
        cmd[i++] = ",";
        cmd[i++] = countValue;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
    }

    /**
     * TSC 下载文件到打印机
     *
     * @param path
     * @param name
     * @return void    返回类型
     */
    public void Tsc_downloadfile(String path, String name) {
        try {
            // available() on a freshly opened FileInputStream supplies the size used both for the
            // buffer and for the length in the header.
            FileInputStream fileInputStream = new FileInputStream(path);
            int length = fileInputStream.available();
            byte b[] = new byte[length];
            String s = "DOWNLOAD";
            s += " ";
            s += "\"";
            s += name;
            s += "\"";
            s += ",";
            s += length;
            s += ",";
            byte ch[] = s.getBytes();
            // Reads until end of file into the same buffer; the header, file bytes and CRLF are
            // written only after reading. A missing file or read error prints its message to
            // standard output and sends nothing.
            while (fileInputStream.read(b) != -1) {

            }
            WriteCmd(ch);
            WriteCmd(b);
            WriteCmd("\r\n");
            fileInputStream.close();
        } catch (Exception e) {
            System.out.print(e.getMessage());

        }
    }

    /**
     * TSC 删除文件
     *
     * @param name
     * @return void    返回类型
     */
    public void Tsc_KILL(String name) {

        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "KILL";
        cmd[i++] = " ";
        cmd[i++] = "\"";
        cmd[i++] = name;
        cmd[i++] = "\"";
        cmd[i++] = "\r\n";

        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);

    }

    public void Cpcl_ExecCMD(String cmd) {
        // The raw command plus CRLF, in the platform default charset.
        String str = cmd + "\r\n";
        WriteCmd(str.getBytes());
    }

    public void Cpcl_Begin(String label, String qty) {
        // Header line of a label: "! 0", the two static resolutions, then label and qty; label 400
        // and qty 1 give ! 0 200 200 400 1.
        StringBuffer sb = new StringBuffer();
        String temp[] = new String[1024];
        int i = 0;
        temp[i++] = "!";
        temp[i++] = " ";
        temp[i++] = "0";
        temp[i++] = " ";
        temp[i++] = Lateral_Resolution;
        temp[i++] = " ";
        temp[i++] = Vertical_Resolution;
        temp[i++] = " ";
        temp[i++] = label;
        temp[i++] = " ";
        temp[i++] = qty;
        temp[i++] = "\r\n";

        for (int j = 0; j < i; j++) {
            sb.append(temp[j]);
        }
        String str = sb.toString();
        // Starts a fresh trace, so sbCmdStr afterwards holds only this label's commands.
        if (isDebug) {
            sbCmdStr.setLength(0);
            sbCmdStr.append(str);
        }
        WriteCmd(str);
    }

    public void Cpcl_endPro() {
        // FORM and PRINT go out together in one write, closing the label opened by Cpcl_Begin.
        String str = "FORM" + "\r\n" + "PRINT" + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_SetPageWeight(String param) {
        // PAGE-WIDTH with the parameter verbatim.
        String str = "PAGE-WIDTH " + param + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);
    }

    /**
     * 水平方向文本打印
     *
     * @param x       水平打印字符坐标
     * @param y       垂直打印字符坐标
     * @param type    字体类型
     * @param size    字体大小
     * @param content 内容
     * @return void    返回类型
     */
    public void Cpcl_PrintText(String x, String y, String type, String size, String content) {
        // Space-separated TEXT x y font size content; the content is not quoted and runs to the
        // end of the line.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "TEXT";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = size;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);
    }

    /***
     * cpcl 打印90度
     * @param x
     * @param y
     * @param type
     * @param size
     * @param content
     */
    public void Cpcl_PrintText90(String x, String y, String type, String size, String content) {
        // Same layout as Cpcl_PrintText with the TEXT90 keyword.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "TEXT90";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = size;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);

    }

    /***
     * 打印180度
     * @param x
     * @param y
     * @param type
     * @param size
     * @param content
     */
    public void Cpcl_PrintText180(String x, String y, String type, String size, String content) {
        // TEXT180 keyword, otherwise identical to Cpcl_PrintText.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "TEXT180";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = size;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);

        WriteCmd(str);
    }


    /***
     * 打印270度
     * @param x
     * @param y
     * @param type
     * @param size
     * @param content
     */
    public void Cpcl_PrintText270(String x, String y, String type, String size, String content) {
        // TEXT270 keyword, otherwise identical to Cpcl_PrintText.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "TEXT270";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = size;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);
    }

    public void Cpcl_TONE(String cmd) {
        // TONE plus the parameter, traced when debugging.
        String str = "TONE " + cmd + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_SPEED(String param) {
        // Same keyword as SetSPEED but separated by a space and encoded with the default charset.
        String str = "SPEED " + param + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_SETFF(String pagesNum, String depth) {
        // SETFF with the two parameters separated by a space.
        String str = "SETFF " + pagesNum + " " + depth + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_ONFEED(String param) {
        // ON-FEED plus the parameter.
        String str = "ON-FEED " + param + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_NOPACE() {
        // Fixed NO-PACE line, traced when debugging.
        String str = "NO-PACE" + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_AUTOPACE() {
        String str = "AUTO-PACE" + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_PACE() {
        String str = "PACE" + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    public void Cpcl_JOURNAL() {
        String str = "JOURNAL" + "\r\n";
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    // 0: LEFT, 1: CENTER, 2: RIGHT
    public void Cpcl_Align(int align, String param) {
        // Blank parameters add nothing and others get one leading space: align 1 with "100" gives
        // CENTER 100. An align other than 0 to 2 leaves str empty, so a zero-length write is made;
        // a null param throws at trim. Nothing is traced in sbCmdStr.
        String str = new String();
        param = param.trim().equals("") ? param : " " + param;
        switch (align) {
            case 0:
                str = "LEFT" + param + "\r\n";
                break;
            case 1:
                str = "CENTER" + param + "\r\n";
                break;
            case 2:
                str = "RIGHT" + param + "\r\n";
                break;
            default:
                break;
        }
        WriteCmd(str.getBytes());
    }

    public void Cpcl_BARCODETEXT(String x, String y, String param) {
        // BARCODE-TEXT x y param via String.format; a null argument appears as the text null.
        String str = String.format("BARCODE-TEXT %s %s %s\r\n", x, y, param);
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str.getBytes());
    }

    /**
     * 打印一维码
     *
     * @param x
     * @param y
     * @param type    条码类型
     * @param ratio   窄快条码的色块宽度
     * @param content 内容
     */
    public void Cpcl_BARCODE(String x, String y, String type, String height, String ratio, String vter, String content) {
        // Space-separated BARCODE with type, height, ratio and vter; the content goes unquoted at
        // the end.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "BARCODE";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = height;
        cmd[i++] = " ";
        cmd[i++] = ratio;
        cmd[i++] = " ";
        cmd[i++] = vter;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);
    }

    /***
     * 垂直方向打印一维码
     * @param x
     * @param y
     * @param type
     * @param height
     * @param ratio
     * @param vter
     * @param content
     */
    public void Cpcl_VBARCODE(String x, String y, String type, String height, String ratio, String vter, String content) {
        // VBARCODE with the same fields as Cpcl_BARCODE.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "VBARCODE";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = type;
        cmd[i++] = " ";
        cmd[i++] = height;
        cmd[i++] = " ";
        cmd[i++] = ratio;
        cmd[i++] = " ";
        cmd[i++] = vter;
        cmd[i++] = " ";
        cmd[i++] = content;
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        if (isDebug)
            sbCmdStr.append(str);
        WriteCmd(str);
    }


    // 打印PCX
    public void CPCL_PrintPCX(String path, String x, String y) {
        try {
            // Reads the whole file as Tsc_downloadfile does, then writes the PCX header line, the
            // file bytes as a lowercase hex string and a closing CRLF.
            FileInputStream fileInputStream = new FileInputStream(path);
            int length = fileInputStream.available();
            byte b[] = new byte[length];
            String s = String.format("PCX %s %s\r\n", x, y);
            byte ch[] = s.getBytes();
            while (fileInputStream.read(b) != -1) {

            }
            if (isDebug)
                sbCmdStr.append(s);
            WriteCmd(ch);
            // Hex doubles the size: each file byte is sent as two characters.
            WriteCmd(bytesToHexStr(b));//最后要加个回车。
            WriteCmd("\r\n");
            fileInputStream.close();
        } catch (Exception e) {
            System.out.print(e.getMessage());

        }
    }

    // 打印PCX
    public void CPCL_PrintPCX(String x, String y, byte[] b) {
        try {
            // Sends the caller's bytes raw, not hex-encoded as the path overload does.
            int temp[] = new int[b.length];
            String s = String.format("PCX %s %s\r\n", x, y);
            byte ch[] = s.getBytes();
            WriteCmd(ch);
            WriteCmd(b);
            WriteCmd("\r\n");
        } catch (Exception e) {
            System.out.print(e.getMessage());

        }
    }

    // 字节数组转为小写十六进制字符串
    public static String bytesToHexStr(byte[] bytes) {
        String stmp = "";
        // Each byte is masked to 0 to 255 before formatting so negative bytes do not sign-extend,
        // and single digits get a leading 0: {0x0A, (byte) 0xFF} gives "0aff".
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            stmp = Integer.toHexString(bytes[i] & 0xFF);
            // 0 + stmp concatenates the int 0 with the string, producing "0a" rather than an
            // arithmetic sum.
            sb.append((stmp.length() == 1) ? 0 + stmp : stmp);
        }
        return sb.toString().toLowerCase();
    }


    /***
     * 打印不压缩的eg图片
     * @param x
     * @param y
     * @param width
     * @param height
     * @param data
     */
    public void CPCL_PrintEGImage(String x, String y, String width, String height, byte[] data) {
        // Header EG x y width height with a trailing space before CRLF, then the data as hex and a
        // CRLF; only the header is traced into sbCmdStr.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "EG";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = width;
        cmd[i++] = " ";
        cmd[i++] = height;
        cmd[i++] = " ";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        WriteCmd(bytesToHexStr(data));
        WriteCmd("\r\n");
        if (isDebug)
            sbCmdStr.append(str);
    }

    /***
     * 以二进制数据打印图片
     * @param x
     * @param y
     * @param width
     * @param height
     * @param data
     */
    public void CPCL_PrintCGImage(String x, String y, String width, String height, byte[] data) {
        // Same as EG except the data is sent as raw bytes.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = "CG";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = width;
        cmd[i++] = " ";
        cmd[i++] = height;
        cmd[i++] = " ";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        WriteCmd(data);
        WriteCmd("\r\n");
        if (isDebug)
            sbCmdStr.append(str);
    }

    /***
     * 设置打印字体大小
     * @param size1
     * @param size2
     */
    public void CPCL_SETMAG(String size1, String size2) {
        // SETMAG and its CRLF go out as two separate writes.
        String cmd = String.format("SETMAG %s %s", size1, size2);
        WriteCmd(cmd);
        WriteCmd("\r\n");
    }

    /***
     * 设置字体是否粗体
     * @param param
     */
    public void CPCL_SETBOLD(String param) {
        // !U1 SETBOLD with the parameter, in one line.
        String cmd = String.format("!U1 SETBOLD %s\r\n", param);
        WriteCmd(cmd);
    }

    /***
     * 画方形
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param size
     */
    public void CPCL_BOX(String x0, String y0, String x1, String y1, String size) {
        // BOX x0 y0 x1 y1 size, space-separated.
        String cmd = String.format("BOX %s %s %s %s %s\r\n", x0, y0, x1, y1, size);
        WriteCmd(cmd);

    }

    /***
     * 画线
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param size
     */
    public void CPCL_LINE(String x0, String y0, String x1, String y1, String size) {
        // LINE with the same five space-separated fields as CPCL_BOX.
        String cmd = String.format("LINE %s %s %s %s %s\r\n", x0, y0, x1, y1, size);
        WriteCmd(cmd);
    }

    /**
     * 画反色线
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param size
     */
    public void CPCL_INVERSELINE(String x0, String y0, String x1, String y1, String size) {
        // INVERSE-LINE with the same five fields.
        String cmd = String.format("INVERSE-LINE %s %s %s %s %s\r\n", x0, y0, x1, y1, size);
        WriteCmd(cmd);
    }


    /***
     * 结束命令
     */
    public void CPCL_End() {
        // Fixed END line through WriteCmd(String).
        String cmd = "END" + "\r\n";
        WriteCmd(cmd);
    }


    /**
     * 终止命令
     */
    public void CPCL_ABORT() {
        // Fixed ABORT line through WriteCmd(String).
        String cmd = "ABORT" + "\r\n";
        WriteCmd(cmd);
    }

    /**
     * 打印QR
     * @param QR_CMD
     * @param x
     * @param y
     * @param width
     * @param rest
     * @param msg   二维码内容
     */

    public void CPCL_QRCODE(String QR_CMD, String x, String y, String width, String rest, String msg) {
        // First line: QR_CMD, then QR, x, y, width and rest; the message follows on its own line
        // and ENDQR closes the block, in three writes. The trace gets the header and message but
        // not ENDQR.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;
        cmd[i++] = QR_CMD;
        cmd[i++] = " ";
        cmd[i++] = "QR";
        cmd[i++] = " ";
        cmd[i++] = x;
        cmd[i++] = " ";
        cmd[i++] = y;
        cmd[i++] = " ";
        cmd[i++] = width + "";
        cmd[i++] = " ";
        cmd[i++] = rest + "";
        cmd[i++] = "\r\n";
        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        WriteCmd(str);
        WriteCmd(msg + "\r\n");
        WriteCmd("ENDQR" + "\r\n");
        if (isDebug) {
            sbCmdStr.append(str);
            sbCmdStr.append(msg);
        }
    }


    //--------------------------
    //START WAYBILL API
    //--------------------------
    public void zpl_test() {
        // One fixed label written immediately; most other zpl_ builders return text instead of
        // writing.
        String l1 = "^XA^FO20,20^A0N,30,30^FDZPL TEST^FS";
        String l2 = "^XZ";
        String zpl = l1 + l2;
        WriteCmd(zpl);
    }

    /*****
     * 打印txt
     * @param x
     * @param y
     * @param font 字库
     * @param fontRotation 字符方向
     * @param fontWidth   字体宽度
     * @param fontHeight  字体高度
     * @param value
     * @return 组装好的指令
     */
    public String zpl_printText(String x, String y, String font, String fontRotation, String fontWidth, String fontHeight, String value) {
        // Returns without writing: x 10, y 20, font 0, rotation N, 30 and 30, value HI give
        // ^FO10,20^A0N,30,30^FDHI^FS, with font and rotation joined without a separator.
        StringBuffer stb = new StringBuffer();
        String cmd[] = new String[1024];
        int i = 0;

        cmd[i++] = "^FO";
        cmd[i++] = x;
        cmd[i++] = ",";
        cmd[i++] = y;
        cmd[i++] = "^A";
        cmd[i++] = font;
        cmd[i++] = fontRotation;
        cmd[i++] = ",";
        cmd[i++] = fontWidth;
        cmd[i++] = ",";
        cmd[i++] = fontHeight;
        cmd[i++] = "^FD";
        cmd[i++] = value;
        cmd[i++] = "^FS";

        for (int j = 0; j < i; j++) {
            stb.append(cmd[j]);
        }
        String str = stb.toString();
        return str;
    }

    /*****
     * 打印图片
     * @param x （位图左上角X轴坐标）
     * @param y （位图左上角Y轴坐标）
     * @param power
     * @param bitmap
     */
    @Deprecated
    public void zpl_printImage_DG(String x, String y, String power, Bitmap bitmap) {
        // The packed rows are turned into hex text with the spaces removed.
        byte[] data = BitmapConvertUtil.TSCSDK_bmpToDatas(bitmap);
        String bytesToHexStr = FuncUtils.ByteArrToHex(data);
        String dataCmd = bytesToHexStr.replace(" ", "");
        //总数据长度
        int totalLength = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight();
        //宽长度
        int length = (bitmap.getWidth() + 7) / 8;
        StringBuffer dateString = (new StringBuffer());
        for (int i = 0; i < dataCmd.length(); i++) {
            char ch = dataCmd.charAt(i);
            dateString.append(ch);
            // Inserts "\n\r" after each hex-character position i that is a nonzero multiple of
            // length, the width in bytes.
            if (i != 0 && i % length == 0) {
                dateString.append("\n\r");
            }
        }
        Log.e("", dateString.toString());

        StringBuffer stb1 = new StringBuffer();
        // Stores the image as R:IMAGE.GRF with ~DG, then a label recalls it at x,y with ^XG, using
        // power for both magnification values; everything goes out in one write.
        stb1.append("~DGR:IMAGE.GRF," + totalLength + "," + length + "," + dateString + "\n\r");
        stb1.append("^XA");
        stb1.append("^FO" + x + "," + y + "");
        stb1.append("^XGR:IMAGE.GRF," + power + "," + power + "^FS");
        stb1.append("^XZ");
        Log.e("", stb1.toString());

        WriteCmd(stb1.toString());

    }


    /*****
     * 打印图片（^GF，zlib压缩并附带CRC）
     * @param x （位图左上角X轴坐标）
     * @param y （位图左上角Y轴坐标）
     * @param bitmap
     */
    public String zpl_printImage_GF(String x, String y, Bitmap bitmap) {
        //bitmap转 zpl GF格式 16进制序列数据  zlib 压缩图片数据
        byte[] src = BitmapConvertUtil.zpl_bmpToDatas(bitmap);
        // zlibCompress supplies the text placed between :Z64: and the closing colon.
        String dst = BitmapConvertUtil.zlibCompress(src);
        //组装打印数据
        //总打印长度
        int bitValue = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight();
        StringBuffer stb = new StringBuffer("");
        stb.append("^FO" + x + "," + y + "\n");
        stb.append("^GFA," + bitValue + "," + bitValue + "," + (bitmap.getWidth() + 7) / 8 + ",");
        stb.append(":Z64:" + dst + ":");
        // A CRC from CRCUtil over the compressed text's bytes, hex-formatted with spaces removed,
        // closes the field before ^FS.
        stb.append(FuncUtils.ByteArrToHex(CRCUtil.getCRCByteValue(dst.getBytes())).replace(" ", "") + "^FS\n");

        return stb.toString();
    }

    /***
     * 打印qr
     * @param x
     * @param y
     * @param row
     * @param code （二维码数据：String）
     */
    public String zpl_QRCode(String x, String y, String row, String code) {
        StringBuffer stb = new StringBuffer();
        // ^BQN,2, then row, followed by field data prefixed with MA,.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BQN,2," + row + "");
        stb.append("^FDMA," + code + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码code128
     * @param x
     * @param y
     * @param k
     * @param codeLength（高度）
     * @param code（code数据：String）
     */
    public String zpl_code128(String x, String y, String k, String codeLength, String code) {
        // Note the placement: k goes into ^FD as the field data, while code is the parameter after
        // codeLength inside ^BCN.
        StringBuffer stb = new StringBuffer();
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BCN," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码codeBar
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     * @param n
     * @param d
     */
    public String zpl_codabar(String x, String y, String k, String codeLength, String code, String n, String d) {
        StringBuffer stb = new StringBuffer();
        // ^BKN,N, then codeLength, d, code and n in that order; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BKN,N," + codeLength + "," + d + "," + code + "," + n + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码code39
     * @param x
     * @param y
     * @param k
     * @param codeLength（高度）
     * @param code （code数据：String）
     */
    public String zpl_code39(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^B3N,N, then codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^B3N,N," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码EAN8
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     */
    public String zpl_EAN8(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^B8N with codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^B8N," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码EAN13
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     */
    public String zpl_EAN13(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^BEN with codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BEN," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码UPC_A
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     */
    public String zpl_UPC_A(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^BUN with codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BUN," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码UPC_E
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     */
    public String zpl_UPC_E(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^B9N with codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^B9N," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码EAN14
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     */
    public String zpl_EAN14(String x, String y, String k, String codeLength, String code) {
        StringBuffer stb = new StringBuffer();
        // ^B2N with codeLength and code; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^B2N," + codeLength + "," + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /**
     * 打印一维码 GS1
     *
     * @param x
     * @param y
     * @param k
     * @param codeLength
     * @param code（code数据：String）
     * @param d
     */
    public String zpl_GS1(String x, String y, String k, String codeLength, String code, String d) {
        StringBuffer stb = new StringBuffer();
        // ^BRN with fixed 1 and 2 among the parameters and a space after some commas, exactly as
        // built here; k is the field data.
        stb.append("^FO" + x + "," + y + "");
        stb.append("^BRN," + codeLength + ", " + 1 + ", " + d + "," + 2 + ", " + code + "");
        stb.append("^FD" + k + "^FS");
        return stb.toString();
    }

    /*****
     * 一张标签开始
     */
    public String zpl_start() {
        StringBuffer stb = new StringBuffer();
        // ^XA opens a label and zpl_end's ^XZ closes it, with the other builders' text joined
        // between them.
        stb.append("^XA");
        return stb.toString();
    }


    /*****
     * 打印张数
     */
    public String zpl_printCopies(String popies) {
        StringBuffer stb = new StringBuffer();
        // ^PQ plus the count and a newline.
        stb.append("^PQ" + popies + "\n");
        return stb.toString();
    }

    /*****
     * 一张标签结束
     */
    public String zpl_end() {
        StringBuffer stb = new StringBuffer();
        stb.append("^XZ");
        return stb.toString();
    }

    public void zpl_setUsbEnable(boolean flag) {
        StringBuffer stb = new StringBuffer();
        // Written immediately, unlike most zpl_ builders: true sends ^DISUSB1 and false ^DISUSB0,
        // both ending in "\n\r".
        if (flag) {
            stb.append("^DISUSB1\n\r");
            WriteCmd(stb.toString());
        } else {
            stb.append("^DISUSB0\n\r");
            WriteCmd(stb.toString());
        }
    }

    /*****
     * 设置标签大小
     *
     * @param width
     * @param height
     * @return
     *
     */
    public String zpl_setLabelSize(String width, String height) {
        // Multiplies each size by 8 before formatting: "60" and "40" give ^PW480^LL320; text that
        // is not an integer throws NumberFormatException.
        int w = Integer.parseInt(width) * 8;
        int h = Integer.parseInt(height) * 8;
        StringBuffer stb = new StringBuffer();
        stb.append("^PW" + w + "^LL" + h + "\n\r");
        return stb.toString();
    }

    /*****
     * 设置打印方向
     *
     * @param orientation
     * @return
     *
     */
    public String zpl_setPrintOritention(String orientation) {
        StringBuffer stb = new StringBuffer();
        // ^PO plus the orientation, ending in "\n\r".
        stb.append("^PO" + orientation + "\n\r");
        return stb.toString();
    }

    /*****
     * 查询打印机状态
     *
     * @return
     *
     */
    public String zpl_readPrinterStatus() {
        StringBuffer stb = new StringBuffer();
        // Returns the ~HS text without sending it.
        stb.append("~HS");
        return stb.toString();
    }


    /*****
     * 查询打印机序列号
     * @return
     */
    @Deprecated
    public String zpl_getPrinterSN() {
        // Returns the ~HQSN text without sending it.
        StringBuffer stb = new StringBuffer();
        stb.append("~HQSN");
        return stb.toString();
    }

    public String zpl_setPrinterDenisty(int indexid) {
        StringBuffer stb = new StringBuffer();
        // ~SD with the number and CRLF: 10 gives ~SD10.
        stb.append("~SD" + indexid + "\r\n");
        return stb.toString();
    }

    public void setCharsetName(String charsetName) {
        // Null is ignored, so this setter never leaves mCharsetName null, unlike setmCharsetName.
        if (charsetName != null) {
            this.mCharsetName = charsetName;
        }
    }
}

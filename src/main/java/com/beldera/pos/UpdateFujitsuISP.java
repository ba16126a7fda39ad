/*
 * Drives a serial in-system programming session with a microcontroller. The public methods copy
 * chip definition values into static fields and post a message, and a Handler on this thread's
 * Looper runs the matching command sequence over the Pos port. Start the thread, call
 * waitForHandlerReady, then request a stage; a request is dropped when the handler or Pos is null
 * or the port is closed. Each protocol step clears the read thread, writes a Cmd table, reads a
 * fixed-length reply within a timeout and checks its bytes. Progress and errors go out as
 * broadcast Intents, and raw traffic is appended to a dump file.
 */
package com.beldera.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.beldera.rw.TTYTermios;
import com.beldera.utils.DataUtils;

import java.io.FileInputStream;
import java.util.Map;

/**
 * 富士通微机普通ISP升级模块
 * 
 *         Download 阶段流程 ： Reset -> Download -> Reset -> Baudrate2 -> E8
 */
public class UpdateFujitsuISP extends Thread {
	/**
	 * Intent action for the debug text broadcast by the outer debug method; the text travels under
	 * DEBUG_EXTRA.
	 */
	public static final String DEBUG = "com.beldera.pos.UpdateFujitsuISP.debug";
	public static final String DEBUG_EXTRA = "com.beldera.pos.UpdateFujitsuISP.debug_extra";

	/**
	 * Message codes that the public request methods post and handleMessage switches on.
	 */
	private static final int WHAT_DOWNLOAD = 1001;
	private static final int WHAT_ERASE = 1002;
	private static final int WHAT_BLANK_CHECK = 1003;
	private static final int WHAT_PROGRAM_AND_VERIFY = 1004;

	/**
	 * Created inside run once the Looper is prepared, and cleared by quit. It is volatile so that
	 * the polling in waitForHandlerReady and the null checks in the request methods see the write
	 * made on this thread.
	 */
	private static volatile UpdateFujitsuISPHandler updateFujitsuISPHandler;

	/**
	 * Static, so every instance and the static nested handler share the last Context and Pos
	 * passed to a constructor.
	 */
	private static Context mContext;
	private static Pos mPos;

	/**
	 * Defaults that download overwrites from the chip definition before posting its message.
	 * loadaddress is packed into the download command header, and baudrate2 is the speed the port
	 * is reopened at after the baud command.
	 */
	private static int loadaddress = 0x20000000;
	private static String downloadfile;
	private static int baudrate = 9600;
	private static int baudrate2 = 115200;
	/**
	 * Erase end address, which erase takes from the first EndAddress entry.
	 */
	private static int endaddress1 = 0xffff;
	/**
	 * Parallel arrays filled by blank_check; entry i of both arrays forms one range to check.
	 */
	private static int[] startAddresses;
	private static int[] endAddresses;

	private static String programfile;
	private static String dumpfile;

	/**
	 * Started by run before the handler exists and stopped by quit; every command reads its
	 * replies through it.
	 */
	private static ReadThread readthread;

	/**
	 * Only stores the Pos and Context in static fields; the Looper and handler come into being
	 * when the thread is started and run executes.
	 */
	public UpdateFujitsuISP(Pos pos, Context ctx) {
		mPos = pos;
		mContext = ctx;
	}

	/**
	 * Busy-waits in 10 ms steps until run has published the handler, so call it only after start.
	 */
	public void waitForHandlerReady() {
		while (updateFujitsuISPHandler == null) {
			SystemClock.sleep(10);
		}
	}

	/**
	 * which picks the column of the Baud and Baud2 arrays, while DownloadFile and LoadAddress
	 * always use their first entry. The file path is prefixPath joined directly to that entry,
	 * with no separator added. Integer.decode accepts a 0x prefix, so "0x20000000" yields
	 * 536870912; a malformed value throws NumberFormatException on the caller's thread before
	 * anything is posted.
	 */
	public void download(String prefixPath, Map<String, Object> chipdef, int which) {
		if (updateFujitsuISPHandler != null && mPos != null) {
			downloadfile = prefixPath + ((String[]) chipdef.get(ChipdefConstant.DOWNLOADFILE))[0];
			debug("Download File: " + downloadfile + "\n");
			loadaddress = Integer.decode(((String[]) chipdef.get(ChipdefConstant.LOADADDRESS))[0]);
			debug("Load Address: " + Integer.toHexString(loadaddress) + "\n");
			baudrate = Integer.parseInt(((String[]) chipdef.get(ChipdefConstant.BAUD))[which]);
			baudrate2 = Integer.parseInt(((String[]) chipdef.get(ChipdefConstant.BAUD2))[which]);
			debug("Baudrate: " + baudrate + ", Baudrate2: " + baudrate2 + "\n");
			// The fields are updated even when the port is closed; only the message is withheld.
			if (mPos.POS_IsOpen()) {
				Message msg = updateFujitsuISPHandler.obtainMessage();
				msg.what = WHAT_DOWNLOAD;
				updateFujitsuISPHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only the first EndAddress entry is used. It is stored for Cmd_Chip_Erase, which packs it
	 * little-endian after the command byte.
	 */
	public void erase(Map<String, Object> chipdef) {
		if (updateFujitsuISPHandler != null && mPos != null) {
			endaddress1 = Integer.decode(((String[]) chipdef.get(ChipdefConstant.ENDADDRESS))[0]);
			debug("Erase Address: " + Integer.toHexString(endaddress1) + "\n");
			if (mPos.POS_IsOpen()) {
				Message msg = updateFujitsuISPHandler.obtainMessage();
				msg.what = WHAT_ERASE;
				updateFujitsuISPHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Every StartAddress and EndAddress entry is decoded, and the new arrays replace those of any
	 * earlier call. The handler indexes endAddresses with each start index, so EndAddress needs at
	 * least as many entries as StartAddress.
	 */
	public void blank_check(Map<String, Object> chipdef) {
		if (updateFujitsuISPHandler != null && mPos != null) {
			String[] st = (String[]) chipdef.get(ChipdefConstant.STARTADDRESS);
			startAddresses = new int[st.length];
			for (int i = 0; i < st.length; i++)
				startAddresses[i] = Integer.decode(st[i]);

			String[] et = (String[]) chipdef.get(ChipdefConstant.ENDADDRESS);
			endAddresses = new int[et.length];
			for (int i = 0; i < et.length; i++)
				endAddresses[i] = Integer.decode(et[i]);

			if (mPos.POS_IsOpen()) {
				Message msg = updateFujitsuISPHandler.obtainMessage();
				msg.what = WHAT_BLANK_CHECK;
				updateFujitsuISPHandler.sendMessage(msg);
			}
		}
	}

	public void program_and_verify(String file) {
		if (updateFujitsuISPHandler != null && mPos != null) {
			if (mPos.POS_IsOpen()) {
				Message msg = updateFujitsuISPHandler.obtainMessage();
				msg.what = WHAT_PROGRAM_AND_VERIFY;
				updateFujitsuISPHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void run() {
		// prepare must come before the handler is created, because the no-argument Handler
		// constructor binds to the current thread's Looper.
		Looper.prepare();
		readthread = new ReadThread(mPos);
		readthread.start();
		// The handler is published only after the read thread's loop is ready, so a message posted
		// once waitForHandlerReady returns finds the reader running.
		readthread.waitforloopready();
		updateFujitsuISPHandler = new UpdateFujitsuISPHandler();
		// Blocks here, dispatching messages one at a time until quit stops the Looper, so the
		// stages never overlap.
		Looper.loop();
	}

	/**
	 * Stops the Looper, which ends run and discards pending messages. It then clears the handler
	 * so later request calls do nothing, and stops the read thread.
	 */
	public void quit() {
		if (updateFujitsuISPHandler != null) {
			updateFujitsuISPHandler.getLooper().quit();
			updateFujitsuISPHandler = null;
		}

		if (readthread != null) {
			readthread.quit();
		}
	}

	/**
	 * Read by the outer debug method; setDebug in the handler writes this flag.
	 */
	private static boolean debug = true;

	/**
	 * When enabled and a Context is present, sends info as a broadcast under DEBUG; otherwise the
	 * text is dropped.
	 */
	private void debug(String info) {
		if (debug) {
			if (mContext != null) {
				Intent intent = new Intent(DEBUG);
				intent.putExtra(DEBUG_EXTRA, info);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Keys of the chip definition map. Each value is read as a String[]; addresses are parsed with
	 * Integer.decode and baud rates with Integer.parseInt.
	 */
	public static class ChipdefConstant {
		public static final String CHIPNAME = "ChipName";
		public static final String FLASHSIZE = "FlashSize";
		public static final String CLOCK = "Clock";
		public static final String DOWNLOADFILE = "DownloadFile";
		public static final String LOADADDRESS = "LoadAddress";
		public static final String BAUD = "Baud";
		public static final String BAUD2 = "Baud2";
		public static final String ENDADDRESS = "EndAddress";
		public static final String STARTADDRESS = "StartAddress";
	}

	/**
	 * Runs on the ISP thread and owns the protocol. Each Cmd_ method writes one command and
	 * returns true only when the expected reply arrives, and handleMessage chains these methods
	 * into stages. It reads the outer class's static fields directly, so their values must be set
	 * before the message is posted.
	 */
	public static class UpdateFujitsuISPHandler extends Handler {
		public static final String DEBUG = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.debug";
		public static final String DEBUG_EXTRA = "com.beldera.UpdateFujitsuISP.UpdateFujitsuISPHandler.debug_extra";

		/**
		 * Progress broadcast sent by updateInfo, carrying the byte index and the total under the
		 * INDEX and SUM extras.
		 */
		public final static String UPDATE_INFO = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info";
		public final static String UPDATE_INFO_EXTRA_INDEX = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_index";
		public final static String UPDATE_INFO_EXTRA_SUM = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_sum";
		public final static String UPDATE_INFO_EXTRA_ARG1 = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_arg1";
		public final static String UPDATE_INFO_EXTRA_ARG2 = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_arg2";

		/**
		 * Flag read by the handler's own debug method, separate from the outer class's flag.
		 */
		private static boolean debug = true;

		public UpdateFujitsuISPHandler() {
			super();
		}

		/**
		 * Reply timeout in milliseconds for short exchanges. longtimeout is used for the CR read,
		 * erase, CR set, blank check and program replies, and for the program data write.
		 */
		int timeout = 2000;// 2s
		int longtimeout = 5000;// 5s
		/**
		 * Loaded by the download stage and read by Cmd_Download; binflen is the length given in
		 * the download command header.
		 */
		byte[] downloadfiledata = null;
		int binflen = 0;

		@Override
		public void handleMessage(final Message msg) {
			// Each message runs with the reader started, and the reader is paused afterwards. A
			// break inside a case leaves only the switch, so pauseread runs on every path,
			// including error exits.
			if (readthread != null) {
				readthread.startread();
				switch (msg.what) {
				case WHAT_DOWNLOAD: {
					int retry = 0;
					debug("Stage: Download\n");
					if (downloadfile == null) {
						debug("Error: download file point to null\n");
						break;
					}

					try {
						FileInputStream fis = new FileInputStream(downloadfile);
						// The length comes from available(), and one read call fills an array of
						// that size.
						binflen = fis.available();
						downloadfiledata = new byte[binflen];
						fis.read(downloadfiledata, 0, downloadfiledata.length);
						fis.close();
						debug("Read download file success\n");
						// Byte 7 of the image is overwritten before transfer, so the data sum sent
						// after the image covers the changed value. A file shorter than eight
						// bytes throws here, lands in the catch and ends the stage.
						downloadfiledata[7] = 0x01;
					} catch (Exception e) {
						debug("Error: Exception in read download file\n");
						break;
					}

					// The steps run strictly in order, and each runs only if the one before it
					// returned true. The first failure ends the stage, with only that step's error
					// logged.
					if (Cmd_Reset()) {
						if (Cmd_Download()) {
							if (Cmd_Reset()) {
								if (Cmd_Baudrate2()) {
									// E8 is tried up to three times. retry stays below 3 only when
									// an attempt succeeded, so the end message is logged only in
									// that case.
									for (retry = 0; retry < 3; retry++) {
										if (Cmd_E8()) {
											break;
										}
									}
									if (retry != 3) {
										debug("Download Stage End\n");
									}
								}
							}
						}
					}
				}
					break;
				case WHAT_ERASE: {
					int retry = 0;
					// The CR data read is tried up to three times, and the chip erase is sent only
					// after one attempt succeeds; the erase result is reported only through
					// Cmd_Chip_Erase's own debug output.
					for (retry = 0; retry < 3; retry++)// CR Data Read
					{
						if (Cmd_CR_Data_Read())
						{
							break;
						}
					}
					if (retry != 3) {
						Cmd_Chip_Erase();
					}

				}
					break;

				case WHAT_BLANK_CHECK: {
					int retry = 0;
					// stops at the first range that is not blank
					for (retry = 0; retry < startAddresses.length; retry++)
					{
						// The end address is passed plus one, so a definition range of 0x0000 to
						// 0xFFFF goes out as start 0x0000 and end 0x10000.
						if (!Cmd_Blank_Check(startAddresses[retry], endAddresses[retry] + 1)) {
							break;
						}
					}
					// retry reaches the array length only when every range passed. With no ranges
					// at all, the loop is skipped and the flash is reported blank.
					if (retry == startAddresses.length) {
						debug("The Flash is blank");
					}
				}
					break;
				default:
					break;
				}
				readthread.pauseread();
			}
		}

		// Reset(18)
		// R:(1byte) 11 ok
		private boolean Cmd_Reset() {

			// Sends the single reset byte and expects exactly one reply byte of 0x11; a missing
			// reply or any other value returns false. Clearing the reader first keeps stale bytes
			// from being taken as the reply.
			byte[] readbuf = new byte[128];
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.reset, 0, Cmd.reset.length, timeout);
			if (writelen != 1) {
				debug("Error: Write Reset Command Error - ret=" + writelen + "\n");
				return false;
			}

			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(Cmd.reset));

			int readlen = readthread.read(readbuf, 0, 1, timeout);
			if (readlen != 1) {
				debug("Error: Reset Rec Transfer Failed - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] != 0x11) {
				debug("Error: Reset fault\n");
				return false;
			}

			debug("Reset\n");
			dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(readbuf, 0, readlen)));
			return true;
		}

		// Cmd_Download=00
		// W:(10byte) 00, loadaddress(4byte), downloadfilelen(4byte), sum
		// R:(1byte) 01 ok, 02 sum error, 04 command error
		// W:download file data byte by byte, then the data sum
		// R:(1byte) 01 Download Success, 02 sum error
		private boolean Cmd_Download() {

			// Runs the whole download exchange: the header, an acknowledgement, the image one byte
			// per write, a trailing data sum and a final acknowledgement. It returns true only
			// when both replies are 0x01, and it relies on binflen and downloadfiledata already
			// being set by the download stage.
			byte[] readbuf = new byte[128];

			// Header layout: the command byte, then the load address and the length, each
			// little-endian over four bytes, then a one-byte sum of the first nine bytes that
			// wraps on overflow. With loadaddress 0x20000000 and binflen 0x1234, the bytes are 00
			// 00 00 00 20 34 12 00 00 and the sum is 0x20 + 0x34 + 0x12 = 0x66.
			Cmd.download[0] = 0x00;
			Cmd.download[1] = (byte) (loadaddress & 0xFF);
			Cmd.download[2] = (byte) ((loadaddress >> 8) & 0xFF);
			Cmd.download[3] = (byte) ((loadaddress >> 16) & 0xFF);
			Cmd.download[4] = (byte) ((loadaddress >> 24) & 0xFF);
			Cmd.download[5] = (byte) (binflen & 0xFF);
			Cmd.download[6] = (byte) ((binflen >> 8) & 0xFF);
			Cmd.download[7] = (byte) ((binflen >> 16) & 0xFF);
			Cmd.download[8] = (byte) ((binflen >> 24) & 0xFF);
			Cmd.download[9] = 0x00;
			for (int i = 0; i <= 8; i++) {
				Cmd.download[9] += Cmd.download[i];
			}

			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.download, 0, Cmd.download.length, timeout);
			if (writelen != Cmd.download.length) {
				debug("Error: Write Download Command Failed - ret=" + writelen + "\n");
				return false;
			}

			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(Cmd.download));

			// When no byte arrives, readbuf[0] still holds the 0 it was allocated with, so the
			// switch takes the default branch and the method returns false.
			int readlen = readthread.read(readbuf, 0, 1, timeout);
			switch ((int) readbuf[0]) {
			case 0x01:// ACK(Success)
				debug("Starting Download\n");
				dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(readbuf, 0, readlen)));
				break;

			case 0x02:// sum error

				debug("Error: Sum Error\n");
				return false;
			case 0x04:// command error

				debug("Error: Command Error\n");
				return false;
			default:

				debug("Error: Unknow Error\n");
				return false;
			}

			int sended = 0;
			int sum = 0;

			readbuf[0] = 0;
			// Each byte is added to sum as a signed value, but only the low eight bits are sent,
			// which equals the unsigned sum modulo 256. For bytes 0xFF and 0x02, -1 + 2 = 1, and
			// (0xFF + 0x02) & 0xFF is also 0x01. Progress is broadcast after every byte with its
			// zero-based index.
			for (sended = 0; sended < downloadfiledata.length; sended++) {
				sum += downloadfiledata[sended];
				writelen = mPos.POS_Write(downloadfiledata, sended, 1, timeout);
				if (writelen != 1) {
					debug("Error: Write Download File Failed - ret=" + writelen + "\n");
					break;
				}

				updateInfo(sended, downloadfiledata.length, "", "");

				dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(downloadfiledata, sended, writelen)));
			}

			if (sended != downloadfiledata.length) {
				// Integer.MIN_VALUE as the index tells progress listeners that the transfer
				// stopped early.
				updateInfo(Integer.MIN_VALUE, downloadfiledata.length, "", "");
				return false;
			}

			readthread.clear();
			byte[] _sum = new byte[1];
			_sum[0] = (byte) (sum & 0xff);
			writelen = mPos.POS_Write(_sum, 0, 1, timeout);
			if (writelen != 1) {
				debug("Error: Write Download File Sum Failed - ret=" + writelen + "\n");
				return false;
			}

			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(_sum, 0, 1)));

			readlen = readthread.read(readbuf, 0, 1, timeout);
			if (readlen != 1) {
				debug("Download Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			switch ((int) readbuf[0]) {
			case 0x01:// ACK(Success)
				debug("Download Success\n");
				dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(readbuf, 0, readlen)));
				break;
			case 0x02:// sum error

				debug("Error: Sum Error\n");
				return false;
			default:
				debug("Unknow Download Error - ret=" + readlen + "\n");
				return false;
			}

			return true;
		}

		// Cmd_Baudrate2=40
		// R:(1byte) 31 ok, then the port is reopened at baudrate2
		private boolean Cmd_Baudrate2() {
			// Sends the baud command table and expects 0x31; only then is the local port reopened
			// at baudrate2 with no parity, so both ends change speed after the acknowledgement.
			// The outcome of open does not change the return value; a failed reopen is reported
			// only through debug.
			byte[] readbuf = new byte[128];
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.baudrate, 0, Cmd.baudrate.length, timeout);
			if (writelen != Cmd.baudrate.length) {
				debug("Error: Write Baudrate Command Error - ret=" + writelen + "\n");
				return false;
			}

			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(Cmd.baudrate));

			int readlen = readthread.read(readbuf, 0, 1, timeout);
			if (readlen != 1) {
				debug("Baudrate Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] != 0x31) {
				debug("Error: Baudrate Command Error - rec=" + Integer.toHexString(readbuf[0] & 0xff) + "\n");
				return false;
			}

			dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(readbuf, 0, readlen)));

			open(baudrate2, TTYTermios.Parity.NONE);
			dump("\r\n baudrate2");
			return true;
		}

		// Cmd_E8=e8
		// W:(1byte)E8
		// R:(1byte) 31 ok
		private boolean Cmd_E8() {
			// Sent at the new speed after Cmd_Baudrate2. A single 0x31 reply counts as success,
			// and the caller retries up to three times.
			byte[] readbuf = new byte[128];
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.e8, 0, Cmd.e8.length, timeout);
			if (writelen != Cmd.e8.length) {
				debug("Error: Write E8 Command Error - ret=" + writelen + "\n");
				return false;
			}

			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(Cmd.e8));

			int readlen = readthread.read(readbuf, 0, 1, timeout);
			if (readlen != 1) {
				debug("E8 Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] != 0x31) {
				debug("Error: E8 Command Error - rec=" + Integer.toHexString(readbuf[0] & 0xff) + "\n");
				return false;
			}

			dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(readbuf, 0, readlen)));
			return true;
		}

		// Cmd_CR_Data_Read=39
		// W:(5byte) 39 11 22 33 44
		// R:(6byte) first 30, last 31 ok, last 34 error
		private boolean Cmd_CR_Data_Read() {
			// Expects a six-byte reply within longtimeout. A first byte of 0x30 with a last byte
			// of 0x31 is success, and a last byte of 0x34 is a reported error; the middle bytes
			// are not examined, and the reply is dumped only on success.
			byte[] readbuf = new byte[128];
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.cr_data_read, 0, Cmd.cr_data_read.length, timeout);
			if (writelen != Cmd.cr_data_read.length) {
				debug("Error: Write CR Data Read Command Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, Cmd.cr_data_read);

			int readlen = readthread.read(readbuf, 0, 6, longtimeout);
			if (readlen != 6) {
				debug("Cr Data Read Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[5] == 0x31) {
				debug("Cr Data Read Success\n");
			} else if (readbuf[0] == 0x30 && readbuf[5] == 0x34) {
				debug("Cr Data Read Error\n");
				return false;
			} else {
				debug("Unknow Cr Data Read Error - ret=" + readlen + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);
			return true;
		}

		// Cmd_Chip_Erase=38
		// W:(5byte) 38, endaddress(4byte)
		// R:(2byte) 30 31 ok, 30 34 error
		private boolean Cmd_Chip_Erase() {
			// Fills bytes 1 to 4 of the erase table with endaddress1 little-endian, keeping the
			// table's command byte, and accepts only the two-byte reply 0x30 0x31. For endaddress1
			// 0xFFFF, those bytes become FF FF 00 00.
			byte[] readbuf = new byte[128];
			Cmd.erase[1] = (byte) (endaddress1 & 0xFF);
			Cmd.erase[2] = (byte) ((endaddress1 >> 8) & 0xFF);
			Cmd.erase[3] = (byte) ((endaddress1 >> 16) & 0xFF);
			Cmd.erase[4] = (byte) ((endaddress1 >> 24) & 0xFF);
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.erase, 0, Cmd.erase.length, timeout);
			if (writelen != Cmd.erase.length) {
				debug("Error: Write Erase Command Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, Cmd.erase);

			int readlen = readthread.read(readbuf, 0, 2, longtimeout);
			if (readlen != 2) {
				debug("Erase Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[1] == 0x31) {
				debug("Erase Success\n");
			} else if (readbuf[0] == 0x30 && readbuf[1] == 0x34) {
				debug("Erase Error\n");
				return false;
			} else {
				debug("Unknow Erase Error - ret=" + readlen + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);
			return true;
		}

		// Cmd_CR_Data_Set=3a
		// W:(5byte)
		// R:(2byte) 30 31 ok, 30 32 error
		private boolean Cmd_CR_Data_Set() {
			// Sends the CR data set table unchanged. The reply 0x30 0x31 is success, and 0x30 0x32
			// is an error reported by the device.
			byte[] readbuf = new byte[128];
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.cr_data_set, 0, Cmd.cr_data_set.length, timeout);
			if (writelen != Cmd.cr_data_set.length) {
				debug("Error: Write CR Data Set Command Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, Cmd.cr_data_set);

			int readlen = readthread.read(readbuf, 0, 2, longtimeout);
			if (readlen != 2) {
				debug("Cr Data Set Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[1] == 0x31) {
				debug("Cr Data Set Success\n");
			} else if (readbuf[0] == 0x30 && readbuf[1] == 0x32) {
				debug("Cr Data Set Error\n");
				return false;
			} else {
				debug("Unknow Cr Data Set Error - ret=" + readlen + " " + Integer.toHexString(readbuf[0] & 0xff) + " " + Integer.toHexString(readbuf[1] & 0xff) + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);
			return true;
		}

		// Cmd_Blank_Check=48
		// W:(9byte) 48, startaddr(4byte), endaddr(4byte)
		// R:(2byte) 30 31 blank, 30 34 error
		private boolean Cmd_Blank_Check(int startaddr, int endaddr) {
			// Builds a nine-byte command: the command byte, then the start and end addresses, each
			// little-endian. Start 0x0000 and end 0x10000 give 48 00 00 00 00 00 00 01 00. It
			// returns true only for 0x30 0x31, and the caller treats false as not blank and stops
			// at that range.
			byte[] readbuf = new byte[128];

			Cmd.blank_check[0] = 0x48;
			Cmd.blank_check[1] = (byte) (startaddr & 0xFF);
			Cmd.blank_check[2] = (byte) ((startaddr >> 8) & 0xFF);
			Cmd.blank_check[3] = (byte) ((startaddr >> 16) & 0xFF);
			Cmd.blank_check[4] = (byte) ((startaddr >> 24) & 0xFF);
			Cmd.blank_check[5] = (byte) (endaddr & 0xFF);
			Cmd.blank_check[6] = (byte) ((endaddr >> 8) & 0xFF);
			Cmd.blank_check[7] = (byte) ((endaddr >> 16) & 0xFF);
			Cmd.blank_check[8] = (byte) ((endaddr >> 24) & 0xFF);
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.blank_check, 0, Cmd.blank_check.length, timeout);
			if (writelen != Cmd.blank_check.length) {
				debug("Error: Write Blank Check Command Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, Cmd.blank_check);

			int readlen = readthread.read(readbuf, 0, 2, longtimeout);
			if (readlen != 2) {
				debug("Blank Check Cmd Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[1] == 0x31) {
				debug("Blank Check Success\n");
			} else if (readbuf[0] == 0x30 && readbuf[1] == 0x34) {
				debug("Blank Check Error\n");
				return false;
			} else {
				debug("Unknow Blank Check Error - ret=" + readlen + " " + Integer.toHexString(readbuf[0] & 0xff) + " " + Integer.toHexString(readbuf[1] & 0xff) + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);
			return true;
		}

		// Cmd_Program=08
		// W:(5byte)(startadd)
		// R:(2byte) 30 31 ready
		// W:(data)
		// R:(2byte) 30 31 ok, 30 34 write err, 30 35 crc err
		private boolean Cmd_Program(int startadd, byte[] data) {

			// A two-phase write. The address header must be answered with 0x30 0x31 before the
			// data block is sent in one write with longtimeout. The second reply separates write
			// errors (0x34) from CRC errors (0x35), and any other reply after the header counts as
			// failure.
			byte[] readbuf = new byte[128];
			Cmd.program[0] = 0x08;
			Cmd.program[1] = (byte) (startadd & 0xFF);
			Cmd.program[2] = (byte) ((startadd >> 8) & 0xFF);
			Cmd.program[3] = (byte) ((startadd >> 16) & 0xFF);
			Cmd.program[4] = (byte) ((startadd >> 24) & 0xFF);
			readthread.clear();
			int writelen = mPos.POS_Write(Cmd.program, 0, Cmd.program.length, timeout);
			if (writelen != Cmd.program.length) {
				debug("Error: Write Program Command Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, Cmd.program);

			int readlen = readthread.read(readbuf, 0, 2, longtimeout);
			if (readlen != 2) {
				debug("Program Cmd Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[1] == 0x31) {
				debug("Ready\n");
			} else {
				debug("Unknow Program Cmd Error - ret=" + readlen + " " + Integer.toHexString(readbuf[0] & 0xff) + " " + Integer.toHexString(readbuf[1] & 0xff) + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);

			readthread.clear();
			writelen = mPos.POS_Write(data, 0, data.length, longtimeout);
			if (writelen != data.length) {
				debug("Error: Write Program Data Error - ret=" + writelen + "\n");
				return false;
			}

			dumpWrite(writelen, data);

			readlen = readthread.read(readbuf, 0, 2, longtimeout);
			if (readlen != 2) {
				debug("Program Data Transfer Error - ret=" + readlen + "\n");
				return false;
			}

			if (readbuf[0] == 0x30 && readbuf[1] == 0x31) {
				debug("Program Data Sended\n");
			} else if (readbuf[0] == 0x30 && readbuf[1] == 0x34) {
				debug("Program Data Write Error\n");
				return false;
			} else if (readbuf[0] == 0x30 && readbuf[1] == 0x35) {
				debug("Program Data CRC Error\n");
				return false;
			} else {
				debug("Unknow Program Data Transfer Error - ret=" + readlen + " " + Integer.toHexString(readbuf[0] & 0xff) + " " + Integer.toHexString(readbuf[1] & 0xff) + "\n");
				return false;
			}

			dumpRead(readlen, readbuf);
			return true;
		}

		/**
		 * Keeps the current settings and installs 8 data bits, one stop bit and no flow control at
		 * the given speed and parity. It then passes the new settings and the old ones to
		 * pl2303_open, treating a return of 0 as success; the outcome is reported only through
		 * debug output.
		 */
		private void open(int baudrate, TTYTermios.Parity parity) {
			if (mPos == null) {
				return;
			}

			TTYTermios oldtio = mPos.serialPort.termios;
			mPos.serialPort.termios = new TTYTermios(baudrate, TTYTermios.FlowControl.NONE, parity, TTYTermios.StopBits.ONE, 8);
			int error = mPos.mSerial.pl2303_open(mPos.serialPort, oldtio);
			if (error == 0) {
				debug(System.currentTimeMillis() + ": 打开成功(" + mPos.serialPort.termios.baudrate + " " + mPos.serialPort.termios.parity + ")\n");
			} else {
				debug(System.currentTimeMillis() + ": 打开失败(" + error + ")\n");
			}
		}

		/**
		 * Static, so the path applies to every handler; dump appends each traffic line to this
		 * file through POS_WriteToFile.
		 */
		public static void setDumpFile(String path) {
			dumpfile = path;
		}

		private void dump(String string) {
			if (mPos != null) {
				mPos.POS_WriteToFile(string, dumpfile);
			}
		}

		/**
		 * Logs the whole array, whereas dumpRead logs only the first readlen bytes of its buffer.
		 */
		private void dumpWrite(int writelen, byte[] data) {
			dump("\r\nWrite(" + writelen + "): " + DataUtils.bytesToStr(data));
		}

		/**
		 * The buffer is 128 bytes, so trimming to readlen keeps the unused zero bytes out of the
		 * dump.
		 */
		private void dumpRead(int readlen, byte[] data) {
			dump("\r\n Read(" + readlen + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(data, 0, readlen)));
		}

		/**
		 * Writes the outer class's flag, which the outer debug method reads; the handler's own
		 * debug method checks the handler's static flag instead.
		 */
		public void setDebug(boolean enable) {
			UpdateFujitsuISP.debug = enable;
		}

		private void debug(String info) {
			if (debug) {
				if (mContext != null) {
					Intent intent = new Intent(DEBUG);
					intent.putExtra(DEBUG_EXTRA, info);
					mContext.sendBroadcast(intent);
				}
			}
		}

		/**
		 * When a Context is present, broadcasts the index and the total under UPDATE_INFO.
		 * Cmd_Download calls it once per byte, and once with Integer.MIN_VALUE on failure.
		 */
		private void updateInfo(int index, int sum, String arg1, String arg2) {
			if (mContext != null) {
				Intent intent = new Intent(UPDATE_INFO);
				intent.putExtra(UPDATE_INFO_EXTRA_INDEX, index);
				intent.putExtra(UPDATE_INFO_EXTRA_SUM, sum);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Shared, mutable command tables. download, erase, blank_check and program are overwritten in
	 * place before each send, so they hold the last values sent; the other tables go out as
	 * declared.
	 */
	public static class Cmd {
		public static byte[] reset = { 0x18 };
		public static byte[] download = { 0x00, 0x00, 0x00, 0x00, 0x20, 0x00, 0x08, 0x00, 0x00, 0x28 };
		public static byte[] baudrate = { 0x40, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x40 };
		public static byte[] e8 = { (byte) 0xE8 };
		public static byte[] erase = { 0x38, 0x00, 0x01, (byte) 0xFF, (byte) 0xFF };
		public static byte[] cr_data_read = { 0x39, 0x11, 0x22, 0x33, 0x44 };
		public static byte[] cr_data_set = { 0x3A, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00 };
		public static byte[] blank_check = { 0x48, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		public static byte[] program = { 0x08, 0x00, 0x00, 0x00, 0x00 };
	}
}

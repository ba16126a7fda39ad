/*
 * Lists the print templates available for the current print mode and label command language, then
 * either opens a template screen or prints a built-in sample label directly. onCreate builds the
 * views, then setAdapter fills the list and the parallel clazzs array, and setListener wires the
 * rows. Row 0, and row 1 unless the language is ZPL, start the activity at the same index in
 * clazzs; later rows, and row 1 under ZPL, open a copies popup whose confirm button starts a
 * background thread. That thread's labelPrint picks a TSPL, CPCL or ZPL builder, and each builder
 * writes its finished commands to the BasePrintCmd returned by PubFun. As an Observer of
 * ConnStateObservable the activity keeps the connection-state label current.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.TempletPrintAdapter;
import com.calnedor.hang.rtprinter.bean.TempletBean;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.templet.HsTempletActivity1;
import com.calnedor.hang.rtprinter.templet.HsTempletActivity2;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity1;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity2;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity3;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.ZplFactory;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;
import com.rt.printerlibrary.enumerate.ZplFontTypeEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;
import com.melritor.driver.BasePrintCmd;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用模板打印
 */
public class TempletPrintActivity extends BaseAct implements Observer {
  /**
   * Log tag; zplPrint uses it to log the full command text before sending.
   */
  private final String TAG = getClass().getSimpleName();

  /**
   * Set in onCreate and cleared in onDestroy; setAdapter and the row click listener read it for
   * resources and for the intents they build.
   */
  private Context mContext;

  private LinearLayout back;
  private TextView tvConnectState;

  private LayoutInflater inflater;
  private ListView lv_template;
  /**
   * Target activities, one per list row and in the same order as the rows, so that a row position
   * indexes straight into it. setAdapter rebuilds it and the row click listener reads it.
   */
  private Class[] clazzs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The order below matters: initView must run before setAdapter, because setAdapter reads the
    // connection-state text that initView writes.
    super.onCreate(savedInstanceState);
    DensityUtils.setOritation(this);
    setContentView(R.layout.activity_print_templet);
    mContext = this;
    inflater = LayoutInflater.from(this);
    // Registers for connection changes; onDestroy removes the registration so the shared
    // observable does not keep calling a destroyed activity.
    ConnStateObservable.getInstance().addObserver(this);
    initView();
    setAdapter();
    setListener();
    ExitApplication.getInstance().addActivity(this);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  /**
   * Finds the views, then sets the connection label from the application-wide state: blue
   * "connected" text on success and red "unconnected" text for any other value.
   */
  private void initView() {
    back = (LinearLayout) findViewById(R.id.back);
    tvConnectState = (TextView) findViewById(R.id.connect_state);
    lv_template = (ListView) findViewById(R.id.lv_template);

    if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
      tvConnectState.setText(R.string.connected);
      tvConnectState.setTextColor(Color.BLUE);
    } else {
      tvConnectState.setText(R.string.unconnected);
      tvConnectState.setTextColor(Color.RED);
    }
  }

  /**
   * Picks the image, suggested size and target activity for each row from
   * RTApplication.hslablemode and RTApplication.labelType, then builds one TempletBean per row for
   * the adapter. Row i also takes its title from the templet_type string array, so that array must
   * hold at least as many entries as the chosen set or the loop throws an
   * ArrayIndexOutOfBoundsException.
   */
  public void setAdapter() {
    String str[] = mContext.getResources().getStringArray(R.array.templet_type);
    int imageRid[];
    List<TempletBean> list = new ArrayList<TempletBean>();
    String state = tvConnectState.getText().toString();
    String[] suggestSize;
    // matches() tests the whole string, so the pattern succeeds only when the state text is made
    // up entirely of ASCII letters. For example, a text with a space or any non-Latin character
    // fails, and the else branches below are used instead.
    Pattern pat = Pattern.compile("[a-zA-Z]+");
    Matcher mat = pat.matcher(state);
    // Only the values 16 and 0 produce rows; any other value falls to default and leaves the list
    // empty.
    switch (RTApplication.hslablemode) {
      case 16:// hsmode
        if (mat.matches()) {
          System.out.println(state + "1");
          imageRid = new int[]{R.drawable.hs_templet1, R.drawable.templet2};// 图片源
        } else {
          System.out.println(state);
          imageRid = new int[]{R.drawable.hs_print_tenplet, R.drawable.print_templet};
        }
        suggestSize = new String[]{"58mm\\80mm", "58mm\\80mm"};
        clazzs = new Class[]{HsTempletActivity1.class, HsTempletActivity2.class};
        break;
      case 0:
        if (mat.matches()) { // 连接状态文字全为字母时
          if (RTApplication.labelType.equals("ZPL")) {
            imageRid = new int[]{R.drawable.label_templet2, R.drawable.label_templet_zpl};
            suggestSize = new String[]{"60mm * 40mm", "80mm * 80mm"};
            clazzs = new Class[]{LabelTempletActivity1.class, LabelTempletActivity1.class};
          } else {
            imageRid = new int[]{R.drawable.label_templet2, R.drawable.templet2};
            suggestSize = new String[]{"60mm * 40mm", "60mm * 40mm"};
            clazzs = new Class[]{LabelTempletActivity1.class, LabelTempletActivity2.class};
          }
        } else {
          // TSC gets five rows. The last three (positions 2 to 4) never use clazzs, because the
          // click listener sends them to the copies popup as templates 3, 4 and 5.
          if (RTApplication.labelType.equals("TSC")) {
            imageRid = new int[]{R.drawable.label_templet1, R.drawable.print_templet,
                R.drawable.tmp_img3, R.drawable.temp4_express, R.drawable.temp5};
            suggestSize = new String[]{"60mm * 40mm", "60mm * 40mm", "72mm * 80mm",
                "100mm * 180mm", "75mm * 180mm"};
            clazzs = new Class[]{LabelTempletActivity1.class, LabelTempletActivity2.class,
                LabelTempletActivity3.class, LabelTempletActivity3.class,
                LabelTempletActivity1.class};
          } else if (RTApplication.labelType.equals("CPCL")) {
            imageRid = new int[]{R.drawable.label_templet1, R.drawable.print_templet,
                R.drawable.tmp_img3, R.drawable.temp5};
            suggestSize =
                new String[]{"60mm * 40mm", "60mm * 40mm", "72mm * 80mm", "75mm * 180mm"};
                clazzs = new Class[]{LabelTempletActivity1.class, LabelTempletActivity2.class,
                        LabelTempletActivity3.class, LabelTempletActivity3.class};
          } else {
            imageRid = new int[]{R.drawable.label_templet1, R.drawable.label_templet_zpl};
            suggestSize = new String[]{"60mm * 40mm", "80mm * 80mm"};
              clazzs = new Class[]{LabelTempletActivity1.class, LabelTempletActivity1.class};
          }
        }
        break;
      // Empty arrays keep the loop below and clazzs valid, so the list shows nothing and no row
      // can be clicked.
      default:
        imageRid = new int[0];
        suggestSize = new String[0];
        clazzs = new Class[0];
        break;
    }
    // suggestSize sets the row count, so imageRid and clazzs in each branch must hold at least
    // that many entries.
    for (int i = 0; i < suggestSize.length; i++) {
      TempletBean bean = new TempletBean();
      bean.setResId(imageRid[i]);
      bean.setType(str[i]);
      bean.setSuggestSize(suggestSize[i]);
      list.add(bean);
    }

    // Setting a fresh adapter replaces any earlier list; clazzs was already reassigned above, so
    // the two stay in step.
    TempletPrintAdapter adapter = new TempletPrintAdapter(mContext, list);
    lv_template.setAdapter(adapter);
  }

  /**
   * 点击事件监听
   */
  private void setListener() {
    back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        onBackPressed();
      }
    });
    // Converts a row position to a template number by adding one. For example, position 2 gives
    // template 3 and position 3 gives template 4. The number is passed to popupTempletExpress, and
    // labelPrint reads it later.
    lv_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Positions 0 and 1 open an activity from clazzs. Position 1 is the exception under ZPL:
        // it goes to the popup as template 2, which labelPrint sends to zplPrint whatever the
        // number.
        if (position > 1) {
          popupTempletExpress(position + 1);
        }else if (position == 1 && RTApplication.labelType.equalsIgnoreCase("ZPL")){//zpl打印模板
          popupTempletExpress(position+1);
        }else {
          // Plain explicit intent with no extras; the chosen template activity gets no data from
          // this screen.
          Intent intent = new Intent();
          intent.setClass(mContext, clazzs[position]);
          startActivity(intent);
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
      }
    });
  }

  /**
   * 选择打印份数的对话框
   */
  private void popupTempletExpress(final int tempNum) {
    // 引入窗口配置文件
    View view = inflater.inflate(R.layout.print_copies, null);
    // 创建PopupWindow对象
    final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, true);
    // The decor view only anchors the focusable full-screen popup; showing it centred with zero
    // offsets covers the whole window.
    View parent = getWindow().getDecorView();
    // 设置弹窗动画
    pop.setAnimationStyle(R.style.mypopwindow_anim_style);
    // 居中显示弹窗
    pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
    // Views inside the inflated popup layout, so they are looked up on that view rather than on
    // the activity.
    final EditText copies = (EditText) view.findViewById(R.id.printcopies);
    TextView quxiao = (TextView) view.findViewById(R.id.print_copies_quxiao);
    TextView confirm = (TextView) view.findViewById(R.id.print_copies_confirm);

    quxiao.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pop.dismiss();
      }
    });
    // Reads the copies text as typed, with no check here. zplPrint turns an empty value into "1"
    // and rejects text that is not a number. The TSPL and CPCL builders put the text into their
    // commands unchanged.
    confirm.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String labelCopies = copies.getText().toString();
        // Also kept on the application object, so that other screens reading
        // RTApplication.labelCopies see the last value entered.
        RTApplication.labelCopies = labelCopies;
        pop.dismiss();
        // Printing runs off the UI thread because the builders write to the printer connection.
        // Work that must touch views afterwards, such as the error toast in zplPrint, is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
          public void run() {
            labelPrint(tempNum, labelCopies);
          }
        }).start();
      }
    });
  }

  /**
   * Chooses a builder by RTApplication.labelType, ignoring case, and then by the template number.
   * A number with no matching builder, such as 2 under TSC, sends nothing.
   */
  private void labelPrint(int tempNum, String labelCopies) {
    // Any exception from a TSPL or CPCL builder is caught and printed here, so a failed write ends
    // this background thread quietly instead of crashing the app.
    if (RTApplication.labelType.equalsIgnoreCase("TSC")) {
      try {
        if (tempNum == 3) {
          tscPrintTmp3(labelCopies);
        } else if (tempNum == 4) {
          tscPrintTmp4(labelCopies);
        } else if (tempNum == 5) {
          tscPrintTmp5(labelCopies);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (RTApplication.labelType.equalsIgnoreCase("CPCL")) {
      // CPCL offers four rows, so template 4 is its last row and prints the layout that
      // cpclPrintTmp5 builds.
      try {
        if (tempNum == 3) {
          cpclPrintTmp3(labelCopies);
        } else if (tempNum == 4) {
          cpclPrintTmp5(labelCopies);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }else if (RTApplication.labelType.equalsIgnoreCase("ZPL")){//zpl打印模板
      // ZPL ignores tempNum and always prints the one 80 mm sample. It is not wrapped in a try,
      // because zplPrint catches its own checked exceptions.
      zplPrint(PubFun.GetBaseLabelPrintCmd(RTApplication.mode),labelCopies);
    }
  }

  /**
   * @Title: tscPrintTmp3
   * @Description: tsc打印TSPL指令模板3
   */
  private void tscPrintTmp3(String labelCopies) {
    // Gets the command writer for the current connection mode; every command below goes through
    // this one object.
    BasePrintCmd basePrintCmd = PubFun.GetBaseLabelPrintCmd(RTApplication.mode);
    PubFun
        .Tsc_InitLabelPrint(basePrintCmd, "72", "80"); // 纸张设置
    // Each TSPL TEXT line gives x and y in dots, a font name, rotation, and horizontal and
    // vertical multipliers; the 2,2 entries print at double size. BAR draws a filled box from x,
    // y, width and height, so "BAR 10, 510, 556, 2" is a 556-dot-wide, 2-dot-high rule. The last
    // line prints a Code 39 barcode 48 dots high.
    basePrintCmd.WriteCmd("TEXT 20,10,\"TSS24.BF2\",0,1,1,\"发件人：小明\"\r\n"
        + "TEXT 20,48,\"TSS24.BF2\",0,1,1,\"电话：10000000001\"\r\n"
        + "TEXT 20,96,\"TSS24.BF2\",0,1,1,\"发件地址：甲省乙市丙区\"\r\n"
        + "TEXT 140,144,\"TSS24.BF2\",0,1,1,\"示例路1号示例大楼\"\r\n"
        + "TEXT 20,192,\"TSS24.BF2\",0,1,1,\"收件人：小红\"\r\n"
        + "TEXT 20,240,\"TSS24.BF2\",0,1,1,\"电话：10000000001\"\r\n"
        + "TEXT 20,288,\"TSS24.BF2\",0,1,1,\"收件地址：丁省戊市己区\"\r\n"
        + "TEXT 140,336,\"TSS24.BF2\",0,1,1,\"样板园区A栋一层\"\r\n"
        + "TEXT 400,10,\"TSS24.BF2\",0,2,2,\"韵达\"\r\n" + "TEXT 420,60,\"1\",0,1,1,\"Express\"\r\n"
        + "TEXT 400,192,\"2\",0,1,1,\"1.00 KG\"\r\n" + "TEXT 400,220,\"TSS24.BF2\",0,2,2,\"普通\"\r\n"
        + "TEXT 20,380,\"TSS24.BF2\",0,2,2,\"运单编号：1234567890\"\r\n"
        + "TEXT 400,450,\"2\",0,1,1,\"2017-08-07\"\r\n" + "TEXT 400,470,\"2\",0,1,1,\"11:04:00\"\r\n"
        + "BAR 10, 510, 556, 2\r\n" + "TEXT 20,520,\"TSS24.BF2\",0,1,1,\"官网：http://www.baidu.com\"\r\n"
        + "TEXT 20,558,\"TSS24.BF2\",0,1,1,\"客服热线：95546\"\r\n"
        + "TEXT 466,520,\"TSS24.BF2\",0,1,1,\"发货人联\"\r\n"
        + "BARCODE 20,450,\"39\",48,0,0,2,4,\"1234567890\"\r\n");
    // Sent after the layout because the printer only prints what it already holds; labelCopies is
    // the copy count for each of the sets given by the first argument.
    basePrintCmd.SetPRINT("1", labelCopies);
    // After printing, a SIZE command with the app-wide label width and height in millimetres
    // returns the printer from this template's size to the configured one.
    basePrintCmd.WriteCmd("SIZE " + RTApplication.labelWidth + "mm, "
        + RTApplication.labelHeight + "mm\r\n");
  }

  /**
   * 
   * @Title: cpclPrintTmp3
   * @Description: cpcl指令模板3
   */
  private void cpclPrintTmp3(String labelCopies) {
    // CPCL counts in dots, so the 576-dot width and 640-dot page height are handed over as text,
    // as every argument of this driver is.
    BasePrintCmd basePrintCmd = PubFun.GetBaseLabelPrintCmd(RTApplication.mode);
    String width = String.valueOf(576);
    String pageHeight = String.valueOf(640);
    // Cpcl_Begin must come first, because it opens the page with its height and copy count;
    // everything until Cpcl_endPro is drawn on that page.
    basePrintCmd.Cpcl_Begin(pageHeight, labelCopies);
    basePrintCmd.Cpcl_SetPageWeight(width);
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "10", "发件人：小明");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "48", "电话：10000000001");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "96", "发件地址：甲省乙市丙区");
    basePrintCmd.Cpcl_PrintText("24", "0", "140", "144", "示例路1号示例大楼");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "192", "收件人：小红");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "240", "电话：10000000001");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "288", "收件地址：xx省xx市xx区");
    basePrintCmd.Cpcl_PrintText("24", "0", "140", "336", "xx工业园x栋x层");
    // Magnification carries over to the text that follows, so each enlarged item is bracketed by a
    // 2,2 call and a return to 1,1.
    basePrintCmd.CPCL_SETMAG("2", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "400", "10", "韵达");
    basePrintCmd.CPCL_SETMAG("1", "1");
    basePrintCmd.Cpcl_PrintText("24", "0", "420", "60", "Express");
    basePrintCmd.Cpcl_PrintText("24", "0", "400", "192", "1.00 KG");
    basePrintCmd.CPCL_SETMAG("2", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "400", "220", "普通");
    basePrintCmd.CPCL_SETMAG("1", "1");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "380", "运单编号：1234567890");
    basePrintCmd.Cpcl_PrintText("24", "0", "400", "450", "2018-01-24");
    basePrintCmd.Cpcl_PrintText("24", "0", "400", "480", "15:50:00");
    basePrintCmd.CPCL_LINE("10", "510", "556", "510", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "520", "官网：http://www.baidu.com");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "548", "客服热线：95546");
    basePrintCmd.Cpcl_PrintText("24", "0", "450", "520", "发货人联");
    // Turns on the human-readable text under the next barcode; the Code 128 barcode that follows
    // is placed at x 20, y 420 with a height of 48.
    basePrintCmd.Cpcl_BARCODETEXT("7", "0", "6");
    basePrintCmd.Cpcl_BARCODE("128", "1", "24", "48", "20", "420", "1234567890");
    // Closes the page and starts the print; without it the text above is never printed.
    basePrintCmd.Cpcl_endPro();
  }

  /**
   * 
   * @Title: cpclPrintTmp5
   * @Description: cpcl打印指令模板5
   */
  private void cpclPrintTmp5(String labelCopies) {
    // Same 576-dot width as template 3 but a 1440-dot page, which holds the main label plus the
    // lower copy that starts at y 1010.
    BasePrintCmd basePrintCmd = PubFun.GetBaseLabelPrintCmd(RTApplication.mode);
    String pageHeight = String.valueOf(1440);
    String width = String.valueOf(576);
    basePrintCmd.Cpcl_Begin(pageHeight, labelCopies);
    basePrintCmd.Cpcl_SetPageWeight(width);
    // Horizontal rules are drawn as CPCL lines from (x0,y0) to (x1,y1) two dots wide; vertical
    // dividers, such as the one at x 100, keep x fixed.
    basePrintCmd.CPCL_LINE("10", "80", "610", "80", "2");
    // From here the heading and the side labels print at double size until the 1,1 call before the
    // names.
    basePrintCmd.CPCL_SETMAG("2", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "100", "福建厦门");
    basePrintCmd.CPCL_LINE("10", "170", "610", "170", "2");
    basePrintCmd.CPCL_LINE("10", "220", "610", "220", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "30", "240", "收");
    basePrintCmd.Cpcl_PrintText("24", "0", "30", "310", "件");
    basePrintCmd.CPCL_LINE("100", "220", "100", "490", "2");
    basePrintCmd.CPCL_SETMAG("1", "1");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "240", "张三");
    basePrintCmd.Cpcl_PrintText("24", "0", "280", "240", "10000000002");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "280", "丁省戊市样板园区8号");
    basePrintCmd.CPCL_LINE("20", "370", "620", "370", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "50", "400", "寄");
    basePrintCmd.Cpcl_PrintText("24", "0", "50", "440", "件");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "395", "李四");
    basePrintCmd.Cpcl_PrintText("24", "0", "280", "395", "10000000003");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "435", "庚市辛区示例路8弄8号808室");
    basePrintCmd.CPCL_LINE("20", "490", "620", "490", "2");
    // The readable-text setting is repeated before each barcode, here and again for the second
    // barcode at y 900.
    basePrintCmd.Cpcl_BARCODETEXT("7", "0", "6");
    basePrintCmd.Cpcl_BARCODE("128", "1", "24", "48", "50", "520", "1234567890");
    basePrintCmd.CPCL_LINE("20", "630", "620", "630", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "640", "快件送达收件人地址，经收件人或收件人");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "670", "（寄件人）允许的代收件人签字，视为送");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "700", "达，您的签字表您已经验收此包裹，并确");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "730", "认代商品信息无误、包装完好、没有划痕、");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "760", "破坏等表面质量问题");
    basePrintCmd.CPCL_LINE("470", "630", "630", "630", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "490", "650", "签收人：");
    basePrintCmd.Cpcl_PrintText("24", "0", "490", "730", "时间：");
    basePrintCmd.CPCL_LINE("20", "790", "620", "790", "2");
    basePrintCmd.Cpcl_BARCODETEXT("7", "0", "6");
    basePrintCmd.Cpcl_BARCODE("128", "1", "24", "48", "250", "900", "1234567890");
    basePrintCmd.CPCL_LINE("10", "1010", "610", "1010", "2");

    // The lower copy of the label repeats the receiver and sender blocks, offset downward by 790
    // dots (240 becomes 1030, 395 becomes 1185).
    basePrintCmd.CPCL_SETMAG("2", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "30", "1030", "收");
    basePrintCmd.Cpcl_PrintText("24", "0", "30", "1100", "件");
    basePrintCmd.CPCL_LINE("100", "1010", "100", "1280", "2");
    basePrintCmd.CPCL_SETMAG("1", "1");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "1030", "张三");
    basePrintCmd.Cpcl_PrintText("24", "0", "280", "1030", "10000000002");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "1070", "丁省戊市样板园区8号");
    basePrintCmd.CPCL_LINE("20", "1160", "620", "1160", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "50", "1190", "寄");

    basePrintCmd.Cpcl_PrintText("24", "0", "50", "1230", "件");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "1185", "李四");
    basePrintCmd.Cpcl_PrintText("24", "0", "280", "1185", "10000000003");
    basePrintCmd.Cpcl_PrintText("24", "0", "120", "1225", "庚市辛区示例路8弄8号808室");
    basePrintCmd.CPCL_LINE("20", "1280", "620", "1280", "2");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "1290", "卖家备注：");
    basePrintCmd.Cpcl_PrintText("24", "0", "20", "1320", "175 XL   16号发货   黑色");

    basePrintCmd.Cpcl_PrintText("24", "0", "370", "1290", "已验视");
    // Ends the page and prints it with the copy count given to Cpcl_Begin.
    basePrintCmd.Cpcl_endPro();
  }

  /**
   * @Title: tscPrintTmp4
   * @Description: tsc打印指令模板4
   */
  private void tscPrintTmp4(String labelCopies) {
    // Collects the whole TSPL layout in one buffer so the layout and the PRINT command go out in a
    // single write.
    StringBuffer printStr = new StringBuffer();
    // Layout for a 100 mm by 180 mm label: 800-dot rules, a service box framed by the BARs at x
    // 620, and the same receiver and sender blocks repeated lower down.
    printStr.append("BAR 10, 80, 800, 2\r\n" + "TEXT 20,100,\"TSS24.BF2\",0,2,2,\"福建厦门\"\r\n"
        + "BAR 10, 170, 800, 2\r\n" + "BAR 10, 220, 800, 2\r\n"
        + "TEXT 30,240,\"TSS24.BF2\",0,2,2,\"收\"\r\n" + "TEXT 30,310,\"TSS24.BF2\",0,2,2,\"件\"\r\n"
        + "BAR 100, 220, 2,270\r\n" + "TEXT 120,240,\"TSS24.BF2\",0,1,1,\"张三\"\r\n"
        + "TEXT 480,240,\"TSS24.BF2\",0,1,1,\"10000000002\"\r\n"
        + "TEXT 120,280,\"TSS24.BF2\",0,1,1,\"丁省戊市样板园区8号\"\r\n"
        + "BAR 20, 370, 600,2\r\n" + "TEXT 50,400,\"TSS24.BF2\",0,1,1,\"寄\"\r\n"
        + "TEXT 50,440,\"TSS24.BF2\",0,1,1,\"件\"\r\n"
        + "TEXT 120,395,\"TSS24.BF2\",0,1,1,\"李四\"\r\n"
        + "TEXT 480,395,\"TSS24.BF2\",0,1,1,\"10000000003\"\r\n"
        + "TEXT 120,435,\"TSS24.BF2\",0,1,1,\"庚市辛区示例路8弄8号808室\"\r\n" + "BAR 20, 490, 800,2\r\n"
        + "BAR 620, 220, 2,270\r\n" + "TEXT 660,230,\"TSS24.BF2\",0,2,2,\"服务\"\r\n"
        + "BAR 620, 290, 180,2\r\n");
    printStr.append("BARCODE 50,520,\"39\",60,0,0,2,5,\"1234567890\"\r\n");
    printStr.append("TEXT 170,600,\"TSS24.BF2\",0,1,1,\"1234567890\"\r\n");

    printStr.append("BAR 20, 630, 800,2\r\n");
    printStr.append("TEXT 20,640,\"TSS24.BF2\",0,1,1,\"快件送达收件人地址，经收件人或收件人\"\r\n");
    printStr.append("TEXT 20,670,\"TSS24.BF2\",0,1,1,\"（寄件人）允许的代收件人签字，视为送\"\r\n");
    printStr.append("TEXT 20,700,\"TSS24.BF2\",0,1,1,\"达，您的签字表您已经验收此包裹，并确\"\r\n");
    printStr.append("TEXT 20,730,\"TSS24.BF2\",0,1,1,\"认代商品信息无误、包装完好、没有划痕、\"\r\n");
    printStr.append("TEXT 20,760,\"TSS24.BF2\",0,1,1,\"破坏等表面质量问题\"\r\n");
    printStr.append("BAR 470, 630, 2,160\r\n");
    printStr.append("TEXT 490,650,\"TSS24.BF2\",0,1,1,\"签收人：\"\r\n");
    printStr.append("TEXT 490,730,\"TSS24.BF2\",0,1,1,\"时间：\"\r\n");
    // TSPL QRCODE arguments here are x, y, error-correction level L, cell width 5, then mode and
    // rotation settings, followed by the encoded text in quotes.
    printStr.append("QRCODE 650,650,L,5,M,0,1,1,\"示例打印机-快递面单模版\"\r\n");

    printStr.append("BAR 20, 790, 800,2\r\n");
    printStr.append("BARCODE 350,900,\"39\",60,0,0,2,5,\"1234567890\"\r\n");
    printStr.append("TEXT 480,970,\"TSS24.BF2\",0,1,1,\"1234567890\"\r\n");

    printStr.append("BAR 10, 1010, 800, 2\r\n");
    printStr.append("TEXT 30,1030,\"TSS24.BF2\",0,2,2,\"收\"\r\n");
    printStr.append("TEXT 30,1100,\"TSS24.BF2\",0,2,2,\"件\"\r\n");
    printStr.append("BAR 100, 1010, 2,270\r\n");
    printStr.append("TEXT 120,1030,\"TSS24.BF2\",0,1,1,\"张三\"\r\n");
    printStr.append("TEXT 480,1030,\"TSS24.BF2\",0,1,1,\"10000000002\"\r\n");
    printStr.append("TEXT 120,1070,\"TSS24.BF2\",0,1,1,\"丁省戊市样板园区8号\"\r\n");

    printStr.append("BAR 20, 1160, 600,2\r\n");
    printStr.append("TEXT 50,1190,\"TSS24.BF2\",0,1,1,\"寄\"\r\n");
    printStr.append("TEXT 50,1230,\"TSS24.BF2\",0,1,1,\"件\"\r\n");
    printStr.append("TEXT 120,1185,\"TSS24.BF2\",0,1,1,\"李四\"\r\n");
    printStr.append("TEXT 480,1185,\"TSS24.BF2\",0,1,1,\"10000000003\"\r\n");
    printStr.append("TEXT 120,1225,\"TSS24.BF2\",0,1,1,\"庚市辛区示例路8弄8号808室\"\r\n");

    printStr.append("BAR 20, 1280, 800,2\r\n");
    printStr.append("BAR 620, 1010, 2,270\r\n");
    printStr.append("QRCODE 640,1070,L,6,M,0,1,1,\"示例打印机-快递面单模版\"\r\n");
    printStr.append("TEXT 20,1290,\"TSS24.BF2\",0,1,1,\"卖家备注：\"\r\n");
    printStr.append("TEXT 20,1320,\"TSS24.BF2\",0,1,1,\"175 XL   16号发货   黑色\"\r\n");

    printStr.append("TEXT 560,1290,\"TSS24.BF2\",0,1,1,\"已验视\"\r\n");
    printStr.append("QRCODE 640,1290,L,5,M,0,1,1,\"快递单状态-已验视\"\r\n");

    // This writer is taken for RTApplication.getConnState(), while the other builders pass
    // RTApplication.mode.
    BasePrintCmd basePrintCmd = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
    // Called before the buffer is written, so the label-size setup reaches the printer ahead of
    // the layout.
    PubFun.Tsc_InitLabelPrint(basePrintCmd, "100", "180");
    // The PRINT command is added last, so it runs only after every drawing command above has been
    // received.
    printStr.append("PRINT 1," + labelCopies + "\r\n");
    basePrintCmd.WriteCmd(printStr.toString());
    // Puts the configured label size back after this 100 by 180 template, as the other TSPL
    // builders do.
    basePrintCmd.WriteCmd("SIZE " + RTApplication.labelWidth + "mm, "
        + RTApplication.labelHeight + "mm\r\n");
  }


  /**
   * @Title: tscPrintTmp5
   * @Description: 指令打印模板
   */
  private void tscPrintTmp5(String labelCopies) {
    // Same structure as template 4 for a 75 mm wide label: 600-dot rules, the phone numbers moved
    // left to x 280, and no service box or QR codes.
    StringBuffer printStr = new StringBuffer();
    printStr.append("BAR 10, 80, 600, 2\r\n" + "TEXT 20,100,\"TSS24.BF2\",0,2,2,\"福建厦门\"\r\n"
        + "BAR 10, 170, 600, 2\r\n" + "BAR 10, 220, 600, 2\r\n"
        + "TEXT 30,240,\"TSS24.BF2\",0,2,2,\"收\"\r\n" + "TEXT 30,310,\"TSS24.BF2\",0,2,2,\"件\"\r\n"
        + "BAR 100, 220, 2,270\r\n" + "TEXT 120,240,\"TSS24.BF2\",0,1,1,\"张三\"\r\n"
        + "TEXT 280,240,\"TSS24.BF2\",0,1,1,\"10000000002\"\r\n"
        + "TEXT 120,280,\"TSS24.BF2\",0,1,1,\"丁省戊市样板园区8号\"\r\n"
        + "BAR 20, 370, 600,2\r\n" + "TEXT 50,400,\"TSS24.BF2\",0,1,1,\"寄\"\r\n"
        + "TEXT 50,440,\"TSS24.BF2\",0,1,1,\"件\"\r\n"
        + "TEXT 120,395,\"TSS24.BF2\",0,1,1,\"李四\"\r\n"
        + "TEXT 280,395,\"TSS24.BF2\",0,1,1,\"10000000003\"\r\n"
        + "TEXT 120,435,\"TSS24.BF2\",0,1,1,\"庚市辛区示例路8弄8号808室\"\r\n" + "BAR 20, 490, 600,2\r\n");
    printStr.append("BARCODE 50,520,\"39\",60,0,0,2,5,\"1234567890\"\r\n");
    printStr.append("TEXT 170,600,\"TSS24.BF2\",0,1,1,\"1234567890\"\r\n");

    printStr.append("BAR 20, 630, 600,2\r\n");
    printStr.append("TEXT 20,640,\"TSS24.BF2\",0,1,1,\"快件送达收件人地址，经收件人或收件人\"\r\n");
    printStr.append("TEXT 20,670,\"TSS24.BF2\",0,1,1,\"（寄件人）允许的代收件人签字，视为送\"\r\n");
    printStr.append("TEXT 20,700,\"TSS24.BF2\",0,1,1,\"达，您的签字表您已经验收此包裹，并确\"\r\n");
    printStr.append("TEXT 20,730,\"TSS24.BF2\",0,1,1,\"认代商品信息无误、包装完好、没有划痕、\"\r\n");
    printStr.append("TEXT 20,760,\"TSS24.BF2\",0,1,1,\"破坏等表面质量问题\"\r\n");
    printStr.append("BAR 470, 630, 2,160\r\n");
    printStr.append("TEXT 490,650,\"TSS24.BF2\",0,1,1,\"签收人：\"\r\n");
    printStr.append("TEXT 490,730,\"TSS24.BF2\",0,1,1,\"时间：\"\r\n");

    printStr.append("BAR 20, 790, 600,2\r\n");
    printStr.append("BARCODE 250,900,\"39\",60,0,0,2,5,\"1234567890\"\r\n");
    printStr.append("TEXT 380,970,\"TSS24.BF2\",0,1,1,\"1234567890\"\r\n");

    printStr.append("BAR 10, 1010, 600, 2\r\n");
    printStr.append("TEXT 30,1030,\"TSS24.BF2\",0,2,2,\"收\"\r\n");
    printStr.append("TEXT 30,1100,\"TSS24.BF2\",0,2,2,\"件\"\r\n");
    printStr.append("BAR 100, 1010, 2,270\r\n");
    printStr.append("TEXT 120,1030,\"TSS24.BF2\",0,1,1,\"张三\"\r\n");
    printStr.append("TEXT 280,1030,\"TSS24.BF2\",0,1,1,\"10000000002\"\r\n");
    printStr.append("TEXT 120,1070,\"TSS24.BF2\",0,1,1,\"丁省戊市样板园区8号\"\r\n");

    printStr.append("BAR 20, 1160, 600,2\r\n");
    printStr.append("TEXT 50,1190,\"TSS24.BF2\",0,1,1,\"寄\"\r\n");
    printStr.append("TEXT 50,1230,\"TSS24.BF2\",0,1,1,\"件\"\r\n");
    printStr.append("TEXT 120,1185,\"TSS24.BF2\",0,1,1,\"李四\"\r\n");
    printStr.append("TEXT 280,1185,\"TSS24.BF2\",0,1,1,\"10000000003\"\r\n");
    printStr.append("TEXT 120,1225,\"TSS24.BF2\",0,1,1,\"庚市辛区示例路8弄8号808室\"\r\n");

    printStr.append("BAR 20, 1280, 600,2\r\n");
    printStr.append("TEXT 20,1290,\"TSS24.BF2\",0,1,1,\"卖家备注：\"\r\n");
    printStr.append("TEXT 20,1320,\"TSS24.BF2\",0,1,1,\"175 XL   16号发货   黑色\"\r\n");

    printStr.append("TEXT 370,1290,\"TSS24.BF2\",0,1,1,\"已验视\"\r\n");

    // The layout is written only after setup for the 75 by 180 label has been sent on the same
    // writer.
    BasePrintCmd basePrintCmd = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
    PubFun.Tsc_InitLabelPrint(basePrintCmd, "75", "180");
    // labelCopies goes into the command unchanged, so its text is whatever the user typed.
    printStr.append("PRINT 1," + labelCopies + "\r\n");
    basePrintCmd.WriteCmd(printStr.toString());
    basePrintCmd.WriteCmd("SIZE " + RTApplication.labelWidth + "mm, "
        + RTApplication.labelHeight + "mm\r\n");
  }
/**
 * zpl打印，80mm
 * @param cmd
 * @param copies
 */
  public void zplPrint(BasePrintCmd cmd, String copies){
    // An empty or null copies value prints one copy instead of failing the parse below.
    if(TextUtils.isEmpty(copies)){
      copies = "1";
    }

    // Every piece is appended to one Cmd buffer in order: header, common settings, content, copy
    // count, end. Only the finished bytes are sent, in the last line.
    Cmd zplCmd = new ZplFactory().create();

    zplCmd.append(zplCmd.getHeaderCmd());

    // Label gap of 2, reversed print direction and an 80 by 80 label size, which sets the frame
    // for all the positions below.
    CommonSetting commonSetting = new CommonSetting();
    commonSetting.setLabelGap(2);
    commonSetting.setPrintDirection(PrintDirection.REVERSE);
    commonSetting.setLableSizeBean(new LableSizeBean(80,80));
    zplCmd.append(zplCmd.getCommonSettingCmd(commonSetting));

    // One TextSetting is reused for all three lines, so each later line keeps the rotation set
    // here and changes only its position, font and size.
    TextSetting setting = new TextSetting();
    setting.setZplFontTypeEnum(ZplFontTypeEnum.FONT_DOWNLOAD_FONT);
    setting.setTxtPrintPosition(new Position(130,80));
    setting.setPrintRotation(PrintRotation.Rotate0);
    setting.setZplHeightFactor(64);
    setting.setZplWidthFactor(64);
    try {
      zplCmd.append(zplCmd.getTextCmd(setting,"Printer Tech"));

      // The two contact lines switch to FONT_2 at factor 2. They sit 20 dots apart vertically, at
      // y 160 and 180.
      setting.setTxtPrintPosition(new Position(160,160));
      setting.setZplHeightFactor(2);
      setting.setZplWidthFactor(2);
      setting.setZplFontTypeEnum(ZplFontTypeEnum.FONT_2);
      zplCmd.append(zplCmd.getTextCmd(setting,"Tel:+8610000000004"));

      setting.setTxtPrintPosition(new Position(160,180));
      zplCmd.append(zplCmd.getTextCmd(setting,"Email:info@label-demo.example"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // The drawable is scaled to a width limit of 40 and placed at (250,220). If getBitmapCmd
    // throws an SdkException, the image is left out and printing continues.
    BitmapSetting bitmapSetting = new BitmapSetting();
    bitmapSetting.setBimtapLimitWidth(40);
    bitmapSetting.setPrintPostion(new Position(250,220));
    Bitmap bitmap = BitmapFactory.decodeResource(RTApplication.context.getResources(), R.drawable.picture);
    try {
      zplCmd.append(zplCmd.getBitmapCmd(bitmapSetting,Bitmap.createBitmap(bitmap)));
    } catch (SdkException e) {
      e.printStackTrace();
    }

    zplCmd.append(zplCmd.getLFCRCmd());

    // Code 128 with its digits printed below the bars, 72 dots high and module width 3, at
    // (120,280).
    BarcodeSetting barcodeSetting = new BarcodeSetting();
    barcodeSetting.setBarcodeStringPosition(BarcodeStringPosition.BELOW_BARCODE);
    barcodeSetting.setPosition(new Position(120,280));
    barcodeSetting.setPrintRotation(PrintRotation.Rotate0);
    barcodeSetting.setHeightInDot(72);
    barcodeSetting.setBarcodeWidth(3);
    try {
      zplCmd.append(zplCmd.getBarcodeCmd(BarcodeType.CODE128,barcodeSetting,"123456789"));
    } catch (SdkException e) {
      e.printStackTrace();
    }

    zplCmd.append(zplCmd.getLFCRCmd());

    // The same BarcodeSetting object is reused for the QR code: only its position, dot size and
    // error-correction level change, and the other fields stay as set for the barcode.
    barcodeSetting.setPosition(new Position(200,420));
    barcodeSetting.setQrcodeDotSize(5);
    barcodeSetting.setQrcodeEccLevel(QrcodeEccLevel.L);
    try {
      zplCmd.append(zplCmd.getBarcodeCmd(BarcodeType.QR_CODE,barcodeSetting,"Email:info@label-demo.example"));
    } catch (SdkException e) {
      e.printStackTrace();
    }

    // Three line feeds are appended after the QR code, before the copy count.
    zplCmd.append(zplCmd.getLFCRCmd());
    zplCmd.append(zplCmd.getLFCRCmd());
    zplCmd.append(zplCmd.getLFCRCmd());
    try {
      // Integer.parseInt accepts only decimal integer text, such as "3". Text like "3 " or "three"
      // throws NumberFormatException: the user is told and nothing is sent.
      zplCmd.append(zplCmd.getPrintCopies(Integer.parseInt(copies)));
    } catch (SdkException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      runOnUiThread(new Runnable() {
        public void run() {
          ToastUtil.show(TempletPrintActivity.this, R.string.tip_input_correct_format_text);
        }
      });
      return;
    }

    // The end command closes the label. The number-format branch above returns before this point,
    // so a bad copy count sends nothing to the printer.
    zplCmd.append(zplCmd.getEndCmd());
    // Logs the whole command as text at error level, which makes the generated command easy to
    // find in logcat.
    Log.e(TAG,new String(zplCmd.getAppendCmds()));
    // Sends the finished command to the writer that labelPrint passed in.
    cmd.WriteCmd(zplCmd.getAppendCmds());
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters from the shared observable, matching the registration in onCreate, and drops the
    // context reference.
    ConnStateObservable.getInstance().deleteObserver(this);
    mContext = null;
  }

  @Override
  public void update(Observable observable, final Object data) {
    // The observable may notify from any thread, so the label is updated on the UI thread. Values
    // other than the three constants checked below leave the label unchanged.
    runOnUiThread(new Runnable() {
      public void run() {
        if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
          tvConnectState.setText(R.string.connected);
          tvConnectState.setTextColor(Color.BLUE);
        } else if (data.equals(Contants.UNCONNECTED)
            || data.equals(Contants.FLAG_FAIL_CONNECT)) {
          tvConnectState.setText(R.string.unconnected);
          tvConnectState.setTextColor(Color.RED);
        }
      }
    });
  }

}

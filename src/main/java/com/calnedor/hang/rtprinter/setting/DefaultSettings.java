/*
 * Stores the printer and label default settings in SharedPreferences and copies stored values into
 * the static fields of RTApplication. init overwrites the stored values with fixed defaults,
 * commits them, and then calls update so that the in-memory fields match. update can also be
 * called by itself to reload whatever is stored, with a fallback applied to each key that is
 * missing.
 */
package com.calnedor.hang.rtprinter.setting;

import android.content.SharedPreferences;

import com.calnedor.hang.rtprinter.main.RTApplication;

public class DefaultSettings {


    public static void init(SharedPreferences preferences){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("flag",1);
        editor.putString("labelSize","80*60");
        editor.putString("labelGap","3");
        editor.putString("labelCopies","1");
        editor.putString("labelSpeed","2");
        editor.putString("labelDensity", RTApplication.defaultDensity);
        editor.putString("labelDirection","0");
        editor.putString("beeper","1");//提示音
        editor.putString("betwices","1");//重复次数
        editor.putString("betime","3");//间隔时间
        editor.putInt("printertype",0);
        editor.putString("wifiip","0.0.0.0");
        editor.putInt("cashbox",1);//钱箱默认
        // commit writes synchronously, so the update call that follows reads the values just
        // stored.
        editor.commit();
        update(preferences);
    }

    public static void update(SharedPreferences preferences){
        // Each field takes its fallback only when the key is absent, as happens when init has
        // never run.
        RTApplication.labelSizeStr = preferences.getString("labelSize","");//标签尺寸
        RTApplication.labelGap = preferences.getString("labelGap",RTApplication.defaultGap);//标签间距
        RTApplication.labelSpeed = preferences.getString("labelSpeed",RTApplication.defaultSpeed);//打印速度
        RTApplication.labelCopies = preferences.getString("labelCopies","");//打印份数
        RTApplication.labelDensity =preferences.getString("labelDensity",RTApplication.defaultDensity);
        RTApplication.labelDirection =preferences.getString("labelDirection","");//打印方向
        RTApplication.wifiip = preferences.getString("wifiip","0.0.0.0");
        // init does not write "wifiport", "wifiname" or "qiedao", so after init alone these fields
        // come out as 9100, "" and 2.
        RTApplication.wifiport = preferences.getInt("wifiport",9100);
        RTApplication.wifiname = preferences.getString("wifiname","");

        RTApplication.qiedaosetting = preferences.getInt("qiedao",2);
        RTApplication.beeper = preferences.getString("beeper","1");
        RTApplication.betwices = preferences.getString("betwices","1");
        RTApplication.betime = preferences.getString("betime","3");
        RTApplication.printertype = preferences.getInt("printertype",0);
        // The fallback here is 0, while init stores 1, so the value depends on whether init has
        // ever run.
        RTApplication.cashbox = preferences.getInt("cashbox",0);
    }


}

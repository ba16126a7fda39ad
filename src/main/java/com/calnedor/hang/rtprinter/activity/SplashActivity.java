/*
 * Launch screen: it goes full screen, creates the database manager, loads or updates the default
 * settings, and then opens MainActivity after a delay. The privacy panel is hidden on every
 * launch, and navigation is scheduled straight from onCreate. The delayed jump runs on a Handler
 * made on the main thread, and onDestroy clears that Handler's pending work.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.setting.DefaultSettings;
import com.calnedor.hang.rtprinter.util.SPUtils;

public class SplashActivity extends BaseAct {
    private ImageView iv;
    private LinearLayout ll_privacypolicy;
    private Context context;
    private String sp_isfirst = "sp_isfirst";
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // initView must run first because it sets context, which initDataBase passes to DbManager;
        // in the other order, context would still be null.
        initView();
        initDataBase();
        loadDefaultSettings();
        ExitApplication.getInstance().addActivity(this);
        ll_privacypolicy.setVisibility(View.GONE);
        action();
    }

    private void initBtn() {
        boolean isFirst = (boolean) SPUtils.get(this, sp_isfirst,false);
        if (isFirst)
        {
           ll_privacypolicy.setVisibility(View.GONE);
           action();
        }else {
             ll_privacypolicy.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_pracy_agreed).setOnClickListener(new View.OnClickListener() {
         //设置点击已同意按钮的监听
            @Override
            public void onClick(View v) {
                //在SharedPreferences中存放键值对
                SPUtils.put(context,sp_isfirst,true);
                //页面跳转
                startActivity(new Intent(context,MainActivity.class));
                //关闭欢迎页面
                finish();
            }
        });
        findViewById(R.id.tv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  Intent intent = new Intent(context,PrivicyPolicyActivity.class);
                  intent.putExtra("type",1);
                  startActivity(intent);

            }
        });
        findViewById(R.id.tv_privicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PrivicyPolicyActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据库
     */
    private void initDataBase() {
        DbManager.newInstance(context);
    }

    /**
     * 加载默认设置
     */
    private void loadDefaultSettings() {
        // A missing "flag" key reads as -1 and is treated as a first run. For example, a fresh
        // install gets DefaultSettings.init, and any stored flag value takes the update path
        // instead.
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        int flag = sp.getInt("flag", -1);
        if (flag == -1) {
            DefaultSettings.init(sp);
        } else {
            DefaultSettings.update(sp);
        }
    }

    /**
     * 延时跳转
     */
    private void action() {
        // After 2000 ms the runnable starts MainActivity and finishes the splash, so the back key
        // does not return to it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 延时后进行该操作
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the delay ends opens no main screen.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView()
    {
        ll_privacypolicy=findViewById(R.id.ll_privacypolicy);
        iv = findViewById(R.id.splsh_iv);
        // context is set here and read later by initDataBase and the delayed runnable.
        context=SplashActivity.this;
    }

}

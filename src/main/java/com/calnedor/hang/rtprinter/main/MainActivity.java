/*
 * Hosts two tabs, heat-sensitive and label, each backed by a fragment and mirrored by a ViewPager
 * page. It also shows the printer connection state. Switching tabs records the mode in
 * RTApplication.hslablemode, moves the pager, drops any live connection and changes the settings
 * label. Paging in turn selects the matching tab. The activity observes ConnStateObservable to
 * refresh the state text, and from onCreate until onDestroy it is registered with RTApplication.
 * On destroy it stops all six print drivers.
 */
package com.calnedor.hang.rtprinter.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.adapter.MainPagerAdapter;
import com.calnedor.hang.rtprinter.dialog.ExitAppDialog;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.melritor.driver.HsBluetoothPrintDriver;
import com.melritor.driver.HsUsbPrintDriver;
import com.melritor.driver.HsWifiPrintDriver;
import com.melritor.driver.LabelBluetoothPrintDriver;
import com.melritor.driver.LabelUsbPrintDriver;
import com.melritor.driver.LabelWifiPrintDriver;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.setting.HeatSensitiveSettingActivity;
import com.calnedor.hang.rtprinter.setting.LabelSettingActivity;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends FragmentActivity implements Observer {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    private FragmentTabHost mTabHost;

    private ViewPager viewPager;

    /**
     * Tab labels read from resources; they also serve as the tab ids that onTabChanged and
     * changeSettingText compare against.
     */
    private String heatSensitiveStr, labelStr;

    private TextView tvConnectState, tvSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        LogUtils.v(TAG, "onCreate");

        // Loaded before initTab, which uses them as tab ids and indicator text.
        heatSensitiveStr = getString(R.string.heat_sensitive);
        labelStr = getString(R.string.label);
        mContext = this;
        ConnStateObservable.getInstance().addObserver(this);
        RTApplication.addActivity(this);
        // Views are looked up first because initTab, setAdapter and setListener all use these
        // fields.
        initView();
        initTab();
        setAdapter();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.v(TAG, "onNewIntent");
    }

    private void initView() {
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabhost);
        viewPager  = (ViewPager) findViewById(R.id.pager);
        tvSetting = (TextView) findViewById(R.id.tv_main_setting);
    }

    private void initTab() {
        // android.R.id.tabcontent is the container the tab fragments go into.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        //添加热敏
        mTabHost.addTab(mTabHost.newTabSpec(heatSensitiveStr).setIndicator(newIndicator(heatSensitiveStr, R.layout.indicator_main)),
                HeatSensitiveFragment.class, null);
        //添加标签
        mTabHost.addTab(mTabHost.newTabSpec(labelStr).setIndicator(newIndicator(labelStr, R.layout.indicator_main)),
                LabelFragment.class, null);
    }

    /**
     * Builds a tab indicator view from the given layout, with the given name in its tab_text view.
     */
    private View newIndicator(String name, int layoutId) {
        View view = getLayoutInflater().inflate(layoutId, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_text);
        textView.setText(name);
        return view;
    }

    private void setAdapter() {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setListener() {
        // Any tab change while connected stops both the heat-sensitive and label drivers for the
        // current transport. For example, with a USB connection, tapping the label tab sets
        // hslablemode to 0, shows page 1, stops both USB drivers and shows a disconnect toast.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Any tab id other than the heat-sensitive string is treated as the label tab.
                if (tabId.equals(heatSensitiveStr)) {
                    RTApplication.hslablemode = 0x10;
                    viewPager.setCurrentItem(0);
                } else {
                    RTApplication.hslablemode = 0;
                    viewPager.setCurrentItem(1);
                }

                if (RTApplication.getConnState() != Contants.UNCONNECTED) {
                    disconnect();
                    ToastUtil.show(mContext, R.string.tip_disconnected);
                }
                changeSettingText(tabId);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with the page, so a swipe leads to onTabChanged with its
                // mode switch and disconnect.
                mTabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A tab id matching neither label leaves the settings text as it was; both animations play in
     * either case.
     */
    private void changeSettingText(String tabId) {
        if (tabId.equals(heatSensitiveStr)) {
            tvSetting.setText(getString(R.string.heat_sensitive_setting));
        } else if (tabId.equals(labelStr)){
            tvSetting.setText(getString(R.string.label_setting));
        }

        Animation settingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
        tvSetting.startAnimation(settingAnimation);

        Animation stateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
        tvConnectState.startAnimation(stateAnimation);
    }

    /**
     * This is not registered as a listener here. It chooses the settings screen by the current
     * settings text, so it relies on changeSettingText having set one of the two strings.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_main_setting:
                Intent intent = new Intent();
                String settingText = tvSetting.getText().toString();
                if (settingText.equals(getString(R.string.heat_sensitive_setting))) {
                    intent.setClass(mContext, HeatSensitiveSettingActivity.class);
                } else if (settingText.equals(getString(R.string.label_setting))) {
                    intent.setClass(mContext, LabelSettingActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * Stops the heat-sensitive and label drivers for the current transport. When the state matches
     * none of the three connected values, nothing is stopped.
     */
    private void disconnect() {
        switch (RTApplication.getConnState()) {
            case Contants.CONNECTED_BY_BLUETOOTH:
                HsBluetoothPrintDriver.getInstance().stop();
                LabelBluetoothPrintDriver.getInstance().stop();
                break;
            case Contants.CONNECTED_BY_USB:
                HsUsbPrintDriver.getInstance().stop();
                LabelUsbPrintDriver.getInstance().stop();
                break;
            case Contants.CONNECTED_BY_WIFI:
                HsWifiPrintDriver.getInstance().stop();
                LabelWifiPrintDriver.getInstance().stop();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the state text each time the activity returns to the foreground, in addition
        // to the observer updates.
        tvConnectState.setText(RTApplication.getConnStateString());
        LogUtils.v(TAG, "tvConnectState getText = " + tvConnectState.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed before the drivers are stopped, so any state notification from
        // stop no longer reaches this activity.
        ConnStateObservable.getInstance().deleteObserver(this);
        // All six drivers are stopped whatever the current connection is.
        HsBluetoothPrintDriver.getInstance().stop();
        HsUsbPrintDriver.getInstance().stop();
        HsWifiPrintDriver.getInstance().stop();
        LabelBluetoothPrintDriver.getInstance().stop();
        LabelUsbPrintDriver.getInstance().stop();
        LabelWifiPrintDriver.getInstance().stop();
        RTApplication.removeActivity(this);
    }

    /**
     * Called by ConnStateObservable; shows the state as text.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; the text is always read back from RTApplication.
        tvConnectState.setText(RTApplication.getConnStateString());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, which would finish the activity. The dialog uses the
        // framework fragment manager, not the support one.
        ExitAppDialog exitDialog = new ExitAppDialog();
        exitDialog.show(getFragmentManager(), null);
    }
}

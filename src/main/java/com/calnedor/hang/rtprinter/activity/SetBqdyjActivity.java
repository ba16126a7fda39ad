/*
 * Shows and edits the label-printing settings: size, type, gap, speed, density, paper direction
 * and bitmap compression. init loads each value from the "setting" preferences, with defaults,
 * into RTApplication's static fields and into the row TextViews. Tapping a row opens a full-screen
 * popup, and the choice is written back only into that row's TextView. Nothing is shared or stored
 * until a save view is tapped; saveSetting then copies every TextView into RTApplication and the
 * preferences. The compression row is shown only for the TSC and CPCL types, and a label tracks
 * the printer connection through two observable singletons.
 */
package com.calnedor.hang.rtprinter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.ToastUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * Registered on two observables in onCreate; update repaints the connection label whenever either
 * one reports a connection flag.
 */
public class SetBqdyjActivity extends BaseAct implements Observer {

    /**
     * Key for the size text, kept in the form width*height such as "40*30"; public, unlike the
     * other keys.
     */
    public static final String SP_KEY_LABEL_SIZE = "labelSize";
    private static final String SP_KEY_LABEL_GAP = "labelGap";
    private static final String SP_KEY_LABEL_SPEED = "labelSpeed";
    private static final String SP_KEY_LABEL_DENSITY = "labelDensity";
    private static final String SP_KEY_LABEL_DIRECTION = "labelDirection";
    private static final String SP_KEY_LABEL_TYPE = "labelType";
    /**
     * Read in init for every type, but written in saveSetting only when the type is TSC or CPCL.
     */
    private static final String SP_KEY_LABEL_BM_COMPRESS = "labelBmCompress";

    private LinearLayout back;
    private RelativeLayout label_setting_size;
    private RelativeLayout label_setting_jx;
    private RelativeLayout label_setting_sd;
    private RelativeLayout label_setting_nd;
    private RelativeLayout label_setting_cz;
    private RelativeLayout label_setting_type;
    private LinearLayout label_setting_bm_compres;

    private TextView savesetting;
    private LinearLayout saveset;
    private SharedPreferences sp;
    private LayoutInflater inflater;
    private TextView tv_type;

    private TextView tv_cc;     //标签尺寸
    private TextView tv_jx;     //间隙
    private TextView tv_sd;     //速度
    private TextView tv_nd;     //浓度
    private TextView tv_cz;     //出纸方向
    private TextView tv_bm_compres;
    private android.content.Context mContext;

    /**
     * Holds the size text loaded in init; saveSetting replaces it with the tv_cc text and writes
     * it under SP_KEY_LABEL_SIZE.
     */
    private String labelSize;//标签尺寸（mm）
    private TextView connect_state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtils.setOritation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_biaoqian);
        // Both singletons keep a reference to this activity until onDestroy removes it, so these
        // additions and the removals there must stay paired.
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        mContext = SetBqdyjActivity.this;
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    private void init() {
        inflater = LayoutInflater.from(this);
        // The encoding screen uses the same "setting" file; each value below falls back to its
        // default when its key was never saved.
        sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);

        String[] label_setting_sizes = getResources().getStringArray(R.array.label_setting_size);
        // The size defaults to the first entry of the size array, so that array must not be empty.
        labelSize = sp.getString(SP_KEY_LABEL_SIZE, label_setting_sizes[0]);
        // Opening the screen overwrites the shared RTApplication values with the stored ones
        // before anything is shown.
        RTApplication.labelGap = sp.getString(SP_KEY_LABEL_GAP, RTApplication.defaultGap);
        RTApplication.labelSpeed = sp.getString(SP_KEY_LABEL_SPEED, RTApplication.defaultSpeed);
        RTApplication.labelDensity = sp.getString(SP_KEY_LABEL_DENSITY, RTApplication.defaultDensity);
        RTApplication.labelDirection = sp.getString(SP_KEY_LABEL_DIRECTION, "0");
        RTApplication.labelBmCompress = sp.getString(SP_KEY_LABEL_BM_COMPRESS, "0");

        savesetting = (TextView) findViewById(R.id.saveseting);
        // One listener class serves every row and both save views; it dispatches on the clicked
        // view's id and keeps no state of its own, so a fresh instance per view behaves the same.
        savesetting.setOnClickListener(new RelativeLayoutOnClick());

        back = (LinearLayout) findViewById(R.id.set_biaoqian_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveset = (LinearLayout) findViewById(R.id.saveset);
        saveset.setOnClickListener(new RelativeLayoutOnClick());

        tv_cc = (TextView) findViewById(R.id.set_biaoqian_tv_cc);
        tv_type = (TextView) findViewById(R.id.set_biaoqian_tv_type);
        tv_jx = (TextView) findViewById(R.id.set_biaoqian_tv_jx);
        tv_sd = (TextView) findViewById(R.id.set_biaoqian_tv_sd);
        tv_nd = (TextView) findViewById(R.id.set_biaoqian_tv_nd);
        tv_cz = (TextView) findViewById(R.id.set_biaoqian_tv_cz);
        tv_bm_compres = (TextView) findViewById(R.id.set_biaoqian_tv_bm_compres);


        tv_cc.setText(labelSize);
        tv_jx.setText(RTApplication.labelGap);
        tv_sd.setText(RTApplication.labelSpeed);
        tv_nd.setText(RTApplication.labelDensity);
        // The direction row shows the raw stored text, which is "0" when nothing was saved.
        tv_cz.setText(RTApplication.labelDirection);
        // The type text comes from RTApplication.labelType as it stands in memory; init does not
        // read SP_KEY_LABEL_TYPE.
        tv_type.setText(RTApplication.labelType);

        label_setting_size = (RelativeLayout) findViewById(R.id.label_setting_size);
        label_setting_type = (RelativeLayout) findViewById(R.id.label_setting_type);
        label_setting_jx = (RelativeLayout) findViewById(R.id.label_setting_jx);
        label_setting_sd = (RelativeLayout) findViewById(R.id.label_setting_sd);
        label_setting_nd = (RelativeLayout) findViewById(R.id.label_setting_nd);
        label_setting_cz = (RelativeLayout) findViewById(R.id.label_setting_cz);
        label_setting_bm_compres = (LinearLayout) findViewById(R.id.label_setting_bm_compres);

        label_setting_size.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_type.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_jx.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_sd.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_nd.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_cz.setOnClickListener(new RelativeLayoutOnClick());
        label_setting_bm_compres.setOnClickListener(new RelativeLayoutOnClick());

        // 显示连接状态的text
        connect_state = (TextView) findViewById(R.id.connect_state);
        // 如果是已经连上的状态则蓝色显示，否则红色显示
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }
        // This must run after tv_type is filled, because the compression row's visibility depends
        // on that text; true also loads the stored compression value into its row.
        setBmCompressUI(true);
    }

    /**
     * 仅TSC和CPCL类型显示位图压缩设置
     */
    private void setBmCompressUI(boolean isFirst) {
        String curLabelType = tv_type.getText().toString();
        Log.i("mao", "setBmCompress: " + curLabelType);
        // The stored compression text is loaded whatever the type, so it is there when TSC or CPCL
        // is picked later; on later calls the chosen text is kept, so changing the type back and
        // forth does not reset it.
        if (isFirst) tv_bm_compres.setText(RTApplication.labelBmCompress);
        // The match is exact and case-sensitive, so only the literal texts "TSC" and "CPCL" show
        // the row. Any other type, including an empty text, hides it with GONE so it takes no
        // space in the layout.
        if (curLabelType.equals("TSC") ||
                curLabelType.equals("CPCL")) {
            label_setting_bm_compres.setVisibility(View.VISIBLE);
        } else label_setting_bm_compres.setVisibility(View.GONE);
    }

    /**
     * 弹窗对话框
     *
     * @param title               标题
     * @param data                数据集
     * @param onclikedTextView 选择的TextView
     */
    private void popup(String title, final String[] data, final TextView onclikedTextView) {
        // 得到popupWindow界面
        View contentLayout02 = inflater.inflate(R.layout.popup_layout, null);
        // 设置标题
        ((TextView) contentLayout02.findViewById(R.id.popup_layout_title)).setText(title);
        // 得到实现功能的listview
        ListView mListView = (ListView) contentLayout02.findViewById(R.id.popup_layout_listview);
        // 定义数据的适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        // Each entry becomes one list row in array order, so a clicked row position can index data
        // directly.
        for (String s : data) {
            adapter.add(s);
        }
        mListView.setAdapter(adapter);
        // The popup fills the screen and is focusable, so touches go to it until it is dismissed.
        final PopupWindow popupWindow02 = new PopupWindow(contentLayout02, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The screen's own decor view anchors the popup: it holds the window token.
        View contentLayout01 = getWindow().getDecorView();
        popupWindow02.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow02.showAtLocation(contentLayout01, Gravity.CENTER, 0, 0);

        // 获得取消按钮。取消!
        TextView tvQuxiao = (TextView) contentLayout02.findViewById(R.id.popup_layout_quxiao);
        // 点击取消，关闭
        tvQuxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow02.dismiss();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The picked text goes only into the row's TextView; RTApplication and the
                // preferences change only when the user saves.
                onclikedTextView.setText(data[position]);
                popupWindow02.dismiss();
                // The visibility rule re-runs after any pick made through this method, but only a
                // change of the type row can alter its result.
                setBmCompressUI(false);
            }
        });
    }

    /**
     * 弹窗对话框
     *
     * @param title               标题
     * @param data                数据集
     * @param onclikedTextView 选择的TextView
     */
    private void popupLabelSize(String title, final String[] data, final TextView onclikedTextView) {
        // 得到popupWindow界面
        View contentLayout02 = inflater.inflate(R.layout.popup_layout_custom, null);
        // 设置标题
        ((TextView) contentLayout02.findViewById(R.id.popup_layout_title)).setText(title);
        // 得到实现功能的listview
        ListView mListView = (ListView) contentLayout02.findViewById(R.id.popup_layout_listview);
        // 定义数据的适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        for (String s : data) {
            adapter.add(s);
        }
        mListView.setAdapter(adapter);
        // The popup is full screen and focusable like the one in popup, but it adds width and
        // height fields and an OK button.
        final PopupWindow popupWindow02 = new PopupWindow(contentLayout02, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View contentLayout01 = getWindow().getDecorView();
        popupWindow02.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow02.showAtLocation(contentLayout01, Gravity.CENTER, 0, 0);

        final EditText et_lb_width = (EditText) contentLayout02.findViewById(R.id.et_lb_width);    //标签宽度
        final EditText et_lb_height = (EditText) contentLayout02.findViewById(R.id.et_lb_height);    //标签高度
        // The current text must have the form "w*h"; with no "*" the index 1 below throws
        // ArrayIndexOutOfBoundsException and the popup is not wired. An empty part, as in "50*",
        // is kept by the limit -1 and fills its field with "".
        et_lb_width.setText(onclikedTextView.getText().toString().split("\\*", -1)[0]);
        et_lb_height.setText(onclikedTextView.getText().toString().split("\\*", -1)[1]);

        TextView tvQuxiao = (TextView) contentLayout02.findViewById(R.id.popup_layout_quxiao);
        TextView tvOk = (TextView) contentLayout02.findViewById(R.id.popup_layout_ok);
        // 点击取消，关闭
        tvQuxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow02.dismiss();
            }
        });
        // OK is the only way this popup changes the size row; cancel leaves the row text as it
        // was.
        tvOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields are joined as width + "*" + height with no checking, so "60" and "40"
                // give "60*40". An empty height gives "60*", which saveSetting later rejects.
                onclikedTextView.setText(et_lb_width.getText().toString() + "*" + et_lb_height.getText().toString());
                popupWindow02.dismiss();
            }
        });

        // Tapping a preset only fills the two fields, so the user can still edit them before
        // pressing OK. Each preset must contain "*", or index 1 throws.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String s = data[position];
                et_lb_width.setText(s.split("\\*")[0]);
                et_lb_height.setText(s.split("\\*")[1]);
            }
        });
    }

    /**
     * 保存设置参数
     */
    private void saveSetting() {
        // The size is read back from the row text, so it is whatever the size popup last produced
        // or what init loaded.
        labelSize = tv_cc.getText().toString();
        System.out.println("labelSize" + labelSize);

        // A size without a height part ("50", "50*") throws here, before any shared value is
        // changed. The caller catches this and shows the failure toast; nothing is persisted.
        String[] split = labelSize.split("\\*");
        RTApplication.labelHeight = split[1];
        RTApplication.labelWidth = split[0];
        // "mm" is appended to every digit run, so "40*30" gives width "40", height "30" and the
        // size string "40mm*30mm".
        RTApplication.labelSizeStr = labelSize.replaceAll("(\\d+)", "$1mm");

        // The other values are copied as their displayed text, with no mapping to codes.
        RTApplication.labelGap = tv_jx.getText().toString();
        RTApplication.labelSpeed = tv_sd.getText().toString();
        RTApplication.labelDensity = tv_nd.getText().toString();
        RTApplication.labelDirection = tv_cz.getText().toString();
        RTApplication.labelType = tv_type.getText().toString();
        RTApplication.labelBmCompress = tv_bm_compres.getText().toString();

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so a disk error is not reported here and the success toast still shows.
        sp.edit()
                .putString(SP_KEY_LABEL_SIZE, labelSize)
                .putString(SP_KEY_LABEL_GAP, RTApplication.labelGap)
                .putString(SP_KEY_LABEL_SPEED, RTApplication.labelSpeed)
                .putString(SP_KEY_LABEL_DENSITY, RTApplication.labelDensity)
                .putString(SP_KEY_LABEL_DIRECTION, RTApplication.labelDirection)
                .putString(SP_KEY_LABEL_TYPE, RTApplication.labelType)
                .apply();

        // For types other than TSC and CPCL, the in-memory compression value is still updated
        // above, but the stored value keeps what was saved before.
        if (RTApplication.labelType.equals("TSC") ||
                RTApplication.labelType.equals("CPCL"))
            sp.edit().putString(SP_KEY_LABEL_BM_COMPRESS, RTApplication.labelBmCompress)
                    .apply();
    }

    /**
     * 监听
     */
    public class RelativeLayoutOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Every row except the size row opens the plain list popup; popupLabelSize is used
            // only for the size row, because it adds free width and height entry.
            if (id == R.id.label_setting_type) {
                String[] items = getResources().getStringArray(R.array.label_setting_Type);
                popup(getResources().getString(R.string.selectType), items, tv_type);
            } else if (id == R.id.label_setting_size) {
                String[] items = getResources().getStringArray(R.array.label_setting_size);
                popupLabelSize(getResources().getString(R.string.xzcc), items, tv_cc);
            } else if (id == R.id.label_setting_jx) {
                String[] items = getResources().getStringArray(R.array.label_setting_jx);
                popup(getResources().getString(R.string.selectGap), items, tv_jx);
            } else if (id == R.id.label_setting_sd) {
                String[] items = getResources().getStringArray(R.array.label_setting_sd);
                popup(getResources().getString(R.string.selectSpeed), items, tv_sd);
            } else if (id == R.id.label_setting_nd) {
                String[] items = getResources().getStringArray(R.array.label_setting_nd);
                popup(getResources().getString(R.string.selectChroma), items, tv_nd);
            } else if (id == R.id.label_setting_cz) {
                String[] items = getResources().getStringArray(R.array.label_setting_cz);
                popup(getResources().getString(R.string.selectDir), items, tv_cz);
            } else if (id == R.id.label_setting_bm_compres) {
                String[] items = getResources().getStringArray(R.array.label_setting_bm_compress);
                popup(getResources().getString(R.string.str_bm_compress), items, tv_bm_compres);
            } else if (id == R.id.saveseting || id == R.id.saveset) {
                // Only a run of saveSetting that returns normally is reported as success.
                try {
                    saveSetting();
                } catch (Exception e) {
                    ToastUtil.show(mContext, R.string.fail_saved);
                    return;
                }
                ToastUtil.show(mContext, R.string.success_saved);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both registrations releases the singletons' references to this activity.
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, final Object arg) {
        // arg must be non-null, because equals is called on it. Any value other than the three
        // connection flags leaves the label unchanged.
        if (arg.equals(Contants.FLAG_SUCCESS_CONNECT)) {// 已连接
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else if (arg.equals(Contants.UNCONNECTED)
                || arg.equals(Contants.FLAG_FAIL_CONNECT)) {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }
    }
}

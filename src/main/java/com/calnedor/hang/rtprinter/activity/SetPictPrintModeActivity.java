/*
 * Lets the user pick a text encoding, stores it as an int under "TextEncoding" in the private
 * "setting" preferences, and mirrors it in RTApplication.textEncodingSetting. init reads the
 * stored value and shows the GBK string for 0 or the UTF8 string for 1. Tapping the format row
 * opens a popup list whose choice only changes that label. save turns the label text back into 0
 * or 1 and writes it. The activity also observes two connection observables to recolor a status
 * label, registering in onCreate and unregistering in onDestroy.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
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

public class SetPictPrintModeActivity extends BaseAct implements Observer {
    /**
     * Both init and save use this key, so renaming it makes earlier saved values unreachable and
     * init falls back to 0.
     */
    private String ST_TextEncoding_SETTING = "TextEncoding";
    private LinearLayout line_save;
    private TextView connect_state;
    private TextView tv_encodingFormat;
    private RelativeLayout set_encoding_Format;
    private LayoutInflater inflater;
    private SharedPreferences sp;
    private LinearLayout back;
    private Context mContext;
    private final String TAG = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtils.setOritation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_encoding);
        // Each addObserver here is paired with a deleteObserver in onDestroy; without that, the
        // singletons would keep notifying this activity after it is destroyed.
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        mContext = this;
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    private void init() {
        sp = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(this);

        back = (LinearLayout) findViewById(R.id.set_enCoding_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Default 0 means a fresh install shows GBK. Every time this screen opens, the global is
        // overwritten with the stored value.
        RTApplication.textEncodingSetting = sp.getInt(ST_TextEncoding_SETTING, 0);
        line_save = (LinearLayout) findViewById(R.id.line_save);
        line_save.setOnClickListener(new LinearLayoutOnClick());
        set_encoding_Format = (RelativeLayout) findViewById(R.id.set_encoding_Format);
        set_encoding_Format.setOnClickListener(new RelativeLayoutOnClick());
        tv_encodingFormat = (TextView) findViewById(R.id.set_qd_tv_encodingFormat);
        // For any stored value other than 0 or 1, setText is not called and the label keeps its
        // layout text.
        if (RTApplication.textEncodingSetting == 0) {
            tv_encodingFormat.setText(getString(R.string.GBK));
        } else if (RTApplication.textEncodingSetting == 1) {
            tv_encodingFormat.setText(getString(R.string.UTF8));
        }
        connect_state = (TextView) findViewById(R.id.connect_state);
        // 34 = connected
        if (RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            connect_state.setText(R.string.connected);
            connect_state.setTextColor(Color.BLUE);
        } else {
            connect_state.setText(R.string.unconnected);
            connect_state.setTextColor(Color.RED);
        }
    }

    /**
     * Fills the list from data in order and shows it as a focusable, full-screen popup. Picking a
     * row only copies data[position] into onclikedTextView, and cancel only dismisses. Nothing is
     * persisted until save runs.
     */
    private void popup(String title,
                       final String[] data, final TextView onclikedTextView) {
        View contentView = inflater.inflate(R.layout.popup_layout, null);
        TextView titleTxt = (TextView) contentView
                .findViewById(R.id.popup_layout_title);
        titleTxt.setText(title);
        ListView listView = (ListView) contentView
                .findViewById(R.id.popup_layout_listview);
        ArrayAdapter adapter = new ArrayAdapter<>(this,
                R.layout.popuplist_item_simple, R.id.pupoplist_item_tv);
        for (String item : data) {
            adapter.add(item);
        }
        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // The screen's decor view is the anchor view for showAtLocation.
        View rootview = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        TextView quxiao = (TextView) contentView
                .findViewById(R.id.popup_layout_quxiao);
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes data directly because the adapter was filled from data in the
                // same order.
                onclikedTextView.setText(data[position]);
                popupWindow.dismiss();
            }
        });
    }

    public class LinearLayoutOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is attached only to line_save, and this id check ignores any other
            // view.
            if (v.getId() == R.id.line_save) {

                try {
                    // Any exception from save shows the failure toast and returns, so the success
                    // toast is skipped.
                    save();
                } catch (Exception e) {
                    ToastUtil.show(mContext, R.string.fail_saved);
                    return;
                }
                ToastUtil.show(mContext, R.string.success_saved);
            }
        }

    }

    public class RelativeLayoutOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.set_encoding_Format) {
                // For save to pick 1, an entry must match the R.string.UTF8 text exactly; picking
                // any other entry saves 0.
                String[] item = getResources().getStringArray(R.array.encoding_setting_Format);
                popup(getResources().getString(R.string.ChoiceEncodingFormat), item, tv_encodingFormat);

            }
        }

    }

    private void save() {
        // For example, if the label equals the UTF8 string, the setting becomes 1. GBK or any
        // other text gives 0.
        if (tv_encodingFormat.getText().toString().equals(getString(R.string.UTF8))) {
            RTApplication.textEncodingSetting = 1;
        } else {
            RTApplication.textEncodingSetting = 0;
        }
        // apply writes to disk asynchronously, so the try/catch in onClick does not see write
        // failures.
        sp.edit().putInt(ST_TextEncoding_SETTING, RTApplication.textEncodingSetting).apply();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observalbe, final Object data) {
        // Observers run on whichever thread notifies, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 34 = connected; 16 = disconnected, 33 = connect failed
                if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                    connect_state.setText(R.string.connected);
                    connect_state.setTextColor(Color.BLUE);
                } else {
                    // Data values other than the three checked constants leave the label as it is.
                    // Notifications from either observable go through this same check.
                    if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                        connect_state.setText(R.string.unconnected);
                        connect_state.setTextColor(Color.RED);
                    }
                }
            }
        });
    }
}

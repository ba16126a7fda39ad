/*
 * Static screen that shows the activity_set_remin layout; its back row only finishes the activity.
 * Like the other settings screens, it registers itself with ExitApplication after setup.
 */
package com.calnedor.hang.rtprinter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.util.DensityUtils;

public class SetRmdyjActivity extends BaseAct {
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DensityUtils.setOritation is called before super.onCreate and setContentView, so it runs
        // before any view is created.
        DensityUtils.setOritation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remin);
        init();
        ExitApplication.getInstance().addActivity(this);
    }

    private void init() {
        back = findViewById(R.id.set_renmin_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

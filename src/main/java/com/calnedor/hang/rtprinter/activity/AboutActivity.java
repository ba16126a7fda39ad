/*
 * Shows the app's version name, renders the bundled about HTML in a WebView and opens the
 * privacy-policy screen on tap; the back button just finishes the screen.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.main.ExitApplication;

import java.util.Scanner;

/**
 * About screen: the app's version, the about page (raw resource "about") and the link to the
 * privacy policy.
 */
public class AboutActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the package lookup fails, the stack trace is printed and the version label keeps
        // whatever text the layout gives it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_appVer)).setText(getString(R.string.AppVer, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The \\A delimiter matches only the start of input, so next() returns the whole raw
        // resource, read as UTF-8, as one string.
        String about = new Scanner(getResources().openRawResource(R.raw.about), "UTF-8").useDelimiter("\\A").next();
        ((WebView) findViewById(R.id.webview_about)).loadDataWithBaseURL(null, about, "text/html", "utf-8", null);
        findViewById(R.id.ll_about_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrivicyPolicyActivity shows the privacy policy for any type other than 1.
                Intent intent = new Intent(AboutActivity.this, PrivicyPolicyActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        // Registers this screen with the shared ExitApplication instance, as the other screens
        // here do at the end of onCreate.
        ExitApplication.getInstance().addActivity(this);
    }
}

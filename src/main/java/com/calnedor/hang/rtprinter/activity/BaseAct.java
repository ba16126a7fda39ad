package com.calnedor.hang.rtprinter.activity;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public class BaseAct extends Activity {
}

package com.calnedor.hang.swipeback.app;

import android.app.Activity;
import android.os.Bundle;

import com.calnedor.hang.swipeback.SwipeBackLayout;

/**
 * An activity whose screen closes with a swipe from its edge: its content is moved into a
 * SwipeBackLayout once created.
 */
public class SwipeBackActivity extends Activity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created early so getSwipeBackLayout works during the subclass's onCreate.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onCreate, so the subclass's setContentView has already run.
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Closes the screen as a finished swipe does.
     */
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}

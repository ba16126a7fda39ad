/*
 * Drives the real launch path under Robolectric with native graphics on a 360x640 dp screen. The
 * splash screen is set up, the main looper is advanced two seconds, and the intent the splash
 * fired is used to build the main activity. startFromLauncher is shared with MainScreenTest, which
 * relies on it to return a main screen whose start-up activity requests have already been cleared.
 * The test then checks tab highlighting through both the bottom bar and the pager, and the exit
 * popup.
 */
package com.calnedor.hang.rtprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.activity.MainActivity;
import com.calnedor.hang.rtprinter.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start from the launcher: the splash opens the main screen after 2 s; its tabs switch by the
 * bottom bar and by swiping; Back asks before closing every screen. Leaves a screenshot of the
 * main screen in target/main-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Before
    public void setUp() {
        // Drivers and observables are app-wide singletons that outlive a test, so they are reset
        // before each one.
        TestSupport.resetSingletons();
    }

    /** The launcher activity, then the main screen it opens after 2 s. */
    static MainActivity startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the fake clock instead of sleeping. The splash's delayed start must fire within
        // this two-second window, or getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idleMain();
        // The runtime permission request the main screen makes at start.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static int colorOf(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startShowsTheMainScreenWhoseTabsSwitchAndWhoseExitClosesEveryScreen() throws Exception {
        MainActivity main = startFromLauncher();
        // The highlight colour: the selected tab's label must use it and the others must not.
        int on = main.getResources().getColor(R.color.main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabpage);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(on, colorOf(main, R.id.main_tv_conncet));

        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream throws if the target directory does not exist relative to the working
        // directory, which fails the test.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.main_linear_print).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(on, colorOf(main, R.id.main_tv_print));
        assertFalse(on == colorOf(main, R.id.main_tv_conncet));

        // Simulates a swipe through the pager itself, so the labels must follow the pager and not
        // only clicks on the bottom bar.
        pager.setCurrentItem(2, true);
        assertEquals(on, colorOf(main, R.id.main_tv_setting));
        assertFalse(on == colorOf(main, R.id.main_tv_print));

        main.onBackPressed();
        // The exit confirmation is a PopupWindow, not a dialog, so it is found through the
        // application shadow.
        PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        exit.getContentView().findViewById(R.id.exit_confirm).performClick();
        assertTrue(main.isFinishing());
    }
}

package com.calnedor.hang.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content so that a swipe from an enabled edge closes the screen: a drag that
 * starts within the edge size moves the content with the finger; let go past a third of the
 * width, or flung, it slides out and the activity finishes, else it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private static final int ANIM_DURATION = 250;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    private Activity mActivity;
    private View mContentView;
    private int mEdgeFlags = EDGE_LEFT;
    private int mEdgeSize;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY;
    private boolean mTracking, mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a deliberate fling closes the screen.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        // 20dp strip: 40px at density 2.
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The edges a swipe may start from (EDGE_LEFT); 0 turns the swipe off.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /**
     * Width in pixels of the strip along the edge where a swipe may start.
     */
    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    /**
     * Moves the activity's content view into this layout, which takes its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // Needs setContentView to have run already: the content's first child is the screen's
        // root.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mContentView = content.getChildAt(0);
        content.removeView(mContentView);
        addView(mContentView);
        // The screen root is now this layout's only child, so translating it moves the whole
        // screen.
        content.addView(this);
    }

    /**
     * Slides the content out to the right, then finishes the activity.
     */
    public void scrollToFinishActivity() {
        // Slides the content one full width right before finishing.
        mContentView.animate().translationX(getWidth()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
                // No exit transition, as the screen has already slid away.
                mActivity.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Only a down inside the left strip, with EDGE_LEFT enabled, can start a swipe.
                mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && mDownX < mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Needs a rightward move past the touch slop that is more horizontal than
                // vertical; until then children get the touch.
                mDragging = mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                break;
        }
        // True takes the rest of the gesture from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for an untracked down lets the event fall through to the parents.
        if (!mTracking) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0: the content never moves left of its place.
                mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                boolean flung = mVelocityTracker.getXVelocity() > mMinFlingVelocity;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTracking = false;
                // A cancel always slides back; an up finishes when flung, or past a third of the
                // width (360px on a 1080px screen).
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (flung || mContentView.getTranslationX() > getWidth() / 3f)) {
                    scrollToFinishActivity();
                } else {
                    mContentView.animate().translationX(0).setDuration(ANIM_DURATION);
                }
                break;
        }
        return true;
    }
}

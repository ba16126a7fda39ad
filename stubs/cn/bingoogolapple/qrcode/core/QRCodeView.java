package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the QR scanner library's camera view (not served by a registry): opens the camera,
 * hands each preview frame to {@link #processData} while spotting, and reports the decoded text
 * to the delegate on the main thread. Only the members ScanActivity calls.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRectPaint = new Paint();
    private Delegate mDelegate;
    private Camera mCamera;
    private boolean mSpotting;
    private boolean mShowScanRect;

    private final Runnable mStartSpot = new Runnable() {
        @Override
        public void run() {
            mSpotting = true;
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4);
        mRectPaint.setColor(Color.GREEN);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mShowScanRect = true;
        invalidate();
    }

    public void startSpotDelay(int delay) {
        mHandler.removeCallbacks(mStartSpot);
        mHandler.postDelayed(mStartSpot, delay);
    }

    public void stopSpot() {
        mHandler.removeCallbacks(mStartSpot);
        mSpotting = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final String result = processData(data, size.width, size.height);
        if (result != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSpotting && mDelegate != null) {
                        mDelegate.onScanQRCodeSuccess(result);
                    }
                }
            });
        }
    }

    /** The text of the code in the frame (YUV, luminance first), or null. */
    protected abstract String processData(byte[] data, int width, int height);

    /**
     * Here showScanRect only draws a plain green outline. It is a centred square whose side is two
     * thirds of the view's shorter side; for example, a 900 by 1500 view gets a 600-dot square at
     * 150,450. The library's own scan box view also draws corner marks and a moving scan line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowScanRect) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }
}

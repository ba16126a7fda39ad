/*
 * Runs a full-screen QR scanner that reads a printer MAC address and hands it back to the
 * launching screen as the "mac" extra. Camera preview and recognition start in onStart and stop in
 * onStop. The scanner view calls back into onScanQRCodeSuccess or onScanQRCodeOpenCameraError, and
 * both paths end by finishing the activity.
 */
package com.calnedor.hang.rtprinter.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.activity.MainActivity;

public class ScanActivity extends Activity   implements QRCodeView.Delegate{
    ZXingView mQRCodeView;

    ImageView ivIncludeBack;
    ImageView ivIncludeRight;

    TextView tvIncludeRight;
    TextView tvIncludeTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mQRCodeView =  (ZXingView) findViewById(R.id.zxingview);
        // Registers this activity as the delegate, so decoded text arrives in onScanQRCodeSuccess.
        mQRCodeView.setDelegate(this);

        ivIncludeBack = (ImageView) findViewById(R.id.iv_include_back);
        ivIncludeRight = (ImageView) findViewById(R.id.iv_include_right);
        tvIncludeRight = (TextView) findViewById(R.id.tv_include_right);
        tvIncludeTitle = (TextView) findViewById(R.id.tv_include_title);
        tvIncludeTitle.setText("扫一扫");

        ivIncludeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera(); // 打开摄像头预览
        mQRCodeView.showScanRect(); // 显示扫描框
        mQRCodeView.startSpotDelay(100); // 延迟100毫秒后开始识别
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recognition is requested again on resume as well as in onStart.
        mQRCodeView.startSpotDelay(100); // 开始识别
    }

    @Override
    protected void onStop() {
        // Releases the camera whenever the screen is hidden; onStart reopens it.
        mQRCodeView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Recognition is stopped before the text is checked, so a single scan ends the screen whether
     * the code is accepted or rejected.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("Rongta", "onScanQRCodeSuccess result:" + result);
        vibrate();
        mQRCodeView.stopSpot(); // 停止识别
        // Text shorter than two characters is rejected without calling setResult, so the caller
        // gets the default RESULT_CANCELED and no extra.
        if(result.length()<2){
            errorQr();
            return ;
        }
        Log.i("Rongta", "onScanQRCodeSuccess: mac=" + result + ";"+result.length());

        // Separators are dropped and the address rebuilt in upper case, so "aa-bb-cc", "AA:BB:CC"
        // and "aabbcc" are all returned as "AA:BB:CC"; no other format check is made.
        String mac = macFormat(toUpperCase(result.replace("-","").replace(":","")));

        // The intent only carries the result; setResult returns it to whichever activity started
        // this one for a result.
        Intent intent =  new Intent(ScanActivity.this,MainActivity.class);

            Log.i("Rongta", "onScanQRCodeSuccess: mac=" + mac);
            intent.putExtra("mac",mac);

        this.setResult(Activity.RESULT_OK,intent);
        doBack();
    }

    private void errorQr(){
        toast("错误的二维码");
        doBack();
    }

    private void doBack(){
        finish();
    }

    private void toast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.i("Rongta", "onScanQRCodeOpenCameraError" );
        errorQr();
    }


    /**
     * Adds a colon after every second character except the last, e.g. "AABBCC" gives "AA:BB:CC"
     * and an odd length such as "AABBC" gives "AA:BB:C"; null gives "".
     */
    private String macFormat(String mac){
        if(mac==null){
            return "";
        }
        char[] cs = mac.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<cs.length;i++){
            sb.append(cs[i]);
            if(i!=0 && (i+1)%2 ==0 && (i+1)!=cs.length ){
                sb.append(":");
            }
        }

        return sb.toString().trim();
    }

    /**
     * 将字符串转为大写字母
     */
    public static String toUpperCase(String str){
        StringBuffer sb = new StringBuffer();
        int ch;
        if(str!=null){
            for (int i = 0; i <str.length(); i++) {
                ch = (int)str.charAt(i);
                // Only ASCII 'a' to 'z' (codes 97 to 122) move down by 32 to 'A' to 'Z'; digits
                // and any other characters are copied unchanged.
                if(ch>=97 &&ch<=122){
                    ch=(char)(ch-32);
                }
                sb.append((char)ch);
            }
        }

        return sb.toString();
    }
}

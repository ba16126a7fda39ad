/*
 * Loads a picture from the gallery, the camera or a saved-content Uri into mBitmap, previews it,
 * and prints or saves it. showImage decodes a Uri and sets mBitmap and mImageUri together, and
 * camera photos are first written to a JPEG file so they also have a Uri. Print and save both need
 * mBitmap, and print first asks for a copy count in a popup and then runs on a new thread. Receipt
 * mode passes the bitmap to printImageSync, while label mode scales it to the label size from
 * RTApplication and centres it horizontally before building TSC, CPCL or ZPL commands.
 */
package com.calnedor.hang.rtprinter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.db.DbManager;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.ExitApplication;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;
import com.calnedor.hang.rtprinter.util.DensityUtils;
import com.calnedor.hang.rtprinter.util.LogUtils;
import com.calnedor.hang.rtprinter.util.PubFun;
import com.calnedor.hang.rtprinter.util.SaveMediaFileUtil;
import com.calnedor.hang.rtprinter.util.ToastUtil;
import com.rt.printerlibrary.utils.BitmapUtil;
import com.melritor.driver.BasePrintCmd;
import com.melritor.driver.BitmapConvertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * 图片打印：从相册或相机取图，热敏模式按光栅位图打印，标签模式按 TSC BITMAP、CPCL 或 ZPL 图片指令打印；
 * 保存时记为类型 3（data10 为图片的 Uri）。
 */
public class ImagePrintActivity extends BaseAct implements Observer {

    private final String TAG = getClass().getSimpleName();

    /**
     * Extra holding a Uri string; onCreate shows that image when it is present.
     */
    public static final String BUNDLE_KEY_IMAGE_URI = "imageUri";

    /**
     * Request codes that tell onActivityResult whether a result came from the gallery picker or
     * the camera.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    private Context mContext;
    private LayoutInflater inflater;
    private DbManager dbManager;

    private TextView tvConnectState;
    private FrameLayout flContent;
    private ImageView ivImage;
    private View llUploadImage;

    /**
     * Decoded image that gets printed; null until showImage succeeds, and save and print refuse to
     * run while it is null.
     */
    private Bitmap mBitmap;
    /**
     * Updated only after a decode succeeds in showImage.
     */
    private String mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.setOritation(this);
        setContentView(R.layout.activity_printbq_pic);
        mContext = this;
        inflater = LayoutInflater.from(this);
        dbManager = DbManager.newInstance(mContext);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvConnectState = (TextView) findViewById(R.id.connect_state);
        flContent = (FrameLayout) findViewById(R.id.fl_print_image_content);
        ivImage = (ImageView) findViewById(R.id.iv_print_image_image);
        llUploadImage = findViewById(R.id.ll_print_image_upload_image);
        // Paints the current connection state once, since the observer only reports later changes.
        update(null, RTApplication.conn_State);

        // 从已保存内容打开时显示保存的图片
        String imageUri = getIntent().getStringExtra(BUNDLE_KEY_IMAGE_URI);
        if (imageUri != null) {
            showImage(Uri.parse(imageUri));
        }
        ConnStateObservable.getInstance().addObserver(this);
        ExitApplication.getInstance().addActivity(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The empty upload area and the album button both open the gallery picker.
            case R.id.ll_print_image_upload_image:
            case R.id.selectbyalbum:
                Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                album.setType("image/*");
                startActivityForResult(album, REQUEST_CODE_ALBUM);
                break;
            case R.id.selectbycamera:
                // 不带 EXTRA_OUTPUT，相机在返回的 "data" 中给出照片
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                break;
            case R.id.saves:
                if (mBitmap == null) {
                    ToastUtil.show(mContext, R.string.tip_upload_image);
                } else {
                    save();
                }
                break;
            case R.id.print:
                if (RTApplication.conn_State != Contants.FLAG_SUCCESS_CONNECT) {
                    ToastUtil.show(mContext, R.string.tip_connect);
                } else if (mBitmap == null) {
                    ToastUtil.show(mContext, R.string.tip_upload_image);
                } else {
                    popup();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or one that returns no Intent, leaves the current image as
        // it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ALBUM && data.getData() != null) {
            showImage(data.getData());
        } else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
            // 相机的照片先存成文件，保存内容时记下它的路径
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // If the extra is missing, no file can be created or the JPEG fails to write, the
            // current image stays.
            File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Camera", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
            if (photo != null && file != null && writeJpeg(photo, file)) {
                showImage(Uri.fromFile(file));
            }
        }
    }

    private void showImage(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and the check below turns that
            // into a toast.
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mBitmap == null) {
            ToastUtil.show(mContext, R.string.image_not_found);
            return;
        }
        // The Uri and the views change only after a successful decode; the upload placeholder is
        // hidden and the image is shown.
        mImageUri = uri.toString();
        ivImage.setImageBitmap(mBitmap);
        ivImage.setVisibility(View.VISIBLE);
        llUploadImage.setVisibility(View.GONE);
    }

    /**
     * Returns the result of compress, or false if the file cannot be opened; the stream is closed
     * on every path.
     */
    private boolean writeJpeg(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void popup() {
        View view = inflater.inflate(R.layout.print_copies, null);
        // Full-screen focusable popup asking for the number of copies.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        final EditText copies = (EditText) view.findViewById(R.id.printcopies);
        view.findViewById(R.id.print_copies_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.print_copies_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept as raw text; print parses it first, so empty or non-numeric input throws
                // NumberFormatException before any command is sent and is only logged by the catch
                // below.
                RTApplication.labelCopies = copies.getText().toString();
                popupWindow.dismiss();
                // 打印是阻塞的写操作，放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            print(mBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    private void print(Bitmap bmp) {
        int copies = Integer.parseInt(RTApplication.labelCopies);
        // Mode 0x10 takes the receipt path; any other value uses the label commands below.
        if (RTApplication.hslablemode == 0x10) {
            BasePrintCmd cmd = PubFun.GetHsBasePrintCmd(RTApplication.getConnState());
            // Each copy resets to defaults, centres, sends the image with the configured printer
            // type and feeds three lines.
            for (int i = 0; i < copies; i++) {
                cmd.Begin();
                cmd.SetDefaultSetting();
                cmd.SetAlignMode((byte) 1);
                cmd.printImageSync(bmp, RTApplication.printertype);
                cmd.LFCR();
                cmd.LFCR();
                cmd.LFCR();
            }
            // 切刀：1 半切，2 全切
            if (RTApplication.qiedaosetting == 1 || RTApplication.qiedaosetting == 2) {
                // Setting 1 passes 1 and setting 2 passes 0, once after all copies; any other
                // setting skips the cut.
                cmd.FeedAndCutPaper((byte) (RTApplication.qiedaosetting == 1 ? 1 : 0));
            }
            return;
        }
        // 标签：图片缩放到标签内，上方留 20 点、下方留 20 点
        int labelWidth = Integer.parseInt(RTApplication.labelWidth) * 8;
        int labelHeight = Integer.parseInt(RTApplication.labelHeight) * 8;
        Bitmap bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bmp, labelWidth, labelHeight - 40);
        // Rows are packed eight pixels to a byte, so the width is rounded up: 300 pixels need 38
        // bytes.
        String widthBytes = String.valueOf((bitmap.getWidth() + 7) / 8);
        String height = String.valueOf(bitmap.getHeight());
        // x centres the byte-aligned width: (320 - 38 * 8) / 2 = 8 for that example.
        String x = String.valueOf((labelWidth - (bitmap.getWidth() + 7) / 8 * 8) / 2);
        // Only the label type names TSC, CPCL and ZPL are handled; any other value sends nothing.
        BasePrintCmd cmd = PubFun.GetBaseLabelPrintCmd(RTApplication.getConnState());
        LogUtils.d(TAG, "label image " + bitmap.getWidth() + " x " + height);
        if ("TSC".equals(RTApplication.labelType)) {
            PubFun.Tsc_InitLabelPrint(cmd);
            // The image is drawn at x, 20 with mode 0, and SetPRINT carries the copy count, so the
            // body is sent once.
            cmd.Tsc_drawBitMap(x, "20", widthBytes, height, "0", BitmapConvertUtil.convert2(bitmap));
            cmd.SetPRINT("1", RTApplication.labelCopies);
        } else if ("CPCL".equals(RTApplication.labelType)) {
            // CPCL receives the page height and width already multiplied by 8, and the image is
            // placed at the same x and y 20 as in TSC.
            cmd.Cpcl_Begin(String.valueOf(labelHeight), RTApplication.labelCopies);
            cmd.Cpcl_SetPageWeight(String.valueOf(labelWidth));
            cmd.CPCL_PrintEGImage(widthBytes, height, x, "20", new BitmapUtil().GetCpclBitmapPrintCmd(bitmap));
            cmd.Cpcl_endPro();
        } else if ("ZPL".equals(RTApplication.labelType)) {
            // The whole ZPL label is one string, made of the init prefix, the ^GF image field, the
            // copy count and the end, and written with a single WriteCmd.
            cmd.WriteCmd(PubFun.Zpl_InitLabelPrint(cmd) + cmd.zpl_printImage_GF(x, "20", bitmap)
                    + cmd.zpl_printCopies(RTApplication.labelCopies) + cmd.zpl_end());
        }
    }

    private void save() {
        // 保存的预览图取自图片区域的绘图缓存
        flContent.setDrawingCacheEnabled(true);
        Bitmap preview = flContent.getDrawingCache();
        File file = SaveMediaFileUtil.getOutputMediaFile(mContext, "Saved", SaveMediaFileUtil.MEDIA_TYPE_IMAGE);
        // Computed before the cache is released, so the cleanup below runs on success and failure
        // alike.
        boolean written = preview != null && file != null && writeJpeg(preview, file);
        flContent.setDrawingCacheEnabled(false);
        flContent.destroyDrawingCache();
        if (!written) {
            ToastUtil.show(mContext, R.string.fail_saved);
            return;
        }
        ContentValues values = new ContentValues();
        // mode 1 marks a receipt-mode save and 2 a label-mode save, taken from the current
        // hslablemode.
        values.put("mode", RTApplication.hslablemode == 0x10 ? 1 : 2);
        values.put("type", 3);
        values.put("savedUri", file.getAbsolutePath());
        values.put("data10", mImageUri);
        dbManager.insert("savedContent", values);
        ToastUtil.show(mContext, R.string.success_saved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addObserver in onCreate, so the shared observable stops calling into this
        // finished screen.
        ConnStateObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        // runOnUiThread lets notifications arrive from any thread while the label is touched only
        // on the UI thread; states other than the three checked leave it unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                    tvConnectState.setText(R.string.connected);
                    tvConnectState.setTextColor(Color.BLUE);
                } else if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                    tvConnectState.setText(R.string.unconnected);
                    tvConnectState.setTextColor(Color.RED);
                }
            }
        });
    }
}

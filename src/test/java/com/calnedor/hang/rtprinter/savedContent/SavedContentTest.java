package com.calnedor.hang.rtprinter.savedContent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.TestSupport;
import com.calnedor.hang.rtprinter.activity.BarcodePrintActivity;
import com.calnedor.hang.rtprinter.activity.HsTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.ImagePrintActivity;
import com.calnedor.hang.rtprinter.activity.LabelTextPrintActivity;
import com.calnedor.hang.rtprinter.activity.WebPagePrintActivity;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.templet.HsTempletActivity1;
import com.calnedor.hang.rtprinter.templet.LabelTempletActivity1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saving from the print screens, then the saved content screen: one group per type, a row per
 * save; tapping a row reopens its screen with the content; delete, once confirmed, removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedContentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        RTApplication.conn_State = 16;
        RTApplication.labelType = "TSC";
        RTApplication.labelSizeStr = "48*60";
        RTApplication.labelWidth = "48";
        RTApplication.labelHeight = "60";
    }

    @Test
    public void thermalSavesReopenAndDelete() throws Exception {
        RTApplication.hslablemode = 0x10;
        HsTextPrintActivity text = start(HsTextPrintActivity.class);
        setText(text, R.id.et_print_hs_text_content, "Saved text");
        text.findViewById(R.id.cll_print_hs_text_bold).performClick();
        text.findViewById(R.id.saves).performClick();

        BarcodePrintActivity barcode = start(BarcodePrintActivity.class);
        setText(barcode, R.id.et_print_barcode_input, "SAVE-1");
        barcode.findViewById(R.id.tv_print_barcode_create).performClick();
        barcode.findViewById(R.id.saves).performClick();

        HsTempletActivity1 templet = start(HsTempletActivity1.class);
        setText(templet, R.id.et_hs_templet1_title, "Shop");
        setText(templet, R.id.et_hs_templet1_content1, "Tel 1");
        setText(templet, R.id.et_hs_templet1_content2, "Road 2");
        templet.findViewById(R.id.idves).performClick();

        ImagePrintActivity image = start(ImagePrintActivity.class);
        Uri png = png();
        image.findViewById(R.id.selectbyalbum).performClick();
        shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(png));
        image.findViewById(R.id.saves).performClick();

        WebPagePrintActivity web = start(WebPagePrintActivity.class);
        setText(web, R.id.et_print_web_page_web_url, "http://127.0.0.1/page.html");
        web.findViewById(R.id.fl_print_web_page_preview).performClick();
        TestSupport.idleMain();
        web.findViewById(R.id.save).performClick();

        SavedContentActivity saved = start(SavedContentActivity.class);
        ExpandableListView list = saved.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        String[] typeNames = saved.getResources().getStringArray(R.array.type_names);
        for (int type = 0; type < 5; type++) {
            View group = adapter.getGroupView(type, false, null, list);
            assertEquals(typeNames[type], ((TextView) group.findViewById(
                    R.id.tv_saved_content_group_item_type_name)).getText().toString());
            assertEquals(1, adapter.getChildrenCount(type));
        }

        HsTextPrintActivity reText = (HsTextPrintActivity) reopen(saved, 0);
        assertEquals("Saved text", textOf(reText, R.id.et_print_hs_text_content));
        assertEquals(true, ((android.widget.Checkable) reText.findViewById(R.id.cll_print_hs_text_bold)).isChecked());
        assertEquals("SAVE-1", textOf(reopen(saved, 1), R.id.et_print_barcode_input));
        Activity reTemplet = reopen(saved, 2);
        assertEquals("Shop", textOf(reTemplet, R.id.et_hs_templet1_title));
        assertEquals("Road 2", textOf(reTemplet, R.id.et_hs_templet1_content2));
        assertEquals(View.VISIBLE, reopen(saved, 3).findViewById(R.id.iv_print_image_image).getVisibility());
        assertEquals("http://127.0.0.1/page.html", textOf(reopen(saved, 4), R.id.et_print_web_page_web_url));

        // Delete the picture: asks first, then the row is gone.
        adapter.getChildView(3, 0, true, null, list).findViewById(R.id.iv_saved_content_child_item_delete)
                .performClick();
        assertEquals(1, adapter.getChildrenCount(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(0, adapter.getChildrenCount(3));
    }

    @Test
    public void labelSavesReopenInLabelScreens() throws Exception {
        RTApplication.hslablemode = 0;
        LabelTextPrintActivity text = start(LabelTextPrintActivity.class);
        TestSupport.idleMain();
        setText(text, R.id.et_print_label_text_content, "AB\nCD");
        text.findViewById(R.id.cll_print_label_text_align_right).performClick();
        text.findViewById(R.id.saves).performClick();

        LabelTempletActivity1 templet = start(LabelTempletActivity1.class);
        setText(templet, R.id.et_label_templet1_title, "Shop");
        setText(templet, R.id.et_label_templet1_content1, "Tel 1");
        setText(templet, R.id.et_label_templet1_content2, "Road 2");
        templet.findViewById(R.id.idves).performClick();

        SavedContentActivity saved = start(SavedContentActivity.class);
        assertEquals(2, saved.getExpandableListView().getExpandableListAdapter().getGroupCount());
        Activity reText = reopen(saved, 0);
        TestSupport.idleMain();
        assertEquals("AB\nCD", textOf(reText, R.id.et_print_label_text_content));
        assertEquals(true, ((android.widget.Checkable) reText.findViewById(R.id.cll_print_label_text_align_right))
                .isChecked());
        assertEquals("Shop", textOf(reopen(saved, 1), R.id.et_label_templet1_title));
    }

    /** Taps the first row of a group and starts the screen it asks for. */
    private static Activity reopen(SavedContentActivity saved, int group) {
        ExpandableListView list = saved.getExpandableListView();
        list.expandGroup(group);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(saved).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Uri png() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File file = temp.newFile("saved.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}

/*
 * Robolectric tests cover the home screen: its launch, with a rendered screenshot written to
 * target/, and the pick, resize, replace and rename flow. pick() clicks the pick button, captures
 * the chooser started for a result, and answers it the way a picker would. It stores the activity
 * that list() and text() read, so it must run first in each test. resizeTo() runs
 * ResizeDimensionList on the intent MainActivity sent, taps a row, and returns that screen's
 * result code and intent to MainActivity. One photo is shown as a row with name and dimensions;
 * several photos are shown as cells with pixels and size.
 */
package melmelio.mobilephotoresizer.photocompressor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** The README's start command: the launcher opens the home screen, pictured in target/. */
    @Test
    public void launcherOpensHomeScreen() throws Exception {
        // The intent is resolved from the manifest's launcher entry for the package, and
        // MainActivity is built with it as a launch would deliver it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("melmelio.mobilephotoresizer.photocompressor");
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.pick_photos).isShown());
        assertTrue(activity.findViewById(R.id.open_gallery).isShown());
        assertTrue(activity.findViewById(R.id.convert_pdf).isShown());
        assertTrue(activity.findViewById(R.id.my_creations).isShown());

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. NATIVE graphics mode makes the draw
        // produce real pixels, so the PNG is a usable picture of the screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        File file = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }

    /**
     * Set by pick(). list() and text() read it, so neither works before pick() has run.
     */
    private MainActivity activity;

    private MainActivity pick(File... photos) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pick_photos).performClick();
        // The pick request is consumed here. Its intent is also the one receiveResult matches the
        // answer against.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Intent result = new Intent();
        // One photo comes back as the intent's data. Several come back as ClipData, with the first
        // as a raw URI and the rest added as items.
        if (photos.length == 1) {
            result.setData(Uri.fromFile(photos[0]));
        } else {
            ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photos[0]));
            for (int i = 1; i < photos.length; i++)
                clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // Rows appear only after the result is handled, so the helper waits for the first child.
        TestSupport.idleUntil(() -> list().getChildCount() > 0);
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.selected_photos);
    }

    /**
     * Reads a text view inside the row-th laid-out child, so row must be below the current child
     * count.
     */
    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens ResizeDimensionList from the resize button, taps the row with that text and hands its answer back. */
    private void resizeTo(String row) throws Exception {
        activity.findViewById(R.id.resize_photos).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The list is built from the intent MainActivity sent, so whatever extras MainActivity
        // attached reach it.
        Activity sizes = Robolectric.buildActivity(
                melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.ResizeDimensionList.class,
                request.intent).setup().get();
        TestSupport.tapRow(sizes.findViewById(R.id.dimensionListView), row);
        // 10 is the code the list sets on a choice, and MainActivity is handed the same code and
        // data.
        assertEquals(10, shadowOf(sizes).getResultCode());
        shadowOf(activity).receiveResult(request.intent, 10, shadowOf(sizes).getResultIntent());
        TestSupport.idleUntil(() -> list().getChildCount() > 0);
    }

    /** One picked photo is shown with its size, dimensions and name. */
    @Test
    public void pickingOnePhotoShowsItsSizeAndName() throws Exception {
        File photo = TestSupport.jpeg("DCIM/beach.jpg", 400, 300);
        pick(photo);
        // The dimension text is "W x H", two spaces, then the file-size text.
        assertEquals("400 x 300  " + TestSupport.fileSizeText(photo), text(0, R.id.dimesion));
        assertEquals("beach.jpg", text(0, R.id.fileName));
        // The table row stays hidden until a photo has been resized.
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.tableLayout).getVisibility());
    }


    /** Several picked photos are shown as cells with their size and pixels. */
    @Test
    public void pickingSeveralPhotosShowsEachWithSizeAndPixels() throws Exception {
        File first = TestSupport.jpeg("DCIM/a.jpg", 400, 300);
        File second = TestSupport.jpeg("DCIM/b.jpg", 200, 500);
        pick(first, second);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("400x300", text(0, R.id.img_pixel));
        assertEquals(TestSupport.fileSizeText(second), text(1, R.id.img_size));
        assertEquals("200x500", text(1, R.id.img_pixel));
    }

    /** One photo resized to a listed size becomes a new JPEG, shown in resized mode. */
    @Test
    public void resizingOnePhotoWritesANewJpegAndShowsIt() throws Exception {
        File photo = TestSupport.jpeg("DCIM/beach.jpg", 400, 300);
        pick(photo);
        // Half of 400x300 is 200x150. The output is named after the original's base name plus _WxH
        // and placed in the "Image Resizer" folder.
        resizeTo("200 x 150  (50%)");

        File resized = new File(TestSupport.storage("Image Resizer"), "beach_200x150.jpg");
        // inJustDecodeBounds reads only the header, enough for type and size checks without
        // decoding pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resized.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(200, options.outWidth);
        assertEquals(150, options.outHeight);
        // Resizing writes a new file and leaves the picked original in place.
        assertTrue(photo.exists());

        assertEquals("200 x 150  " + TestSupport.fileSizeText(resized), text(0, R.id.dimesion));
        assertEquals("beach_200x150.jpg", text(0, R.id.fileName));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.tableLayout).getVisibility());
        assertTrue(text(0, R.id.saving_size_textview).startsWith("Saved "));

        // display_in_resize opens the resized-photos gallery.
        list().getChildAt(0).findViewById(R.id.display_in_resize).performClick();
        assertEquals(melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.resized_gallery.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After replace_original, the row goes back to the original's name and its 400 x 300 size.
        list().getChildAt(0).findViewById(R.id.replace_original).performClick();
        TestSupport.idleUntil(() -> text(0, R.id.fileName).equals("beach.jpg"));
        assertEquals("400 x 300  " + TestSupport.fileSizeText(photo), text(0, R.id.dimesion));
    }

    /** Several photos are each resized and the new files are shown. */
    @Test
    public void resizingSeveralPhotosShowsTheNewFiles() throws Exception {
        pick(TestSupport.jpeg("DCIM/a.jpg", 400, 300), TestSupport.jpeg("DCIM/b.jpg", 800, 600));
        // Both photos go to the same absolute size, whatever their own size, and each output keeps
        // its own base name.
        resizeTo("800 x 600");
        assertTrue(new File(TestSupport.storage("Image Resizer"), "a_800x600.jpg").exists());
        assertTrue(new File(TestSupport.storage("Image Resizer"), "b_800x600.jpg").exists());
        assertEquals("800x600", text(0, R.id.img_pixel));
        assertEquals("800x600", text(1, R.id.img_pixel));
    }

    /** The resized photo is renamed through custom_dialog; an empty name is refused. */
    @Test
    public void renamingTheResizedPhoto() throws Exception {
        pick(TestSupport.jpeg("DCIM/beach.jpg", 400, 300));
        // 25% of 400x300 is 100x75, so the file to be renamed is beach_100x75.jpg.
        resizeTo("100 x 75  (25%)");
        list().getChildAt(0).findViewById(R.id.rename_size_textview).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Pressing OK with the name still empty shows the toast and keeps the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("FileName Can't be Empty!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.ed_folder_name)).setText("holiday");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The new name gets ".JPEG" appended, and the resized file is moved rather than copied, so
        // the old name disappears.
        TestSupport.idleUntil(() -> text(0, R.id.fileName).equals("holiday.JPEG"));
        File folder = TestSupport.storage("Image Resizer");
        assertTrue(new File(folder, "holiday.JPEG").exists());
        assertTrue(!new File(folder, "beach_100x75.jpg").exists());
        assertEquals("holiday.JPEG", text(0, R.id.fileName));
    }
}

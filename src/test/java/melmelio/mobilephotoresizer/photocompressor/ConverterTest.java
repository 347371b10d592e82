/*
 * Robolectric tests that drive the format converter from the home screen to My creation on
 * emulated external storage. Photos and PDFs are made through TestSupport and a local iText
 * helper. Each converter activity is opened with Glob.photouri already filled, and its dialog
 * button picks the target format. The output is read back with BitmapFactory or PDFBox to check
 * its type, size and pixels. Glob.photouri is static and shared by the picker and the converters,
 * so it is cleared before every test.
 */
package melmelio.mobilephotoresizer.photocompressor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Mycreation;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Photo_list_activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.bmp_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.gif_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.jpg_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.pdf_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.png_Multi_Photo_Convert_Activity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Native graphics mode makes BitmapFactory and Bitmap.compress really decode and encode, which the
 * type, size and pixel checks depend on. The config installs the decoding MediaStore shadow for
 * every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ConverterTest.ShadowDecodingMedia.class)
public class ConverterTest {

    /**
     * Robolectric's own shadow answers MediaStore.Images.Media.getBitmap with a blank 100 x 100
     * bitmap; this one runs the framework's real method, which decodes the file as a device does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowDecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // The reflector with @Static and @Direct calls the framework's own static method,
            // bypassing this shadow so the call doesn't loop back into it.
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    @Before
    public void reset() {
        // Runs before each test, so picks made in one test never reach the next.
        TestSupport.resetFileProvider();
        Glob.photouri.clear();
    }

    /**
     * Where the converters write and the My creation tabs read, resolved on test storage.
     */
    private static File editFolder() {
        return TestSupport.storage(Glob.Edit_Folder_name);
    }

    /** Converts Glob.photouri through the converter's dialog button and returns the one new file with that extension. */
    private File convert(Class<? extends Activity> converter, int button, String extension) throws Exception {
        // setup drives the converter through create, start and resume, so its views are ready to
        // click.
        Activity screen = Robolectric.buildActivity(converter).setup().get();
        screen.findViewById(R.id.photos_convert).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button id chooses the target format in the dialog that the convert button opened.
        dialog.findViewById(button).performClick();
        // The conversion is awaited through its end: the converter finishes itself after starting
        // My creation, which the next assertion checks.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals(Mycreation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Exactly one file with the extension must be in the edit folder. Earlier outputs were
        // renamed away, so only the new one is counted.
        File[] made = editFolder().listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(extension, 1, made.length);
        java.util.List<Intent> scans = shadowOf(screen).getBroadcastIntents();
        // For image outputs, the last broadcast must carry the new file's URI, asking the media
        // scanner to index it; PDF outputs skip this check.
        if (!extension.equals(".pdf"))
            assertEquals("the media scanner is asked for the new file", Uri.fromFile(made[0]),
                    scans.get(scans.size() - 1).getData());
        // Adding .checked means the name no longer ends with the extension, so a second conversion
        // to the same type in one test still finds a single match.
        made[0].renameTo(new File(made[0].getPath() + ".checked"));
        return new File(made[0].getPath() + ".checked");
    }

    /** The encoder and size of an image file. */
    private static String image(File file) {
        // Only the header is read, and the result is the decoder's MIME type and size, such as
        // "image/png 90x60".
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType + " " + options.outWidth + "x" + options.outHeight;
    }

    /** Fails unless the two images have the same size and every channel of every pixel is within tolerance. */
    private static void samePixels(File expected, File actual, int tolerance) {
        Bitmap a = BitmapFactory.decodeFile(expected.getPath()), b = BitmapFactory.decodeFile(actual.getPath());
        // Loops over the expected image's size. Shifts 0, 8 and 16 take blue, green and red, and
        // alpha isn't compared.
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                for (int shift = 0; shift < 24; shift += 8)
                    assertTrue(x + "," + y, Math.abs((a.getPixel(x, y) >> shift & 0xFF) - (b.getPixel(x, y) >> shift & 0xFF)) <= tolerance);
    }

    private static String pdfPages(File file) throws Exception {
        // Each page's media box in points, space-separated, such as "90x60 30x50" for two pages;
        // try-with-resources closes the document.
        try (PDDocument pdf = Loader.loadPDF(file)) {
            StringBuilder pages = new StringBuilder();
            for (int i = 0; i < pdf.getNumberOfPages(); i++)
                pages.append(" ").append((int) pdf.getPage(i).getMediaBox().getWidth())
                        .append("x").append((int) pdf.getPage(i).getMediaBox().getHeight());
            return pages.toString().trim();
        }
    }

    private void pick(File... files) {
        // Appended in order, so the converters see the files as picked.
        for (File file : files)
            Glob.photouri.add(file.getPath());
    }

    /** The JPG picker lists the JPEG files on storage; tapped cells go into Glob.photouri; convert opens the JPG converter. */
    @Test
    public void pickerListsOneFormatAndOpensItsConverter() throws Exception {
        // Two JPEGs in different folders, one with the .jpeg ending, plus a PNG that the JPG
        // picker must leave out.
        File one = TestSupport.jpeg("DCIM/one.jpg", 60, 40);
        File two = TestSupport.jpeg("Pictures/two.jpeg", 60, 40);
        TestSupport.photo("DCIM/other.png", 60, 40, Bitmap.CompressFormat.PNG);
        // A stale entry that the picker has to clear when it opens.
        Glob.photouri.add("left over");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's JPG button supplies the FORMAT extra that the picker reads.
        home.findViewById(R.id.convert_jpg).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Photo_list_activity picker = Robolectric.buildActivity(Photo_list_activity.class, open).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        // Two cells for the two JPEGs, and the stale entry is gone before any tap.
        TestSupport.idleUntil(() -> grid.getChildCount() == 2);
        assertTrue(Glob.photouri.isEmpty());

        // Tapping cell 0 checks it. A view built anew by the adapter must still show the check, so
        // the state outlives the view.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View rebuilt = grid.getAdapter().getView(0, null, grid);
        assertTrue("a cell built again shows its check", ((CheckBox) rebuilt.findViewById(R.id.multiitemCheckBox)).isChecked());
        // Tapping the rebuilt cell unchecks it and takes the path back out of Glob.photouri.
        grid.performItemClick(rebuilt, 0, 0);
        assertTrue(Glob.photouri.isEmpty());
        // Checks cell 0 again and cell 1 as well, then unchecks cell 1, so two picks drop to one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.multiitemCheckBox)).isChecked());
        assertEquals(2, Glob.photouri.size());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, Glob.photouri.size());
        // The storage walk sets the order of the cells, so cell 0 may be either JPEG.
        assertTrue(Arrays.asList(one.getPath(), two.getPath()).contains(Glob.photouri.get(0)));

        // With a pick made, the button opens the JPG converter instead of showing a toast.
        picker.findViewById(R.id.convert_button).performClick();
        assertEquals(jpg_Multi_Photo_Convert_Activity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    /** In the PDF picker each cell shows the file's first page. */
    @Test
    public void pdfPickerShowsFirstPages() throws Exception {
        // A one-page PDF made from a 120 x 80 JPEG.
        pdf("Documents/scan.pdf", TestSupport.jpeg("DCIM/page.jpg", 120, 80));
        Photo_list_activity picker = Robolectric.buildActivity(Photo_list_activity.class,
                new Intent().putExtra("FORMAT", "PDF")).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        // Waits for the one cell's thumbnail, since the first page may be drawn into it after the
        // grid is laid out.
        TestSupport.idleUntil(() -> grid.getChildCount() == 1
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.imv_ItemCovertPhoto)).getDrawable() != null);
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.imv_ItemCovertPhoto)).getDrawable());
    }

    /**
     * Builds a PDF with iText, one page per image in the given order. These tests expect each page
     * to take its image's size in points, so a 90 x 60 photo gives a 90x60 page.
     */
    private static File pdf(String path, File... images) throws Exception {
        File file = TestSupport.storage(path);
        // The document starts at the first image's size, and each image then sets the page size
        // before its own new page.
        Document document = new Document(Image.getInstance(images[0].getPath()));
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (File image : images) {
            Image page = Image.getInstance(image.getPath());
            document.setPageSize(page);
            document.newPage();
            // Placed at the corner so the image fills its page exactly.
            page.setAbsolutePosition(0, 0);
            document.add(page);
        }
        document.close();
        return file;
    }

    /** JPG to PNG, GIF, BMP and a PDF with a page per image. */
    @Test
    public void jpgConverts() throws Exception {
        File photo = TestSupport.jpeg("DCIM/a.jpg", 90, 60);
        pick(photo);
        assertEquals("image/png 90x60", image(convert(jpg_Multi_Photo_Convert_Activity.class, R.id.png_format_btn, ".png")));
        File gif = convert(jpg_Multi_Photo_Convert_Activity.class, R.id.gif_format_btn, ".gif");
        assertEquals("image/gif 90x60", image(gif));
        // 26 is just over half of 51, the gap between red or blue levels in the 6 x 7 x 6 palette
        // that BitmapEncoder.writeGif uses, so rounding to the nearest level stays within it.
        samePixels(photo, gif, 26);
        File bmp = convert(jpg_Multi_Photo_Convert_Activity.class, R.id.bmp_format_btn, ".bmp");
        assertEquals("image/bmp 90x60", image(bmp));
        // A 24-bit BMP holds the decoded pixels as they are, so no difference is allowed.
        samePixels(photo, bmp, 0);
        // A second photo, in portrait, is added, so the PDF must have two pages in pick order.
        pick(TestSupport.jpeg("DCIM/b.jpg", 30, 50));
        assertEquals("90x60 30x50", pdfPages(convert(jpg_Multi_Photo_Convert_Activity.class, R.id.pdf_format_btn, ".pdf")));
    }

    /** A PDF whose image can't be read is told, leaves no file, and the screen stays. */
    @Test
    public void failedPdfIsToldAndLeavesNoFile() throws Exception {
        // One readable PNG and one file of plain text named .png, so one page of the PDF must
        // fail.
        pick(TestSupport.photo("DCIM/a.png", 90, 60, Bitmap.CompressFormat.PNG));
        File broken = TestSupport.storage("DCIM/broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        pick(broken);
        // The folder exists beforehand, so an empty listing can only mean that no PDF was left
        // behind.
        editFolder().mkdirs();
        Activity screen = Robolectric.buildActivity(png_Multi_Photo_Convert_Activity.class).setup().get();
        screen.findViewById(R.id.photos_convert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pdf_format_btn).performClick();
        // The failure is awaited through its toast, whose text must begin with the expected
        // message.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not make the PDF"));
        assertEquals(0, editFolder().listFiles((dir, name) -> name.endsWith(".pdf")).length);
        // After a failure the converter must neither finish nor open My creation.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** PNG to JPG, GIF, BMP and PDF. */
    @Test
    public void pngConverts() throws Exception {
        pick(TestSupport.photo("DCIM/a.png", 90, 60, Bitmap.CompressFormat.PNG));
        assertEquals("image/jpeg 90x60", image(convert(png_Multi_Photo_Convert_Activity.class, R.id.jpg_format_btn, ".jpg")));
        assertEquals("image/gif 90x60", image(convert(png_Multi_Photo_Convert_Activity.class, R.id.gif_format_btn, ".gif")));
        assertEquals("image/bmp 90x60", image(convert(png_Multi_Photo_Convert_Activity.class, R.id.bmp_format_btn, ".bmp")));
        assertEquals("90x60", pdfPages(convert(png_Multi_Photo_Convert_Activity.class, R.id.pdf_format_btn, ".pdf")));
    }

    /** GIF to JPG, PNG, BMP and PDF. */
    @Test
    public void gifConverts() throws Exception {
        pick(TestSupport.awtImage("DCIM/a.gif", 90, 60, "gif"));
        assertEquals("image/jpeg 90x60", image(convert(gif_Multi_Photo_Convert_Activity.class, R.id.jpg_format_btn, ".jpg")));
        assertEquals("image/png 90x60", image(convert(gif_Multi_Photo_Convert_Activity.class, R.id.png_format_btn, ".png")));
        assertEquals("image/bmp 90x60", image(convert(gif_Multi_Photo_Convert_Activity.class, R.id.bmp_format_btn, ".bmp")));
        assertEquals("90x60", pdfPages(convert(gif_Multi_Photo_Convert_Activity.class, R.id.pdf_format_btn, ".pdf")));
    }

    /** BMP to JPG, GIF, PNG and PDF. */
    @Test
    public void bmpConverts() throws Exception {
        pick(TestSupport.awtImage("DCIM/a.bmp", 90, 60, "bmp"));
        assertEquals("image/jpeg 90x60", image(convert(bmp_Multi_Photo_Convert_Activity.class, R.id.jpg_format_btn, ".jpg")));
        assertEquals("image/gif 90x60", image(convert(bmp_Multi_Photo_Convert_Activity.class, R.id.gif_format_btn, ".gif")));
        assertEquals("image/png 90x60", image(convert(bmp_Multi_Photo_Convert_Activity.class, R.id.png_format_btn, ".png")));
        assertEquals("90x60", pdfPages(convert(bmp_Multi_Photo_Convert_Activity.class, R.id.pdf_format_btn, ".pdf")));
    }

    /** A PDF's first page to JPG and PNG, rendered. */
    @Test
    public void pdfFirstPageConverts() throws Exception {
        // Two pages of different sizes, of which only the first, 120 x 80, may come out.
        pick(pdf("Documents/scan.pdf", TestSupport.jpeg("DCIM/p1.jpg", 120, 80), TestSupport.jpeg("DCIM/p2.jpg", 40, 40)));
        File jpg = convert(pdf_Multi_Photo_Convert_Activity.class, R.id.jpg_format_btn, ".jpg");
        assertEquals("image/jpeg 120x80", image(jpg));
        assertEquals("image/png 120x80", image(convert(pdf_Multi_Photo_Convert_Activity.class, R.id.png_format_btn, ".png")));
        Bitmap page = BitmapFactory.decodeFile(jpg.getPath());
        int white = 0;
        // Samples every seventh pixel along the middle row, eighteen points for x from 0 to 119.
        // Fewer than five pure white ones show that the photo was rendered onto the page.
        for (int x = 0; x < 120; x += 7)
            if ((page.getPixel(x, 40) & 0xFFFFFF) == 0xFFFFFF) white++;
        assertTrue("the page is drawn, not left white", white < 5);
    }

    /** The files listed by the My creation tab at that position, after showing it. */
    private static GridView tab(Mycreation screen, int position) throws Exception {
        ViewPager pager = screen.findViewById(R.id.mycreation_pager);
        pager.setCurrentItem(position, false);
        // The fragment is looked up by the tag a FragmentPagerAdapter gives each position, and it
        // exists only once the pager has made that page.
        TestSupport.idleUntil(() -> screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mycreation_pager + ":" + position) != null);
        Fragment fragment = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mycreation_pager + ":" + position);
        return fragment.getView().findViewById(R.id.converted_jpg_images);
    }

    /** Five tabs, each listing the edit folder's files of its type; an image opens full screen. */
    @Test
    public void myCreationListsEachTypeInItsTab() throws Exception {
        // One file of each type in the edit folder, with the PDF made from the JPEG, so every tab
        // must list exactly one.
        String folder = Glob.Edit_Folder_name + "/";
        File jpg = TestSupport.jpeg(folder + "a.jpg", 60, 40);
        TestSupport.photo(folder + "b.png", 60, 40, Bitmap.CompressFormat.PNG);
        TestSupport.awtImage(folder + "c.gif", 60, 40, "gif");
        TestSupport.awtImage(folder + "d.bmp", 60, 40, "bmp");
        pdf(folder + "e.pdf", jpg);

        Mycreation screen = Robolectric.buildActivity(Mycreation.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.mycreation_pager);
        String[] types = {".jpg", ".png", ".gif", ".bmp", ".pdf"};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < types.length; i++) {
            // Titles are the extensions upper-cased, so ".jpg" gives ".JPG".
            assertEquals(types[i].toUpperCase(), pager.getAdapter().getPageTitle(i));
            GridView grid = tab(screen, i);
            assertEquals(1, grid.getAdapter().getCount());
            assertTrue(((String) grid.getAdapter().getItem(0)).endsWith(types[i]));
        }

        GridView jpgs = tab(screen, 0);
        // A null view is enough for the click, and the full-screen dialog's image must be the
        // 60-pixel-wide source.
        jpgs.performItemClick(null, 0, 0);
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
        assertEquals(60, full.getDrawable().getIntrinsicWidth());
    }

    /** The tabs' filters: over 1024 bytes, lower-case extension, ".jpg" or ".jpeg" in the JPG tab. */
    @Test
    public void tabsListOnlyTheirOwnFiles() throws Exception {
        String folder = Glob.Edit_Folder_name + "/";
        // a.jpg and b.jpeg should be listed. C.JPG fails the lower-case check, and tiny.jpg,
        // exactly 1024 zero bytes, is not over 1024.
        TestSupport.jpeg(folder + "a.jpg", 60, 40);
        TestSupport.jpeg(folder + "b.jpeg", 60, 40);
        TestSupport.jpeg(folder + "C.JPG", 60, 40);
        TestSupport.photo(folder + "d.png", 60, 40, Bitmap.CompressFormat.PNG);
        try (FileOutputStream tiny = new FileOutputStream(TestSupport.storage(folder + "tiny.jpg"))) {
            tiny.write(new byte[1024]);
        }
        Mycreation screen = Robolectric.buildActivity(Mycreation.class).setup().get();
        GridView jpgs = tab(screen, 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < jpgs.getAdapter().getCount(); i++)
            names.add(new File((String) jpgs.getAdapter().getItem(i)).getName());
        java.util.Collections.sort(names);
        assertEquals(Arrays.asList("a.jpg", "b.jpeg"), names);
        assertEquals(1, tab(screen, 1).getAdapter().getCount());
    }
}

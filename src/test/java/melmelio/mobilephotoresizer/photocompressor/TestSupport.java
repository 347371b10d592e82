package melmelio.mobilephotoresizer.photocompressor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Files the tests write on Robolectric's external storage, list taps, and waits for the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Noise, so that even a small image makes a file of some kilobytes. */
    static int[] noise(int width, int height) {
        java.util.Random random = new java.util.Random(width * 31 + height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        return pixels;
    }

    /** A real image file, written with Bitmap.compress (graphics in NATIVE mode). */
    static File photo(String path, int width, int height, Bitmap.CompressFormat format) throws IOException {
        File file = storage(path);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(noise(width, height), 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    static File jpeg(String path, int width, int height) throws IOException {
        return photo(path, width, height, Bitmap.CompressFormat.JPEG);
    }

    /** Idles the main looper until the condition holds, for up to about ten seconds. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list whose item is that text, as a user would. */
    static void tapRow(android.widget.AbsListView list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + item);
    }

    /**
     * FileProvider keeps its roots in a static cache, which outlives the per-test external storage
     * folder of Robolectric: drop it before each test that shares files.
     */
    static void resetFileProvider() {
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class,
                "sCache", new java.util.HashMap<>());
    }

    /** The intent as another activity receives it on a device: a copy, extras and all. */
    static android.content.Intent delivered(android.content.Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.content.Intent copy = android.content.Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A GIF or BMP file, which Bitmap.compress can't write, through ImageIO. */
    static File awtImage(String path, int width, int height, String format) throws IOException {
        File file = storage(path);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, noise(width, height), 0, width);
        javax.imageio.ImageIO.write(image, format, file);
        return file;
    }

    /** The file's size as the screens show it. */
    static String fileSizeText(File file) {
        return melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global.getFileSize(file.length());
    }
}

package melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes resized copies of photos as JPEG files into the "Image Resizer" folder on external
 * storage; the originals stay as they are.
 */
public class ImageResizer {

    /**
     * The file written by the last resize.
     */
    public static File newFile;

    /**
     * Scales the photo at path to width x height and saves it as NAME_WxH.jpg. Returns the new
     * file, which is also kept in newFile.
     */
    public static File resize(String path, int width, int height) throws IOException {
        Bitmap original = BitmapFactory.decodeFile(path);
        if (original == null)
            throw new IOException("Can't decode " + path);
        Bitmap resized = Bitmap.createScaledBitmap(original, width, height, true);

        File directory = new File(Environment.getExternalStorageDirectory(), Ad_Global.app_name);
        directory.mkdirs();
        String name = new File(path).getName();
        if (name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        File file = new File(directory, name + "_" + width + "x" + height + ".jpg");

        FileOutputStream out = new FileOutputStream(file);
        try {
            resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        newFile = file;
        return file;
    }
}

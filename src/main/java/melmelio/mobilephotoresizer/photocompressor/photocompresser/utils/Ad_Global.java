package melmelio.mobilephotoresizer.photocompressor.photocompresser.utils;

import java.text.DecimalFormat;

public class Ad_Global {

    /**
     * The folder on external storage that holds the resized photos.
     */
    public static String app_name = "Image Resizer";

    /**
     * A byte count as text in the largest fitting unit, so 1258291 gives "1.2 MB".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0 B";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}

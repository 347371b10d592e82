package melmelio.mobilephotoresizer.photocompressor.photocompresser.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import melmelio.mobilephotoresizer.photocompressor.R;

public class Utils {

    public static void setStatusBarGradiant(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Bytes saved going from oldSize to newSize, both byte counts as text. Negative when the new
     * file is larger.
     */
    public static long sizeSaved(String oldSize, String newSize) {
        return Long.parseLong(oldSize) - Long.parseLong(newSize);
    }

    /**
     * The saving as a share of the old size, so "1000" to "250" gives "75%".
     */
    public static String sizeSavedPercent(String oldSize, String newSize) {
        return Math.round(sizeSaved(oldSize, newSize) * 100.0 / Long.parseLong(oldSize)) + "%";
    }
}

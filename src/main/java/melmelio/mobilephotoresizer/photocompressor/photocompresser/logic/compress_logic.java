package melmelio.mobilephotoresizer.photocompressor.photocompresser.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last custom sizes, so the size dialogs open with them filled in.
 */
public class compress_logic {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("compress_logic", Context.MODE_PRIVATE);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Stored as a long, so getLongPreference reads it back.
     */
    public static void savePreference(Context context, String key, int value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}

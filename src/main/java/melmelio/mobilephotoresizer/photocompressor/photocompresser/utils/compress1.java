/*
 * Small helpers that show a message in a dialog with an OK button.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.utils;

import android.app.AlertDialog;
import android.content.Context;

import melmelio.mobilephotoresizer.photocompressor.R;

public class compress1 {

    /**
     * The OK button has no listener, so pressing it only closes the dialog. The dialog is shown
     * here, so callers get nothing back.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shown when a custom percentage is outside 1..300.
     */
    public static void showInvalidPercentageAlert(Context context) {
        showAlert(context, context.getString(R.string.alert_invalidPercentage_title),
                context.getString(R.string.alert_invalidPercentage));
    }
}

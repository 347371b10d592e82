/*
 * Robolectric tests cover the screen that offers resize sizes for a photo. open() starts it with
 * the orientation and the photo's width and height as extras. A tapped row is returned under
 * "selectedDimensions" with result code 10. The tests cover how the rows are built, the custom
 * percentage and custom width-by-height dialogs with their range checks, and forwarding to the
 * extended list. They also cover the static parsing and size helpers.
 */
package melmelio.mobilephotoresizer.photocompressor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.DimensionsCalculator;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.ResizeDimensionList;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.ResizeMethodListExtended;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResizeDimensionListTest {

    private ResizeDimensionList open(String type, int width, int height) {
        Intent intent = new Intent().putExtra("DIMENSION_TYPE", type)
                .putExtra("PHOTO_WIDTH", width).putExtra("PHOTO_HEIGHT", height);
        return Robolectric.buildActivity(ResizeDimensionList.class, intent).setup().get();
    }

    private static void tap(ResizeDimensionList screen, String row) {
        TestSupport.tapRow((ListView) screen.findViewById(R.id.dimensionListView), row);
    }

    private static String result(ResizeDimensionList screen) {
        // The code is asserted before the extra is read, so a wrong or missing result fails here
        // rather than as a null string.
        assertEquals(10, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("selectedDimensions");
    }

    /** The list is built from the photo's size and the tapped row comes back. */
    @Test
    public void tappedSizeComesBackAsSelectedDimensions() {
        ResizeDimensionList screen = open("DIMENSION_TYPE_LANDSCAPE", 1000, 800);
        ListView rows = screen.findViewById(R.id.dimensionListView);
        // Row 0 is the percentage header. Row 1 is 25% of 1000x800, which is 250x200.
        assertEquals("250 x 200  (25%)", rows.getItemAtPosition(1));
        // Width 800 keeps the 1000:800 ratio: 800 * 800 / 1000 = 640.
        assertEquals("800 x 640", rows.getItemAtPosition(7));
        // 1024 * 800 / 1000 = 819.2, shown as 819 because the height is truncated.
        tap(screen, "1024 x 819");
        assertEquals("1024 x 819", result(screen));
        assertTrue(screen.isFinishing());
    }

    /** The rows: headers, four percentages, the widths for the orientation, the custom and more rows. */
    @Test
    public void rowsFollowThePhotoSizeAndOrientation() {
        ResizeDimensionList screen = open("DIMENSION_TYPE_PORTRAIT", 600, 900);
        // Header rows carry the LIST_SUBHEADER_PREFIX marker. For 600x900 the percentage rows are
        // 25, 40, 50 and 75 percent, and each width row keeps the 2:3 ratio, for example 768 gives
        // 1152.
        assertEquals(Arrays.asList(
                "LIST_SUBHEADER_PREFIXPercentage", "150 x 225  (25%)", "240 x 360  (40%)", "300 x 450  (50%)",
                "450 x 675  (75%)", "Custom Percentage", "LIST_SUBHEADER_PREFIXWidth x Height",
                "600 x 900", "768 x 1152", "1024 x 1536", "1200 x 1800", "Custom",
                "LIST_SUBHEADER_PREFIXMore sizes", "Show more sizes"),
                screen.buildDimensionList(600, 900, false));
        // With true, the width rows change. Index 10, which holds "1200 x 1800" in the short list,
        // holds "1600 x 2400".
        assertEquals("1600 x 2400", screen.buildDimensionList(600, 900, true).get(10));

        // Header rows do nothing when tapped.
        tap(screen, "LIST_SUBHEADER_PREFIXWidth x Height");
        // A header tap neither returns a result nor opens a dialog.
        assertFalse(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A custom percentage from 1 to 300 comes back as "W x H  (P%)"; others are refused. */
    @Test
    public void customPercentage() {
        ResizeDimensionList screen = open("DIMENSION_TYPE_LANDSCAPE", 1000, 800);
        // 0 and 301 lie just outside the accepted 1 to 300 range. The dialog is reopened for each
        // value.
        for (String refused : new String[]{"0", "301"}) {
            tap(screen, "Custom Percentage");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The field shows 45 even after a refused entry, so refused values are not kept.
            assertEquals("45", ((EditText) dialog.findViewById(R.id.customPercentageDialogInput)).getText().toString());
            ((EditText) dialog.findViewById(R.id.customPercentageDialogInput)).setText(refused);
            dialog.findViewById(R.id.btn_ok).performClick();
            // A refusal shows a platform AlertDialog and leaves the screen open for another try.
            assertEquals("Enter a percentage from 1 to 300.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(screen.isFinishing());
        }

        tap(screen, "Custom Percentage");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.customPercentageDialogInput)).setText("300");
        dialog.findViewById(R.id.btn_ok).performClick();
        // 300 is the upper bound and is accepted: 300% of 1000x800 is 3000x2400.
        assertEquals("3000 x 2400  (300%)", result(screen));
    }

    /** Custom width x height: both 0 and over 5000 are refused, a blank side is derived, values are remembered. */
    @Test
    public void customWidthAndHeight() {
        ResizeDimensionList screen = open("DIMENSION_TYPE_LANDSCAPE", 1000, 800);
        tap(screen, "Custom");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.dimensionWidth);
        EditText height = dialog.findViewById(R.id.dimensionHeight);
        assertEquals("640", width.getText().toString());

        // With the width cleared, the dialog treats both sides as 0 and refuses them.
        width.setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Width and height can't both be 0.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 5001 is one past the 5000 limit on either side.
        width.setText("5001");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Width and height can't be greater than 5000.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());

        // A blank width is derived from the height at the photo's ratio: 400 * 1000 / 800 = 500.
        width.setText("");
        height.setText("400");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("500 x 400", result(screen));

        // A new screen prefills the last accepted entry, a blank width and a height of 400, so
        // those values outlive the activity that took them.
        ResizeDimensionList again = open("DIMENSION_TYPE_LANDSCAPE", 1000, 800);
        tap(again, "Custom");
        Dialog remembered = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) remembered.findViewById(R.id.dimensionWidth)).getText().toString());
        assertEquals("400", ((EditText) remembered.findViewById(R.id.dimensionHeight)).getText().toString());
    }

    /** "Show more sizes" opens the extended list, whose row reaches the screen that opened the list. */
    @Test
    public void showMoreSizesForwardsTheChoice() {
        ResizeDimensionList screen = open("DIMENSION_TYPE_PORTRAIT", 600, 900);
        tap(screen, "Show more sizes");
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResizeMethodListExtended.class.getName(), more.getComponent().getClassName());
        // FORWARD_RESULT sends the extended list's answer to whoever started the first list, and
        // the first list finishes at once.
        assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(screen.isFinishing());

        ResizeMethodListExtended extended = Robolectric.buildActivity(ResizeMethodListExtended.class, more).setup().get();
        ListView rows = extended.findViewById(R.id.dimensionListView);
        // The extended list shows exactly nine rows for a 600x900 photo.
        assertEquals(9, rows.getCount());
        // 3072 x 4608 keeps the photo's 2:3 ratio.
        TestSupport.tapRow(rows, "3072 x 4608");
        assertEquals(10, shadowOf(extended).getResultCode());
        assertEquals("3072 x 4608", shadowOf(extended).getResultIntent().getStringExtra("selectedDimensions"));
    }

    @Test
    public void parseIntOrDefaultCases() {
        // Fractions are truncated (12.7 gives 12) and negatives become 0. Empty or null input
        // gives the default, and a value too large for an int is clamped to Integer.MAX_VALUE.
        assertEquals(12, ResizeDimensionList.parseIntOrDefault("12.7", 5));
        assertEquals(0, ResizeDimensionList.parseIntOrDefault("-3", 5));
        assertEquals(5, ResizeDimensionList.parseIntOrDefault("", 5));
        assertEquals(5, ResizeDimensionList.parseIntOrDefault(null, 5));
        assertEquals(Integer.MAX_VALUE, ResizeDimensionList.parseIntOrDefault("1e20", 5));
    }

    @Test
    public void sizeArithmetic() {
        // Height is derived as new width times height over width: 400 * 120 / 800 = 60, and 1024 *
        // 800 / 1000 = 819.
        assertEquals(60, DimensionsCalculator.calculateHeight(800, 120, 400));
        assertEquals(819, DimensionsCalculator.calculateHeight(1000, 800, 1024));
        // Whichever side is 0 is derived: a width of 0 with height 400 gives 400 * 1000 / 800 =
        // 500, and a height of 0 with width 400 gives 400 * 800 / 1000 = 320. With both sides set,
        // the result is 0.
        assertEquals(500, DimensionsCalculator.calculateMissingDimension(1000, 800, 0, 400));
        assertEquals(320, DimensionsCalculator.calculateMissingDimension(1000, 800, 400, 0));
        assertEquals(0, DimensionsCalculator.calculateMissingDimension(1000, 800, 400, 300));
    }
}

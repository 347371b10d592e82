/*
 * Robolectric tests drive the resized-photos gallery and its full-screen viewer. Before each test,
 * two JPEGs are written into an "Image Resizer" folder. openGallery builds the gallery and waits
 * until every adapter item has a laid-out cell. position() then finds a cell by its pixel-size
 * label, because the tests do not fix the gallery's order. Selection-mode actions are fired
 * through GridView's private callback and action-mode fields. Viewer tests build Full_Screen_Image
 * from the intent the gallery started and hand its result back with receiveResult.
 */
package melmelio.mobilephotoresizer.photocompressor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.Full_Screen_Image;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.resized_gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Both files are rewritten before each test: first is 300x200 and second is 100x150.
     * position() depends on those two sizes.
     */
    private File first, second;

    @Before
    public void writePhotos() throws Exception {
        TestSupport.resetFileProvider();
        // The size in each file name matches the pixels requested. That is how position() can map
        // a name starting with "first" to the "300x200" label.
        first = TestSupport.jpeg("Image Resizer/first_300x200.jpg", 300, 200);
        second = TestSupport.jpeg("Image Resizer/second_100x150.jpg", 100, 150);
    }

    /** Opens the gallery and waits until its grid shows every cell. */
    private resized_gallery openGallery() throws Exception {
        resized_gallery gallery = Robolectric.buildActivity(resized_gallery.class).setup().get();
        // position() and getChildAt only see laid-out children. Waiting until the child count
        // equals the adapter count keeps them from finding fewer cells than there are photos.
        TestSupport.idleUntil(() -> grid(gallery).getChildCount() == grid(gallery).getAdapter().getCount());
        return gallery;
    }

    private static GridView grid(resized_gallery gallery) {
        return gallery.findViewById(R.id.grid_view);
    }

    /** The grid position of the named file (the gallery lists the folder in its own order). */
    private static int position(resized_gallery gallery, String name) {
        GridView grid = grid(gallery);
        // Any name not starting with "first" is matched against "100x150". If no cell carries the
        // expected label, the AssertionError names the file.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.height_width)).getText().toString()
                    .equals(name.startsWith("first") ? "300x200" : "100x150"))
                return i;
        }
        throw new AssertionError(name);
    }

    /** The gallery closed and started MainActivity, as every way out of it does. */
    private static void assertWentHome(resized_gallery gallery) {
        // getNextStartedActivity consumes the oldest queued intent. Any intent the gallery started
        // earlier, such as the viewer's, must already have been taken, or this check reads the
        // wrong one.
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    /** Clicks an item of the selection mode's menu, as the action bar would. */
    private static void selectionAction(GridView grid, int itemId) {
        // mChoiceActionMode is only set once modal selection has started, so callers check an item
        // first. A null mode would reach onActionItemClicked.
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(grid, "mMultiChoiceModeCallback");
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        callback.onActionItemClicked(mode, new RoboMenuItem(itemId));
    }

    /** The gallery lists "Image Resizer" with size and W x H for each photo. */
    @Test
    public void galleryListsResizedPhotos() throws Exception {
        resized_gallery gallery = openGallery();
        int cell = position(gallery, "first");
        // With exactly two cells, 1 - cell picks the other one: cell 0 gives 1 and cell 1 gives 0.
        assertEquals(TestSupport.fileSizeText(first), ((TextView) grid(gallery).getChildAt(cell).findViewById(R.id.text)).getText().toString());
        assertEquals("100x150", ((TextView) grid(gallery).getChildAt(1 - cell).findViewById(R.id.height_width)).getText().toString());
    }


    @Test
    public void missingFolderShowsEmptyAndGoesHome() throws Exception {
        // Both files are removed before the folder, because File.delete only removes an empty
        // directory.
        first.delete();
        second.delete();
        first.getParentFile().delete();
        resized_gallery gallery = openGallery();
        // With the folder gone, the gallery shows the empty toast and then goes home.
        assertEquals("Gallery is Empty", ShadowToast.getTextOfLatestToast());
        assertWentHome(gallery);
    }

    /** A long press starts selection; select all, share and cancel. */
    @Test
    public void selectAllShareAndCancel() throws Exception {
        resized_gallery gallery = openGallery();
        GridView grid = grid(gallery);
        // In modal multi-choice mode, checking an item starts the action mode. Checking it also
        // sets the title to the selected count.
        grid.setItemChecked(0, true); // what a long press on the first cell does
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        assertEquals("1 Selected", mode.getTitle().toString());

        // Select all raises the count from 1 to the two photos in the folder.
        selectionAction(grid, R.id.action_selectall);
        assertEquals("2 Selected", mode.getTitle().toString());

        // Sharing goes through a chooser whose EXTRA_INTENT holds one ACTION_SEND_MULTIPLE with
        // both photos.
        selectionAction(grid, R.id.action_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The shared URIs are content URIs under the app's provider authority, not file URIs.
        assertEquals("melmelio.mobilephotoresizer.photocompressor.provider", uris.get(0).getAuthority());

        // A second item is checked before cancelling, so cancel has a selection to clear.
        // Afterwards no items are checked and both files remain.
        grid.setItemChecked(1, true);
        selectionAction(grid, R.id.action_cancle);
        assertEquals(0, grid.getCheckedItemCount());
        assertTrue(first.exists() && second.exists());
    }

    /** Deleting the selection asks first, then removes the files and their cells. */
    @Test
    public void deleteSelectedAfterConfirm() throws Exception {
        resized_gallery gallery = openGallery();
        GridView grid = grid(gallery);
        int cell = position(gallery, "second");
        grid.setItemChecked(cell, true);
        selectionAction(grid, R.id.action_delete);
        // The gallery's confirmation is the androidx AlertDialog, so it is read through
        // ShadowDialog and cast. The viewer's confirmation further down is a platform AlertDialog.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the positive button is pressed.
        assertTrue(second.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete completes after the click, so the test waits for the grid to drop to one cell
        // before checking files and the toast.
        TestSupport.idleUntil(() -> grid.getChildCount() == 1);

        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals("Images Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** The viewer pages through the gallery; delete (confirmed) and share the shown photo. */
    @Test
    public void fullScreenViewerPagesDeletesAndShares() throws Exception {
        resized_gallery gallery = openGallery();
        GridView grid = grid(gallery);
        int cell = position(gallery, "first");
        // The item click starts the viewer, and the intent is captured so it can be handed to a
        // separately built Full_Screen_Image.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Intent open = shadowOf(gallery).getNextStartedActivity();

        Full_Screen_Image viewer = Robolectric.buildActivity(Full_Screen_Image.class, TestSupport.delivered(open)).setup().visible().get();
        TestSupport.idleUntil(() -> viewer.getSupportActionBar().getTitle() != null);
        assertEquals("first_300x200.jpg", viewer.getSupportActionBar().getTitle().toString());
        // The subtitle is the 1-based position over the total: cell 0 shows "1/2" and cell 1 shows
        // "2/2".
        assertEquals((cell + 1) + "/2", viewer.getSupportActionBar().getSubtitle().toString());

        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.pager);
        // The pager moves to the other photo's page, 1 - cell. The subtitle then becomes 2 - cell:
        // cell 0 moves to page 1, "2/2"; cell 1 moves to page 0, "1/2".
        pager.setCurrentItem(1 - cell, false);
        TestSupport.idleUntil(() -> "second_100x150.jpg".equals(String.valueOf(viewer.getSupportActionBar().getTitle())));
        assertEquals((2 - cell) + "/2", viewer.getSupportActionBar().getSubtitle().toString());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // The viewer also shares through a chooser, here wrapping a single ACTION_SEND for the
        // page now shown.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("second_100x150.jpg"));

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is removed only after the confirmation, so the test waits on the file itself.
        TestSupport.idleUntil(() -> !second.exists());
        assertFalse(second.exists());
        assertEquals(1, pager.getAdapter().getCount());

        // Going back sets result code 2. Feeding that result to the gallery brings its grid down
        // to the one remaining photo.
        viewer.onBackPressed();
        assertEquals(2, shadowOf(viewer).getResultCode());
        shadowOf(gallery).receiveResult(open, 2, shadowOf(viewer).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(first.exists());
    }

    /** Deleting the last photo in the viewer empties the folder: the viewer and then the gallery close. */
    @Test
    public void deletingTheLastPhotoClosesViewerAndGallery() throws Exception {
        // Only first remains, so the viewer shows a single photo.
        second.delete();
        resized_gallery gallery = openGallery();
        GridView grid = grid(gallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        Full_Screen_Image viewer = Robolectric.buildActivity(Full_Screen_Image.class, TestSupport.delivered(open)).setup().get();

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only photo also removes the now empty folder and finishes the viewer
        // without a back press.
        TestSupport.idleUntil(viewer::isFinishing);
        assertFalse(first.exists());
        assertFalse(first.getParentFile().exists());

        // The gallery gets the viewer's result, finds its folder gone, and goes home.
        shadowOf(gallery).receiveResult(open, 2, shadowOf(viewer).getResultIntent());
        assertWentHome(gallery);
    }

    /** Deleting every photo of the gallery removes its folder and goes back home. */
    @Test
    public void deletingEveryPhotoRemovesTheFolderAndGoesHome() throws Exception {
        resized_gallery gallery = openGallery();
        GridView grid = grid(gallery);
        // Checking cell 0 starts selection mode, which select all and delete below need.
        grid.setItemChecked(0, true);
        selectionAction(grid, R.id.action_selectall);
        selectionAction(grid, R.id.action_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once every selected file is gone, the gallery finishes on its own.
        TestSupport.idleUntil(gallery::isFinishing);
        assertFalse(first.exists() || second.exists() || first.getParentFile().exists());
        assertWentHome(gallery);
    }
}

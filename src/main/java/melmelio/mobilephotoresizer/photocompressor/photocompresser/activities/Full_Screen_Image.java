/*
 * Shows the gallery images passed in through the intent as a full-screen swipeable pager, keeping
 * the current page index in pos and the action bar title in step with it. The toolbar menu deletes
 * or shares the image at pos. Deleting removes the file and the list entry and records what
 * happened in posarray and resultFlag. On leaving, onBackPressed writes those into the launching
 * intent and returns it as the result, so the caller learns which indexes went or whether the
 * folder was emptied.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters.full_screen_view_image;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.models.gallery_view_model;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Full_Screen_Image extends AppCompatActivity {


    /**
     * The list read from the intent; delete removes entries from it, and pos indexes into it.
     */
    ArrayList<gallery_view_model> arrayList;
    /**
     * Static, so it is shared by every instance of this activity; written on scroll and on open,
     * and read when the delete dialog is confirmed and on share.
     */
    static int pos;
    private full_screen_view_image adapter;
    private ViewPager viewPager;
    String image_name;
    Toolbar toolbar;
    /**
     * Indexes of deleted images in deletion order, each counted against the list as it stood then;
     * deleting index 2 twice in a row records [2, 2].
     */
    ArrayList<Integer> posarray;
    /**
     * 0 means nothing was deleted, 2 that some images were deleted, and 1 that the last one was
     * deleted.
     */
    int resultFlag = 0;
    /**
     * The app folder on external storage, removed only when the list becomes empty.
     */
    File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_fullscreen_image_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A failure to tint the status bar is only logged, so the screen still opens.
        try {
            Utils.setStatusBarGradiant(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager = findViewById(R.id.pager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();

        // The caller must supply extras; when "Position" is absent getInt gives 0, so the first
        // image shows.
        pos = intent.getExtras().getInt("Position");
        image_name = intent.getStringExtra("Image_name");
        // Expects a serialized ArrayList of gallery_view_model under "LIST"; the cast is
        // unchecked.
        arrayList = (ArrayList<gallery_view_model>) intent.getSerializableExtra("LIST");
        posarray = new ArrayList<Integer>();
        Drawable upArrow = getResources().getDrawable(R.drawable.ef_ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        String root = Environment.getExternalStorageDirectory().toString();
        directory = new File(root + "/" + Ad_Global.app_name);


        adapter = new full_screen_view_image(Full_Screen_Image.this, arrayList);


        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.setCurrentItem(pos);
        // During a drag onPageScrolled reports the first visible page, so pos and the title follow
        // the page as it settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                pos = i;

                setActionBarTitle(pos);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void setActionBarTitle(int position) {

        if (viewPager != null) {
            // Subtitle for position 2 of 10 items reads "3/10"; position must be a valid index
            // into arrayList.
            int num = viewPager.getAdapter().getCount();

            getSupportActionBar().setSubtitle(String.format("%d/%d", (position + 1), num));
            getSupportActionBar().setTitle(arrayList.get(position).getFileName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        // Only delete and share stay relevant here, so the extra menu entry is hidden.
        menu.findItem(R.id.a_More).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_delete:

                    new AlertDialog.Builder(this)
                            .setTitle("Delete Image")
                            .setMessage("Are you sure you want to delete this Image?")
                            .setPositiveButton(
                                    getResources().getText(R.string.action_delete),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Uses pos as it is when the dialog is confirmed,
                                                // not when the menu was opened.
                                                File file = new File(arrayList.get(pos).getFilePath());
                                                boolean is_deleted = file.delete();
                                                if (is_deleted) {
                                                    // Records the index before removal so the caller can
                                                    // mirror the deletion in its own list.
                                                    posarray.add(pos);
                                                    arrayList.remove(pos);
                                                    if (adapter.getCount() == 0) {
                                                        // With nothing left, drop the folder and leave with
                                                        // Flag 1. The pager is told first, or its next
                                                        // layout throws on the changed count.
                                                        adapter.notifyDataSetChanged();
                                                        directory.delete();
                                                        resultFlag = 1;
                                                        onBackPressed();
                                                    } else {
                                                        // A fresh adapter over the shortened list forces the
                                                        // pager to rebuild its pages; setCurrentItem(pos)
                                                        // then shows the image that moved into the deleted
                                                        // slot, or the new last one if the deleted image was
                                                        // last (with 5 images, deleting index 4 leaves 4 and
                                                        // the pager shows index 3).
                                                        adapter = new full_screen_view_image(Full_Screen_Image.this, arrayList);
                                                        viewPager.setAdapter(adapter);
                                                        viewPager.setCurrentItem(pos);
                                                        adapter.notifyDataSetChanged();
                                                        resultFlag = 2;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A failure here leaves the list, flags and pager as
                                                // they were when the exception was thrown.
                                                e.printStackTrace();
                                            }


                                        }
                                    })

                            .setNeutralButton(
                                    getResources().getText(R.string.action_cancle), null)
                            .show();


                    return true;
                case R.id.action_share:
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // Lets the receiving app read the content URI without holding storage
                        // permission.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        share.setType("image/*");

                        File imageFileToShare = new File(arrayList.get(pos).getFilePath());
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        if (currentapiVersion > Build.VERSION_CODES.M) {
                            Uri photoURI = FileProvider.getUriForFile(Full_Screen_Image.this,
                                    getPackageName() + ".provider",
                                    imageFileToShare);
                            share.putExtra(Intent.EXTRA_STREAM, photoURI);
                        } else {
                            Uri uri = Uri.fromFile(imageFileToShare);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // The chooser lets the user pick the target app; nothing is returned here
                        // about the outcome.
                        startActivity(Intent.createChooser(share, "Share Image Using"));
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while handling the item falls back to the default handling.
            return super.onOptionsItemSelected(item);
        }

        // Reached for unknown items and when sharing failed, reporting the item as not handled.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {

        // onBackPressed already sets the result and finishes, so up navigation returns the same
        // data as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {

        // The launching intent is reused as the result, so it still carries its original extras;
        // with Flag 2 the int "Position" is replaced by the list of deleted indexes.
        Intent mIntent = getIntent();
        if (resultFlag == 2) {
            mIntent.putIntegerArrayListExtra("Position", posarray);
            mIntent.putExtra("Flag", 2);
        } else if (resultFlag == 1) {
            mIntent.putExtra("Flag", 1);
        }
        // Result code is 2 in every case; when nothing was deleted no "Flag" extra is added by
        // this method.
        setResult(2, mIntent);
        finish();
        super.onBackPressed();
    }

    private boolean IsSupportedFile(String filePath) {
        // Takes the text after the last dot: "dir/a.JPG" gives "JPG", lower-cased to "jpg" and
        // accepted; with no dot lastIndexOf gives -1, so the whole path is compared.
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1), filePath.length());
        List asList = Arrays.asList(new String[]{"jpg", "jpeg", "png"});
        return asList.contains(ext.toLowerCase(Locale.getDefault()));
    }


}

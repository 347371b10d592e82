/*
 * Shows the plain files from the "Image Resizer" folder under external storage as a grid, sorted
 * by modification time. The user can open an image full screen, or select several to delete or
 * share. onCreate builds list_file and gives it to My_Gallery_Adapter together with
 * multiselect_list. Both are the same objects the adapter changes, so adapter.remove shrinks
 * list_file and removeSelection empties multiselect_list. Positions in multiselect_list index
 * list_file directly, so deletions run from the highest position down. Every exit through
 * onBackPressed, including the ones taken when the gallery becomes empty, starts MainActivity and
 * finishes this screen.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import melmelio.mobilephotoresizer.photocompressor.MainActivity;
import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Photo_list_activity;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters.My_Gallery_Adapter;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.models.gallery_view_model;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class resized_gallery extends AppCompatActivity {
    /**
     * Read from the launching intent and passed on unchanged to Full_Screen_Image with each tap.
     */
    static String File_name;
    GridView gridview;
    My_Gallery_Adapter adapter;
    File targetDirectory;
    /**
     * Set in onCreate and also shown as the second toolbar title.
     */
    static String targetPath;
    File[] files;
    /**
     * Stays 0 when listFiles returns null, so the loop below adds nothing.
     */
    int len;
    /**
     * Grid positions selected in action mode; the adapter holds the same list and clears it when
     * the action mode ends.
     */
    ArrayList<Integer> multiselect_list = new ArrayList<>();
    ArrayList<gallery_view_model> list_file;

    Toolbar toolbar;
    TextView textviewTitle1, textviewTitle2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resized_gallery);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Status bar styling is cosmetic, so a failure is only logged and setup continues.
        try {
            Utils.setStatusBarGradiant(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();


        toolbar = findViewById(R.id.toolbar);
        textviewTitle1 = findViewById(R.id.textviewTitle1);
        textviewTitle2 = findViewById(R.id.textviewTitle2);
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ef_ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        list_file = new ArrayList<>();
        File_name = getIntent().getStringExtra("File_name");

        gridview = findViewById(R.id.grid_view);

        targetPath = ExternalStorageDirectoryPath + "/Image Resizer";
        targetDirectory = new File(targetPath);
        // listFiles returns null when the folder is missing or unreadable, and an empty array when
        // it has no entries.
        files = targetDirectory.listFiles();


        if (files == null) {
            Toast.makeText(this, "Gallery is Empty", Toast.LENGTH_LONG).show();
            // onBackPressed also starts MainActivity and finishes, but onCreate keeps running with
            // len at 0, so an empty grid is still set up.
            onBackPressed();
        } else {
            len = files.length;
        }

        textviewTitle1.setText("Gallery Image");
        textviewTitle2.setText(targetPath);

        for (int i = 0; i < len; i++) {
            if (files[i].isDirectory()){
                //don't do anything
            }
            else {
                // Inserting at index 0 puts entries in the reverse of the order listFiles()
                // returned, before the sort below orders them by modification time. Directories
                // are skipped, so positions count only plain files.
                list_file.add(0, new gallery_view_model(files[i].getName(), files[i].getAbsolutePath(),files[i].lastModified()));
            }
        }

        // Compares the timestamps as decimal text in ascending order: for example "1700000000000"
        // sorts before "1700000005000", so the older file takes position 0.
        Collections.sort(list_file, new Comparator<gallery_view_model>() {
            public int compare(gallery_view_model s1, gallery_view_model s2) {
                String string1 = String.valueOf(s1.getLastModify());
                String string2 = String.valueOf(s2.getLastModify());
                return string1.compareTo(string2);
            }
        });

        adapter = new My_Gallery_Adapter(this, list_file, multiselect_list);
        gridview.setAdapter(adapter);
        // Modal multi-choice makes a long press start the contextual action mode handled below.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Request code 2 is the one onActivityResult checks for this viewer's reply.
                Intent intent = new Intent(resized_gallery.this, Full_Screen_Image.class);
                intent.putExtra("Image_name", list_file.get(position).getFileName());
                intent.putExtra("File_name", File_name);
                intent.putExtra("Position", position);
                intent.putExtra("LIST", list_file);
                startActivityForResult(intent, 2);
            }
        });


        gridview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {

                // Toggles the position. remove(new Integer(position)) removes by value, whereas
                // remove(int) would remove by index. With list [3, 7] and position 7, the boxed
                // call drops the value 7 and leaves [3], while remove(7) would look for index 7.
                if (multiselect_list.contains(position))
                    multiselect_list.remove(new Integer(position));
                else
                    multiselect_list.add(position);

                // Redraws so getView repaints the card backgrounds to match the new selection.
                adapter.notifyDataSetChanged();
                mode.setTitle(gridview.getCheckedItemCount() + " Selected");

            }


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
                return true;
            }


            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_delete:

                        new AlertDialog.Builder(resized_gallery.this)
                                .setTitle("Delete Image")
                                .setMessage("Are you sure you want to delete this Image?")
                                .setPositiveButton(resized_gallery.this.getResources().getText(R.string.action_delete), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {

                                            // Descending order keeps lower positions valid while
                                            // higher ones are removed. With selection [1, 3],
                                            // entry 3 goes first, and entry 1 is still at index 1.
                                            Collections.sort(multiselect_list, Collections.reverseOrder());
                                            Log.d("multiselect","" + multiselect_list);

                                            for (int i = 0; i < multiselect_list.size(); i++) {
                                                // adapter.remove deletes the image file from storage
                                                // and its entry from list_file.
                                                adapter.remove(multiselect_list.get(i));
                                            }

                                            if (adapter.getCount() == 0) {
                                                // File.delete removes a directory only when it is
                                                // empty; by this point every listed file has been
                                                // deleted.
                                                targetDirectory.delete();
                                                onBackPressed();
                                            }

                                            // Finishing the action mode runs onDestroyActionMode,
                                            // which clears multiselect_list through the adapter.
                                            actionMode.finish();
                                            Toast.makeText(resized_gallery.this, "Images Deleted", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNeutralButton(resized_gallery.this.getResources().getText(R.string.action_cancle), null).show();
                        return true;

                    case R.id.action_cancle:
                        actionMode.finish();
                        return true;
                    case R.id.action_selectall:
                        SelectAll();
                        // The title uses the grid's own checked count, not the size of
                        // multiselect_list.
                        actionMode.setTitle(gridview.getCheckedItemCount() + " Selected");
                        return true;

                    case R.id.action_share:

                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        // Here the sort only orders the shared URIs by descending position;
                        // nothing is removed.
                        Collections.sort(multiselect_list, Collections.reverseOrder());
                        for(int i = 0; i <multiselect_list.size(); i++)
                        {
                            File file = new File(list_file.get(multiselect_list.get(i)).getFilePath());

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                imageUris.add(FileProvider.getUriForFile(resized_gallery.this, getPackageName() + ".provider", file));
                            } else {
                                imageUris.add(Uri.parse("file://" + list_file.get(multiselect_list.get(i)).getFilePath()));
                            }
                        }

                        try {
                            Intent shareIntent = new Intent();
                            // ACTION_SEND_MULTIPLE with EXTRA_STREAM carries all the URIs in one
                            // intent, and the chooser lets the user pick the receiving app.
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("image/*");
                            shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, imageUris);
                            resized_gallery.this.startActivity(Intent.createChooser(shareIntent, "Share Images...."));
                            actionMode.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;

                    default:
                        break;
                }
                // Unhandled items return false so the framework can try other handlers.
                return false;
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears both selection stores so the next action mode starts with nothing
                // selected.
                adapter.removeSelection();
            }

        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies from the full-screen viewer started with request code 2 are handled.
        if (requestCode == 2) {
               Bundle bundle = data.getExtras();
                // Flag 2 carries positions to remove here, and flag 1 deletes the folder and
                // leaves. Any other value, including the default 0, changes nothing.
                int flag = bundle.getInt("Flag", 0);
                if (flag == 2) {
                    ArrayList<Integer> datafile = data.getIntegerArrayListExtra("Position");
                    // Positions are removed in the order received, each against the list already
                    // shortened by earlier removals, so the sender's order decides which entries
                    // go.
                    for (int i = 0; i < datafile.size(); i++) {
                        adapter.remove(datafile.get(i));
                        adapter.notifyDataSetChanged();
                    }
                    if(adapter.getCount() == 0){
                        onBackPressed();
                    }

                } else if (flag == 1) {
                    // Succeeds only if the folder is already empty, because File.delete does not
                    // remove a directory that has contents.
                    targetDirectory.delete();
                    onBackPressed();
                }
            }
        }

    /**
     * Checks every grid position and rebuilds multiselect_list as 0 to count minus 1; the contains
     * check keeps each position in the list at most once.
     */
    public void SelectAll() {
        multiselect_list.clear();
        for (int f = 0; f < adapter.getCount(); f++) {
            gridview.setItemChecked(f, true);
            if (!multiselect_list.contains(f))
                multiselect_list.add(f);
        }
        refreshAdapter();
    }

    /**
     * Searches linearly for the position. On a match it removes the first occurrence by index and
     * returns true, so a second call with the same position returns false.
     */
    public boolean getAllReadyExits(int position) {
        for (int i = 0; i < multiselect_list.size(); i++) {
            if (multiselect_list.get(i) == position) {
                multiselect_list.remove(i);
                return true;
            }
        }
        return false;
    }


    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void refreshAdapter() {
        // Points the adapter at this activity's lists before redrawing.
        adapter.multi_select = multiselect_list;
        adapter.list = list_file;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first, then the static flag is set for
        // Photo_list_activity and MainActivity is started as the next screen.
        super.onBackPressed();
        Photo_list_activity.backfb = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}

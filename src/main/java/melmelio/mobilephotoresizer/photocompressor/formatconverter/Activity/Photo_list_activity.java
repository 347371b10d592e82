/*
 * Scans all of external storage once in onCreate for files of the format named by the FORMAT
 * extra, and shows them in a multiple-choice grid. Glob.photouri is emptied first, so the convert
 * button sees only picks made on this visit. The button refuses to go on while that list is empty;
 * otherwise it raises photofb2 and opens the converter that converterFor picks. The
 * Glob.Edit_Folder_name folder is created before the scan, ahead of any converter.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.all_format_image_adapter;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.bmp_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.gif_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.jpg_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.pdf_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity.png_Multi_Photo_Convert_Activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.model.all_format_image_model;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files of one source format ("FORMAT": JPG, PNG, GIF, BMP or PDF) found on external
 * storage. The checked ones go into Glob.photouri, and the convert button opens that format's
 * converter.
 */
public class Photo_list_activity extends AppCompatActivity {

    /**
     * Read by the convert screens before they show an interstitial, cleared when one is dismissed.
     */
    public static boolean photofb2 = false;
    /**
     * Set when the resized gallery goes back to the home screen.
     */
    public static boolean backfb = false;

    /**
     * The FORMAT extra as given, read by both isOfFormat and converterFor.
     */
    String format;
    ArrayList<all_format_image_model> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);

        format = getIntent().getStringExtra("FORMAT");
        Glob.photouri.clear();
        // The converters write into this folder, and their PDF tasks expect it to exist.
        new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name).mkdirs();
        // The walk runs on the main thread and ends before the adapter is set, so models is
        // complete when the grid first draws.
        listFiles(Environment.getExternalStorageDirectory());

        GridView gridView = findViewById(R.id.photo_grid);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridView.setAdapter(new all_format_image_adapter(this, models));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = view.findViewById(R.id.multiitemCheckBox);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        findViewById(R.id.convert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Glob.photouri.isEmpty()) {
                    Toast.makeText(Photo_list_activity.this, "Select files to convert", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Raised only on the way into a converter.
                photofb2 = true;
                startActivity(new Intent(Photo_list_activity.this, converterFor(format)));
            }
        });
    }

    /**
     * Adds every file under folder whose extension belongs to the format, skipping hidden folders.
     */
    private void listFiles(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that can't be read, which quietly ends that branch.
        if (files == null)
            return;
        for (File file : files) {
            // Lower-cased only for the checks, while the model keeps the name as found, so
            // "Scan.PDF" matches PDF and is listed as "Scan.PDF".
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Only folders whose names start with a dot are skipped; hidden files are still
                // checked.
                if (!name.startsWith("."))
                    listFiles(file);
            } else if (isOfFormat(name, format)) {
                models.add(new all_format_image_model(file.getAbsolutePath(), file.getName()));
            }
        }
    }

    static boolean isOfFormat(String name, String format) {
        // JPG accepts both .jpg and .jpeg, and every other format must match its own name, so
        // "PNG" needs ".png". A null format becomes ".null" through String.valueOf.
        if ("JPG".equals(format))
            return name.endsWith(".jpg") || name.endsWith(".jpeg");
        return name.endsWith("." + String.valueOf(format).toLowerCase());
    }

    static Class<?> converterFor(String format) {
        // String.valueOf turns null into "null", so a missing or unknown format falls to the JPG
        // converter.
        switch (String.valueOf(format)) {
            case "PNG":
                return png_Multi_Photo_Convert_Activity.class;
            case "GIF":
                return gif_Multi_Photo_Convert_Activity.class;
            case "BMP":
                return bmp_Multi_Photo_Convert_Activity.class;
            case "PDF":
                return pdf_Multi_Photo_Convert_Activity.class;
            default:
                return jpg_Multi_Photo_Convert_Activity.class;
        }
    }
}

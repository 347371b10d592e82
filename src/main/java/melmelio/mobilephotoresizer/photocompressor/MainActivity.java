/*
 * Home screen that gathers photo paths and passes them to the resize flow, or opens the other
 * screens. A pick fills selectedImages from the returned URIs. The resize button measures the
 * first photo and opens the dimension list, whose answer comes back through onActivityResult to
 * resizeImages. resizeImages writes the copies with ImageResizer and redraws the list through
 * showImages. The format buttons only open Photo_list_activity with their format name.
 */
package melmelio.mobilephotoresizer.photocompressor;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Mycreation;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Photo_list_activity;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.ResizeDimensionList;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.resized_gallery;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters.MultipleImageAdapter;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters.SingleImageAdapter;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers.ImageResizer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Home screen: pick photos and resize them, open the resized gallery, the format converter for
 * one source format, or My creation.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which screen is answering: the system picker or the
     * dimension list.
     */
    static final int REQUEST_PICK = 1;
    static final int REQUEST_DIMENSIONS = 2;

    ArrayList<String> selectedImages = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asked at start because photos are read and saved by file path on external storage.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        recyclerView = findViewById(R.id.selected_photos);

        findViewById(R.id.pick_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several photos as ClipData instead
                // of one URI in getData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Select Pictures"), REQUEST_PICK);
            }
        });

        findViewById(R.id.resize_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pick there is no photo to measure, so the dimension list isn't opened.
                if (selectedImages.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Pick photos first", Toast.LENGTH_SHORT).show();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight from the file header without
                // decoding pixels. Only the first photo is measured, and its size goes to the
                // dimension list on behalf of all the photos.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImages.get(0), options);

                Intent intent = new Intent(MainActivity.this, ResizeDimensionList.class);
                // Only a strictly wider photo counts as landscape, so a square one of 1000 x 1000
                // is sent as portrait.
                intent.putExtra("DIMENSION_TYPE", options.outWidth > options.outHeight
                        ? "DIMENSION_TYPE_LANDSCAPE" : "DIMENSION_TYPE_PORTRAIT");
                intent.putExtra("PHOTO_WIDTH", options.outWidth);
                intent.putExtra("PHOTO_HEIGHT", options.outHeight);
                startActivityForResult(intent, REQUEST_DIMENSIONS);
            }
        });

        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, resized_gallery.class));
            }
        });

        findViewById(R.id.my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Mycreation.class));
            }
        });

        // formatButtons and formats are parallel arrays in which index i pairs a button with the
        // FORMAT it sends, so their order must stay in step.
        int[] formatButtons = new int[]{R.id.convert_jpg, R.id.convert_png, R.id.convert_gif, R.id.convert_bmp, R.id.convert_pdf};
        final String[] formats = new String[]{"JPG", "PNG", "GIF", "BMP", "PDF"};
        for (int i = 0; i < formatButtons.length; i++) {
            // Copied into a final local on each pass, so every listener keeps its own format.
            final String format = formats[i];
            findViewById(formatButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, Photo_list_activity.class).putExtra("FORMAT", format));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            // A fresh list, so a new pick replaces the earlier selection rather than adding to it.
            selectedImages = new ArrayList<>();
            // Several photos arrive as ClipData, while a single one may come only through getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    addPath(data.getClipData().getItemAt(i).getUri());
            } else {
                addPath(data.getData());
            }
            showImages(selectedImages, false);
        } else if (requestCode == REQUEST_DIMENSIONS && resultCode == 10 && data != null) {
            // Only result code 10 with data from the dimension list starts a resize; any other
            // result, a cancel included, leaves the selection as it is.
            resizeImages(data.getStringExtra("selectedDimensions"));
        }
    }

    /**
     * Resizes every selected photo to "W x H" or "W x H  (P%)" and shows the result.
     */
    void resizeImages(String selectedDimensions) {
        // For example, "800 x 600  (50%)" splits on " x " into "800" and "600  (50%)". Trimming
        // and keeping the text before the first space gives height 600, and a plain "800 x 600"
        // parses the same way.
        String[] size = selectedDimensions.split(" x ");
        int width = Integer.parseInt(size[0].trim());
        int height = Integer.parseInt(size[1].trim().split(" ")[0]);
        ArrayList<String> resizedImages = new ArrayList<>();
        // The first photo that can't be decoded or written ends the loop with a toast. Copies
        // already written stay on storage, and the list isn't redrawn.
        try {
            for (String path : selectedImages)
                resizedImages.add(ImageResizer.resize(path, width, height).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't resize " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        showImages(selectedImages.size() == 1 ? selectedImages : resizedImages, true);
    }

    void showImages(ArrayList<String> images, boolean resized) {
        // Exactly one image gets the single-image adapter, the only one given the resized flag;
        // zero or several images go to a three-column grid.
        if (images.size() == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new SingleImageAdapter(this, images, resized));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new MultipleImageAdapter(this, images));
        }
    }

    private void addPath(Uri uri) {
        if (uri == null)
            return;
        if ("file".equals(uri.getScheme())) {
            selectedImages.add(uri.getPath());
            return;
        }
        // Other URIs are looked up in MediaStore's DATA column for a file path. A null cursor, or
        // one with no row, adds nothing, so the list can end up shorter than the pick.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                selectedImages.add(cursor.getString(0));
            cursor.close();
        }
    }
}

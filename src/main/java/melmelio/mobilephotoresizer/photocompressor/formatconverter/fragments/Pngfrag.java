/*
 * Gathers the .png files directly inside the edit folder on external storage into a grid, and
 * shows one in a full-screen dialog when it is tapped. onCreateView makes the adapter over
 * IMAGEALLARY, empties that list, fills it via listAllImages, and then sets the adapter and click
 * listener on the grid. The listener maps a grid position straight to an index in IMAGEALLARY to
 * find the path to display.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.convert_format_image_adapter;

import java.io.File;
import java.util.ArrayList;

public class Pngfrag extends Fragment {
    convert_format_image_adapter GalleryAdapter;

    /**
     * Accepted paths in reverse listFiles order; owned by the fragment instance, so the list
     * outlives any single view.
     */
    public ArrayList<String> IMAGEALLARY = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.jpg_fragment, container, false);

        GridView mGrid = rootView.findViewById(R.id.converted_jpg_images);
        GalleryAdapter = new convert_format_image_adapter(getActivity(), IMAGEALLARY);
        // Without this, a second onCreateView on the same fragment would add each path again.
        IMAGEALLARY.clear();
        // The scan covers only this folder's direct children.
        File root = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Glob.Edit_Folder_name + "/");
        listAllImages(root);
        mGrid.setAdapter(GalleryAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryAdapter.getItemId(position);
                final Dialog dialog = new Dialog(Pngfrag.this.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                double height = displaymetrics.heightPixels;
                double width = displaymetrics.widthPixels;
                // Must run before setContentView, because Android does not accept window feature
                // requests after content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.activity_full_screen_view1);
                // Sets the dialog to the display's full width and height in pixels.
                dialog.getWindow().setLayout((int) ((1.0d) * width), (int) ((1.0d) * height));
                dialog.setCanceledOnTouchOutside(true);
                ((ImageView) dialog.findViewById(R.id.iv_image)).setImageURI(Uri.parse(IMAGEALLARY.get(position)));
                dialog.show();
            }
        });
        return rootView;
    }

    private void listAllImages(File root) {
        // Null when the folder is absent or unreadable, leaving the list empty and printing Empty
        // Folder.
        File[] fileList = root.listFiles();
        if (fileList != null) {
            // Counting down shows the files in reverse of listFiles' unspecified order.
            for (int i = fileList.length - 1; i >= 0; i--) {
                String imageName = fileList[i].toString();
                File imgFile = new File(imageName);
                Log.d("" + imgFile.length(), "" + imgFile.length());
                // Files of at most 1024 bytes are skipped, and a missing file counts as 0 bytes. A
                // 512-byte file is dropped, while a 4096-byte one reaches the name test.
                if (imgFile.length() > 1024) {
                    // Case-sensitive substring check on the whole path, so icon.png passes and
                    // ICON.PNG does not.
                    if (imgFile.toString().contains(".png")) {
                        IMAGEALLARY.add(imageName);
                    }
                } else {
                    Log.e("Invalid Image", "Delete Image");
                }
                System.out.println(imageName);
            }
            return;
        }
        System.out.println("Empty Folder");
    }
}

/*
 * Collects .pdf paths into IMAGEALLARY in onCreateView by clearing the list and then running
 * listAllImages, and binds the grid to an adapter over that list. Unlike the image fragments, it
 * has a click listener that opens nothing.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.convert_format_image_adapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the .pdf files at the top level of the edit folder on external storage, shown through
 * convert_format_image_adapter.
 */
public class Pdffrag extends Fragment {
    convert_format_image_adapter GalleryAdapter;

    /**
     * Filled in reverse listFiles order and kept across view recreations while this fragment
     * instance lives.
     */
    public ArrayList<String> IMAGEALLARY = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.jpg_fragment, container, false);

        GridView mGrid = rootView.findViewById(R.id.converted_jpg_images);
        GalleryAdapter = new convert_format_image_adapter(getActivity(), IMAGEALLARY);
        // Emptied before scanning so a recreated view does not list the same files twice.
        IMAGEALLARY.clear();
        File root = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Glob.Edit_Folder_name + "/");
        listAllImages(root);
        mGrid.setAdapter(GalleryAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return rootView;
    }

    private void listAllImages(File root) {
        // A null result means the folder is missing or unreadable, which takes the Empty Folder
        // branch.
        File[] fileList = root.listFiles();
        if (fileList != null) {
            for (int i = fileList.length - 1; i >= 0; i--) {
                String imageName = fileList[i].toString();
                File imgFile = new File(imageName);
                Log.d("" + imgFile.length(), "" + imgFile.length());
                // Only files over 1024 bytes are considered, so a 1024-byte file is skipped and a
                // 1025-byte one is checked by name. The .pdf test is a case-sensitive substring
                // match on the full path.
                if (imgFile.length() > 1024) {
                    if (imgFile.toString().contains(".pdf")) {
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

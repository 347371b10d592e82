/*
 * Feeds a RecyclerView with one cell per image path in the caller's list, showing the picture
 * through Glide plus the file size and pixel dimensions. The list is held rather than copied, so
 * the caller must call a notify method after changing it. Each bind reads the file length and
 * decodes only the image header, so no full bitmap is built just for the labels.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global;

import java.io.File;
import java.util.ArrayList;

public class MultipleImageAdapter extends RecyclerView.Adapter<ImageSampleViewHolder> {

    private Context context;
    ArrayList<Integer> items;
     String targetPath;
    private ArrayList<String> mSelectedImages;

    public MultipleImageAdapter(Context context, ArrayList<String> selectedImages) {
        this.context = context;
        this.mSelectedImages = selectedImages;
    }

    @Override
    public ImageSampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the cell root's layout parameters.
        View cellView = LayoutInflater.from(context).inflate(R.layout.multiple_grid_items, null);
        return new ImageSampleViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(ImageSampleViewHolder viewHolder, int position) {
        String filePath = mSelectedImages.get(position);
        loadImage(filePath, viewHolder.selectedImage);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        File file = new File(filePath);
        // File.length returns 0 for a missing file, so Ad_Global.getFileSize receives 0 in that
        // case.
        String size = Ad_Global.getFileSize(file.length());
        // Now just placing the result on the screen.
        viewHolder.img_size.setText(size);

        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight. Both are -1 when the header cannot be read, so the label becomes "-1x-1".
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        viewHolder.img_pixel.setText(imageWidth+"x"+imageHeight);
    }

    @Override
    public int getItemCount() {
        return mSelectedImages.size();
    }

    private void loadImage(String filePath, ImageView imageView) {
        Glide.with(context)
                .load(filePath)
                .into(imageView);
    }

}

/*
 * Looks up the image view and the two size labels in a multiple_grid_items cell once, so
 * MultipleImageAdapter can fill each cell without repeated findViewById calls.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melmelio.mobilephotoresizer.photocompressor.R;

class ImageSampleViewHolder extends RecyclerView.ViewHolder {

    ImageView selectedImage;
    TextView  img_size,img_pixel;

    public ImageSampleViewHolder(View itemView) {
        super(itemView);

        img_size = itemView.findViewById(R.id.img_size);
        selectedImage = itemView.findViewById(R.id.selectedimage);
        img_pixel = itemView.findViewById(R.id.img_pixel);
    }
}

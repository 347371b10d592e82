package melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers;

import android.content.Context;

/**
 * Kept by My_Gallery_Adapter; the thumbnails themselves are loaded through Glide.
 */
public class ImageLoader {
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}

/*
 * Backs the gallery GridView with one card per gallery_view_model, showing the image through
 * Glide, its file size and its pixel dimensions. It shares list and multi_select with the activity
 * that built it. As a result, remove shrinks the caller's list and deletes the file from storage,
 * and removeSelection empties the caller's selection list. Selection is kept in two places:
 * multi_select decides which cards are highlighted, and mSelectedItemsIds records positions
 * already highlighted.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers.ImageLoader;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.models.gallery_view_model;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global;

import java.io.File;
import java.util.ArrayList;

public class My_Gallery_Adapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater stored by the previous one.
     */
    public static LayoutInflater inflater = null;
    private Activity activity;
    public SparseBooleanArray mSelectedItemsIds;
    /**
     * These view fields are overwritten on each getView call and refer to whichever cell was bound
     * last.
     */
    public ImageView image;
    public CardView card;
    public TextView text;
    public File imageFile;
    public String targetPath;
    public TextView height_width;
    public ArrayList<Integer> multi_select = new ArrayList<>();
    public ImageLoader imageLoader;
    public ArrayList<gallery_view_model> list;

    public My_Gallery_Adapter(Activity a, ArrayList<gallery_view_model> list, ArrayList<Integer> multi_select) {
        this.activity = a;
        this.list = list;
        this.multi_select = multi_select;
        this.mSelectedItemsIds = new SparseBooleanArray();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }


    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        // Returns the position itself, boxed, not the model at that position.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        View vi = view;
        // Reuses the recycled cell when the GridView supplies one; otherwise inflates a new card.
        if (vi == null) {
            vi = inflater.inflate(R.layout.my_gallery_adapter, null);
        }

        text = vi.findViewById(R.id.text);
        image = vi.findViewById(R.id.image);
        card = vi.findViewById(R.id.card_view);
        height_width = vi.findViewById(R.id.height_width);

        String filePath = list.get(position).getFilePath();
        File file = new File(filePath);

        String size = Ad_Global.getFileSize(file.length());
        text.setText(size);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        // Only the header is decoded, which fills outWidth and outHeight without allocating a
        // bitmap.
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        height_width.setText(imageWidth+"x"+imageHeight);

        Glide.with(activity).load(filePath).into(image);

        // For a selected card, toggleSelection records the position and triggers a redraw. On that
        // redraw the flag is already true, so selectView receives false and does nothing, which
        // ends the cycle.
        if (getCheck(position)) {
            card.setBackgroundResource(R.drawable.list_selector);
            toggleSelection(position);
        } else
            card.setBackgroundColor(Color.TRANSPARENT);
        return vi;
    }

    public boolean getCheck(int position) {
        for (int goal : multi_select) {
            if (goal == position) {
                return true;
            }
        }
        return false;
    }

    public void toggleSelection(int position) {
        // The new value is the negation of the stored flag, which is false for positions never
        // stored.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // A false value is ignored, so this method never clears a position.
        if (value) {
            mSelectedItemsIds.put(position, value);
            notifyDataSetChanged();
        }

    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void remove(int position) {
        // Deletes the file first, then the list entry. Later positions shift down by one, so
        // callers removing several entries must go from the highest index down.
        targetPath = list.get(position).getFilePath();
        imageFile = new File(targetPath);
        try {
            if (imageFile.exists())
                imageFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        list.remove(position);

    }

    /**
     * Counts stored keys; selectView stores only true values.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public void removeSelection() {
        // Replacing the sparse array and clearing multi_select resets both selection stores before
        // the redraw.
        mSelectedItemsIds = new SparseBooleanArray();
        multi_select.clear();
        notifyDataSetChanged();
    }
}

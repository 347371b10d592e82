/*
 * Pages a ViewPager through gallery items, one zoomable full-screen image per page.
 * instantiateItem inflates the page layout and loads the item's file path into the TouchImageView
 * with Glide. It then attaches the page to the container and returns that inflated view as the
 * page key. isViewFromObject and destroyItem both cast that key to CardView, so the layout's root
 * must be a CardView.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers.TouchImageView;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.models.gallery_view_model;

import java.util.ArrayList;

public class full_screen_view_image extends PagerAdapter {
    private Activity _activity;
    private LayoutInflater inflater;
    /**
     * Overwritten by every instantiateItem, so it refers to the most recently created page, not
     * necessarily the visible one.
     */
    TouchImageView imgDisplay;
    private ArrayList<gallery_view_model> list;

    // constructor
    public full_screen_view_image(Activity activity, ArrayList<gallery_view_model> newList) {
        this._activity = activity;
        this.list = newList;
    }

    @Override
    public int getCount() {
        // The size is read live from the list held by reference.
        return this.list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.my_fullscreen_image_adapter, container,
                false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);

        try {
            Glide.with(_activity).load(list.get(position).getFilePath()).into(imgDisplay);

        } catch (Exception e) {

            e.printStackTrace();
        }


        // The page must be in the container before its key is returned, or the pager has nothing
        // to show for that position.
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager calls this for pages outside its kept range, and the removed view is not
        // reused.
        container.removeView((CardView) object);

    }

}

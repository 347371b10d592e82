/*
 * Supplies a five-page pager whose pages, in order, are the JPG, PNG, GIF, BMP and PDF fragments,
 * each titled with its matching extension label. getItem and getPageTitle both key on the same
 * positions 0 to 4, so a page's fragment and its tab title stay paired only while both chains are
 * changed together.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments.Bmpfrag;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments.Giffrag;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments.Jpgfrag;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments.Pdffrag;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.fragments.Pngfrag;

public class ViewPagerAdapter extends FragmentPagerAdapter
{

    public ViewPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each call builds a new fragment, and FragmentPagerAdapter keeps fragments it has already
        // created, so this runs only for a position that has no fragment yet.
        if (position==0)
        {
            return new Jpgfrag();
        }

        else if (position==1)
        {
            return new Pngfrag();
        } else if (position==2)
        {
            return new Giffrag();
        } else if (position==3)
        {
            return new Bmpfrag();
        } else if (position==4)
        {
            return new Pdffrag();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of positions that getItem and getPageTitle answer, here 0 to 4.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position==0) {
            return ".JPG";
        } else if (position==1) {
            return ".PNG";
        } else if (position==2) {
            return ".GIF";
        } else if (position==3) {
            return ".BMP";
        } else if (position==4) {
            return ".PDF";
        }

        return null;
    }
}

/*
 * Shows the converted files in a ViewPager whose tabs and pages all come from ViewPagerAdapter.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.ViewPagerAdapter;

/**
 * The converted files, one tab for each format.
 */
public class Mycreation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);
        ViewPager viewPager = findViewById(R.id.mycreation_pager);
        // The adapter builds its page fragments through this activity's support fragment manager.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
    }
}

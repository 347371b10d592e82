/*
 * Shows the longer list of preset sizes built by ResizeDimensionList and passes the tapped row
 * back as the "selectedDimensions" extra with result code 10. ResizeDimensionList starts it with
 * FLAG_ACTIVITY_FORWARD_RESULT, so that result reaches the activity that opened the first list.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmelio.mobilephotoresizer.photocompressor.R;

import java.util.ArrayList;

public class ResizeMethodListExtended extends AppCompatActivity {

    private ListView dimensionListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimensionlist);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The list comes only from the EXTENDED_LIST_OF_DIMENSIONS extra. Its rows carry no
        // heading marker, so the shared adapter draws every row as plain gray text.
        ArrayList<String> extendedDimensionSizes = getIntent().getStringArrayListExtra("EXTENDED_LIST_OF_DIMENSIONS");

        dimensionListView = findViewById(R.id.dimensionListView);
        dimensionListView.setAdapter(new ResizeDimensionList.DimensionRowAdapter(this, extendedDimensionSizes.toArray(new String[extendedDimensionSizes.size()])));
        dimensionListView.setTextFilterEnabled(true);

        dimensionListView.setOnItemClickListener(new ExtendedItemClickListener(this));
    }

    private void returnSelectedDimension(String selectedDimensionSize) {
        Intent data = new Intent();
        data.putExtra("selectedDimensions", selectedDimensionSize);
        setResult(10, data);
        finish();
    }

    /**
     * Holds the activity in owner and sends every tapped row, whatever its text, to
     * returnSelectedDimension.
     */
    class ExtendedItemClickListener implements AdapterView.OnItemClickListener {
        final ResizeMethodListExtended owner;

        ExtendedItemClickListener(ResizeMethodListExtended owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView txt = view.findViewById(R.id.dim_row);
            String selectedDimensionSize = txt.getText().toString();
            owner.returnSelectedDimension(selectedDimensionSize);
        }
    }

}

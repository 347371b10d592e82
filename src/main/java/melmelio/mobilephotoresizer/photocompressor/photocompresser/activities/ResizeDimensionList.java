/*
 * Shows a list of target sizes for a photo and returns the chosen one to the calling activity as a
 * "selectedDimensions" string extra with result code 10. onCreate reads the photo width, height
 * and orientation from the launching intent, builds the row strings with buildDimensionList, and
 * hands them to DimensionRowAdapter, which draws rows carrying the "LIST_SUBHEADER_PREFIX" marker
 * as headings. A tap on a row does one of three things: it returns the row text, opens one of the
 * two custom dialogs, or forwards to ResizeMethodListExtended with a longer list. The dialogs read
 * and save the last custom entries through compress_logic preferences and finish through
 * doIntentFromCustom.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.logic.compress_logic;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.compress1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResizeDimensionList extends AppCompatActivity {

    private ListView dimensionListView;

    /**
     * Preset widths for the main list. The landscape flag picks the array, and each width gets its
     * height from DimensionsCalculator.calculateHeight using the photo's own size.
     */
    int[] landscapeWidths = new int[] {800, 1024, 1280, 1600};
    int[] portraitWidths = new int[] {600, 768, 1024, 1200};

    /**
     * Longer width sets, used only by buildExtendedDimensionList for the list shown in
     * ResizeMethodListExtended.
     */
    int[] landscapeExtendedWidths = new int[] {640, 800, 1024, 1280, 1600, 1920, 2048, 2560, 4096};
    /**
     * Rows are shown in this order without sorting.
     */
    int[] portraitExtendedWidths = new int[] {480, 600, 768, 1024, 1152, 1200, 1280, 1440, 3072};

    /**
     * Fixed width-to-height pairs, filled once in the static block. HashMap keys are unique, so
     * the second put for 1024 replaces the first, and 1024 ends up mapped to 1280, not 768.
     */
    static final Map<Integer, Integer> resolutionPairs;

    static
    {
        resolutionPairs = new HashMap<Integer, Integer>();
        resolutionPairs.put(320, 240);
        resolutionPairs.put(640, 480);
        resolutionPairs.put(800, 600);
        resolutionPairs.put(1024, 768);
        resolutionPairs.put(1280, 1024);
        resolutionPairs.put(1600, 1200);

        resolutionPairs.put(240, 320);
        resolutionPairs.put(480, 640);
        resolutionPairs.put(600, 800);
        resolutionPairs.put(768, 1024);
        resolutionPairs.put(1024, 1280);
        resolutionPairs.put(1200, 1600);
    }

    Context mContext;
    /**
     * Read by both dialogs, and onCreate sets it to false before the list is built. While it is
     * false, the W x H dialog fills in a zero side from the other side.
     */
    private boolean aspectLocked = false;
    /**
     * Text placed in the percentage dialog when there is no saved value from 1 to 300.
     */
    private static String defaultPercentage = "45";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dimensionlist);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;

        // Only this exact extra value selects the landscape widths; a missing or different value
        // falls back to portrait.
        boolean landscape = "DIMENSION_TYPE_LANDSCAPE"
                .equals(getIntent().getStringExtra("DIMENSION_TYPE"));

        // Defaults of 800 x 600 apply when the launcher leaves out these extras. Both are final so
        // the click listener and the dialogs can capture them.
        final int photoWidth = getIntent().getIntExtra("PHOTO_WIDTH", 800);
        final int photoHeight = getIntent().getIntExtra("PHOTO_HEIGHT", 600);

        aspectLocked = false;
        List<String> dimensionSizes = buildDimensionList(photoWidth, photoHeight, landscape);

        dimensionListView = findViewById(R.id.dimensionListView);
        // The list is turned into an array because DimensionRowAdapter looks up its values by
        // position.
        dimensionListView.setAdapter(new DimensionRowAdapter(this, dimensionSizes.toArray(new String[dimensionSizes.size()])));
        dimensionListView.setTextFilterEnabled(true);

        dimensionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is made from the shown text, so heading rows arrive here without the
                // marker prefix that the adapter stripped.
                TextView txt = view.findViewById(R.id.dim_row);
                String selectedDimensionSize = txt.getText().toString();

                // Heading rows are filtered out by comparing their text with the heading strings,
                // so a tap on a heading does nothing.
                if (!selectedDimensionSize.equals(getString(R.string.custom_resize_method_percentage)) &&
                        !selectedDimensionSize.contains(getString(R.string.dimension_left_header_wxh)) &&
                        !selectedDimensionSize.contains(getString(R.string.more_dimensions_left_label))) {
                    // The custom percentage label starts with the custom size text, so both custom
                    // rows pass this check, and isPercentageItem tells them apart.
                    if (isCustomSizeItem(selectedDimensionSize)) {
                        if (isPercentageItem(selectedDimensionSize)) {
                            CustomPersntageDialog(photoWidth, photoHeight, ResizeDimensionList.this);

                        } else {
                            CustomWxHdialog(photoWidth, photoHeight, ResizeDimensionList.this);
                        }
                    } else if (isEqualShowMore(selectedDimensionSize)) {
                        // FLAG_ACTIVITY_FORWARD_RESULT sends the extended list's result to
                        // whatever started this activity, which is why this one finishes right
                        // after starting it.
                        Intent intent = new Intent(ResizeDimensionList.this, ResizeMethodListExtended.class);
                        ArrayList<String> extendedDimensionSizes = buildExtendedDimensionList(photoWidth, photoHeight, landscape);

                        intent.putStringArrayListExtra("EXTENDED_LIST_OF_DIMENSIONS", extendedDimensionSizes);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    } else {
                        // Preset rows are returned as their visible text, so a percentage row
                        // keeps its "(25%)" suffix in the result.
                        doIntent(selectedDimensionSize);
                    }
                }
            }
        });
    }

    /**
     * Hands the row text back unchanged under "selectedDimensions" with result code 10, then
     * closes the list.
     */
    private void doIntent(String selectedDimensionSize) {
        //return data indicates the user wants to resize to these dimensions
        Intent data = new Intent();
        data.putExtra("selectedDimensions", selectedDimensionSize);
        setResult(10, data);
        finish();
    }

    /**
     * Finishes the same way as doIntent, returning the size string the dialog built under the same
     * key and result code.
     */
    private void doIntentFromCustom(String dimensionSize, boolean percentage, String customResizeSelection) {
        //return data indicates the user wants to resize to these dimensions
        Intent data = new Intent();
        data.putExtra("selectedDimensions", dimensionSize);
        setResult(10, data);
        finish();
    }

    /**
     * True for both the W x H custom row and the custom percentage row, since the percentage label
     * contains this text.
     */
    private boolean isCustomSizeItem(String selectedDimensionSize) {
        return selectedDimensionSize.contains(getString(R.string.dimensionList_CustomSize));
    }

    private boolean isEqualShowMore(String selectedDimensionSize) {
        return selectedDimensionSize.equals(getShowMoreLabel());
    }

    private String getShowMoreLabel() {
        return getString(R.string.more_dimensions_show);
    }

    private boolean isPercentageItem(String selectedDimensionSize) {
        return selectedDimensionSize.contains(getCustomPercentageLabel());
    }

    /**
     * Builds the main rows in display order. The order is: a percentage heading, four fixed
     * percentage rows, the custom percentage row, a W x H heading, one row per preset width, the
     * custom size row, and finally a heading and the show-more row. Heading entries carry the
     * marker prefix that DimensionRowAdapter turns into bold text.
     */
    public List<String> buildDimensionList(int currentWidth, int currentHeight, boolean landscape) {
        List<String> dimensionSizes = new ArrayList<String>();

        dimensionSizes.add("LIST_SUBHEADER_PREFIX" + getString(R.string.custom_resize_method_percentage));
        int width;
        int height;

        // Integer math truncates: a photo 1001 px wide gives 1001*25/100 = 250, and one 800 px
        // wide gives 200.
        width =  (currentWidth * 25) / 100;
        height = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, width);
        // %% prints a literal percent sign, so a row reads like "200 x H  (25%)", with two spaces
        // before the bracket.
        dimensionSizes.add(String.format("%s x %s  (25%%)",width, height));

        width =  (currentWidth * 40) / 100;
        height = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, width);
        dimensionSizes.add(String.format("%s x %s  (40%%)",width, height));

        width =  (currentWidth * 50) / 100;
        height = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, width);
        dimensionSizes.add(String.format("%s x %s  (50%%)",width, height));

        width =  (currentWidth * 75) / 100;
        height = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, width);
        dimensionSizes.add(String.format("%s x %s  (75%%)",width, height));
        dimensionSizes.add(getCustomPercentageLabel());

        //add landscape or portrait sizes
        int[] sizes = null;
        if (landscape) {
            sizes = landscapeWidths;
        } else {
            sizes = portraitWidths;
        }

        // The marker is glued directly onto the heading text. The adapter removes it for display,
        // and the click filter then matches the bare heading.
        dimensionSizes.add("LIST_SUBHEADER_PREFIX" + getString(R.string.dimension_left_header_wxh));
        for (int customWidth : sizes) {
            int customHeight = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, customWidth);
            String dimensionSize = String.format("%s x %s", customWidth, customHeight);
            dimensionSizes.add(dimensionSize);
        }

        dimensionSizes.add(getString(R.string.dimensionList_CustomSize));
        dimensionSizes.add("LIST_SUBHEADER_PREFIX" + getString(R.string.more_dimensions_left_label));
        dimensionSizes.add(getShowMoreLabel());

        return dimensionSizes;
    }

    /**
     * Uses the same row format as the preset part of buildDimensionList but has no headings or
     * custom rows. It returns an ArrayList so the result can go into the intent through
     * putStringArrayListExtra.
     */
    private ArrayList<String> buildExtendedDimensionList(int currentWidth, int currentHeight, boolean landscape) {
        ArrayList<String> dimensionSizes = new ArrayList<String>();

        int[] sizes = null;

        if (landscape) {
            sizes = landscapeExtendedWidths;
        } else {
            sizes = portraitExtendedWidths;
        }

        for (int customWidth : sizes) {
            int customHeight = DimensionsCalculator.calculateHeight(currentWidth, currentHeight, customWidth);
            String dimensionSize = String.format("%s x %s", customWidth, customHeight);
            dimensionSizes.add(dimensionSize);
        }
        return dimensionSizes;
    }

    /**
     * Made of the custom size text, a space, and the percentage text. isPercentageItem and
     * isCustomSizeItem depend on this exact makeup.
     */
    private String getCustomPercentageLabel() {
        return getString(R.string.dimensionList_CustomSize) + " " + getString(R.string.custom_resize_method_percentage);
    }

    /**
     * Renders each string as a row of R.layout.dimension_row. ResizeMethodListExtended uses it
     * too.
     */
    public static class DimensionRowAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public DimensionRowAdapter(Context context, String[] values) {
            // -1 is passed as the resource id because getView inflates its own layout rather than
            // relying on ArrayAdapter's default row.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dimension_row, parent, false);
            TextView textView = rowView.findViewById(R.id.dim_row);
            String textPart = values[position];

            // Marker-prefixed entries become headings: the prefix is removed, the text is bold,
            // 12sp and left aligned, and the row divider is hidden. Every other entry is plain
            // gray text.
            if (textPart.startsWith("LIST_SUBHEADER_PREFIX")) {
                String heading = textPart.replace("LIST_SUBHEADER_PREFIX", "");
                textView.setTypeface(null, Typeface.BOLD);//bold it
                textView.setPadding(20, 0, 0, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText(heading);
                textView.setGravity(Gravity.LEFT);
                rowView.findViewById(R.id.dim_divider).setVisibility(View.GONE);//hide the dimmed horizontal divider
            } else {
                textView.setText(textPart);
                textView.setTextColor(Color.GRAY);
            }

            return rowView;
        }
    }

    /**
     * Shows the W x H dialog, prefilled from the last saved custom width and height. On OK it
     * validates, saves and returns the size. If building the dialog throws, the exception is
     * printed and the list stays open.
     */
    protected void CustomWxHdialog(final int currentWidth, final int currentHeight, final Context context) {

        try
        {
            // A stored value outside 1 to 20000 leaves its field blank.
            long lastCustomWidth = compress_logic.getLongPreference(context, "DIM_LAST_CUSTOM_WIDTH", 0); // 0 default value
            long lastCustomHeight = compress_logic.getLongPreference(context, "DIM_LAST_CUSTOM_HEIGHT", 0); // 0 default value

            //pop up a custom dialog for custom width and height values
            final Dialog dialog = new Dialog(mContext);

            dialog.setContentView(R.layout.custom_dimension_dialog);
            dialog.setTitle(R.string.app_name);
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);
            dialog.show();

            TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
            TextView okButton = dialog.findViewById(R.id.btn_ok);

            final EditText widthInput = dialog.findViewById(R.id.dimensionWidth);
            final EditText heightInput = dialog.findViewById(R.id.dimensionHeight);

            if (lastCustomWidth != 0 && lastCustomWidth <= 20000) {
                if (lastCustomWidth > 0) {
                    widthInput.setText(  "" + lastCustomWidth);
                }
            } else {
                widthInput.setText("");
            }

            if (lastCustomHeight != 0 && lastCustomHeight <= 20000) {
                if (lastCustomHeight > 0) {
                    heightInput.setText("" + lastCustomHeight);
                }
            } else {
                heightInput.setText("");
            }

            // When both fields are blank the dialog starts at width 640 with an empty height, so
            // pressing OK without edits derives the height.
            if ("".equals(widthInput.getText().toString()) && "".equals(heightInput.getText().toString())) {
                widthInput.setText("640");
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String width = widthInput.getText().toString();
                    String height = heightInput.getText().toString();

                    // Blank or unparsable text becomes 0 through parseIntOrDefault, so an empty
                    // field means that side is to be derived.
                    int newWidth = parseIntOrDefault(width,0);
                    int newHeight = parseIntOrDefault(height,0);

                    // If both sides are zero nothing can be derived, so an alert is shown and the
                    // dialog stays open.
                    if (newWidth == 0 && newHeight == 0) {
                        compress1.showAlert(context, context.getString(R.string.alert_widthOrHeightCannotBeZero_title),
                                context.getString(R.string.alert_widthOrHeightCannotBeZero));
                        return;
                    }

                    // Typed values over 5000 are rejected before anything is saved.
                    if (newHeight > 5000 || newWidth > 5000) {
                        compress1.showAlert(context, context.getString(R.string.alert_widthOrHeightCannotBeZero_title),
                                context.getString(R.string.alert_widthOrHeightCannotGreater));
                        return;
                    }

                    String selectedSize = newWidth + " x " + newHeight;

                    // The typed values are saved before derivation, so a side left at zero is
                    // stored as 0 and shows up blank the next time.
                    compress_logic.savePreference(context, "DIM_LAST_CUSTOM_WIDTH", newWidth);
                    compress_logic.savePreference(context, "DIM_LAST_CUSTOM_HEIGHT", newHeight);


                    // While the lock is off, a zero side is computed by
                    // DimensionsCalculator.calculateMissingDimension from the photo's size and the
                    // other typed side.
                    if (!aspectLocked) {
                        if (newWidth == 0) {
                            newWidth = DimensionsCalculator.calculateMissingDimension(currentWidth, currentHeight, 0, newHeight);
                        }
                        if (newHeight == 0) {
                            newHeight = DimensionsCalculator.calculateMissingDimension(currentWidth, currentHeight, newWidth, 0);
                        }
                    }

                    // A derived side is held to the same limit.
                    if (newHeight > 5000 || newWidth > 5000) {
                        compress1.showAlert(context, context.getString(R.string.alert_widthOrHeightCannotBeZero_title),
                                context.getString(R.string.alert_widthOrHeightCannotGreater));
                        return;
                    }

                    // The dialog is dismissed only after every check passes, so an alert leaves
                    // the typed values in place to correct.
                    dialog.dismiss();

                    doIntentFromCustom(newWidth + " x " + newHeight, true, selectedSize);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the percentage dialog, prefilled from the saved percentage or from defaultPercentage.
     * On OK it turns a percentage from 1 to 300 into a "W x H  (P%)" string. Setup exceptions are
     * printed and the list stays open.
     */
    void CustomPersntageDialog(int currentWidth, int currentHeight, final Context context) {

        try
        {
            long lastCustomPercentage = compress_logic.getLongPreference(context, "DIM_LAST_CUSTOM_PERCENTAGE", 0); // 0 default value
            final Dialog dialog = new Dialog(ResizeDimensionList.this);

            dialog.setContentView(R.layout.custom_percent_dialog);
            dialog.setTitle(R.string.app_name);
            dialog.setCancelable(false);

            TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
            TextView okButton = dialog.findViewById(R.id.btn_ok);

            final EditText percentageInput = dialog.findViewById(R.id.customPercentageDialogInput);

            // A saved percentage is reused only inside 1 to 300, the same range the OK handler
            // accepts.
            if (lastCustomPercentage > 0 && lastCustomPercentage <= 300) {
                percentageInput.setText( "" + lastCustomPercentage);
            } else {
                percentageInput.setText("");
            }

            if ("".equals(percentageInput.getText().toString())) {
                percentageInput.setText(defaultPercentage);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the value is checked. An out-of-range entry then
                    // shows compress1's invalid-percentage alert and returns nothing.
                    dialog.dismiss();

                    String percentageValue = percentageInput.getText().toString();
                    int customPercentage = parseIntOrDefault(percentageValue, 0);

                    // Example: an 800 px wide photo at 45% gives width 800*45/100 = 360, and its
                    // height comes from calculateHeight for 360.
                    if (customPercentage > 0 && customPercentage <= 300) {
                        String selectedSize = "" + customPercentage;
                        compress_logic.savePreference(context, "DIM_LAST_CUSTOM_PERCENTAGE", customPercentage);
                        int customHeight;
                        int customWidth;

                        if (aspectLocked) {
                            customHeight = DimensionsCalculator.calculateHeight(currentWidth, currentHeight,
                                    (currentWidth * customPercentage) / 100);
                            customWidth = (currentWidth * customPercentage) / 100;
                            doIntentFromCustom(String.format("%s x %s  (%s%%)", customWidth,
                                    customHeight, customPercentage), false, selectedSize);
                        } else {
                            customHeight = DimensionsCalculator.calculateHeight(currentWidth, currentHeight,
                                    (currentWidth * customPercentage) / 100);
                            customWidth = (currentWidth * customPercentage) / 100;
                            doIntentFromCustom(String.format("%s x %s  (%s%%)", customWidth,
                                    customHeight, customPercentage), false, selectedSize);
                        }
                    } else {
                        compress1.showInvalidPercentageAlert(context);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown only after the prefill and both listeners are in place.
            dialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses through Double, so "12.7" gives 12. A negative result becomes 0. Text that throws,
     * such as "abc", an empty string or null, leaves defaultValue. Very large values are clamped
     * to Integer.MAX_VALUE by Double.intValue.
     */
    public static int parseIntOrDefault(String strValue, int defaultValue) {
        int retVal = defaultValue;

        try {
            retVal = Double.valueOf(strValue).intValue();

            if (retVal < 0) {
                retVal = 0;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

}

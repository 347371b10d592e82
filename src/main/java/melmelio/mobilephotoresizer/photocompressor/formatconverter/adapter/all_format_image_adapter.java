/*
 * Fills a grid of selectable thumbnails from a list of models, where each model's getFormat value
 * serves as the file path and its name decides whether the file is treated as a PDF. Each cell's
 * check box is tied to the hosting GridView's checked state, and toggling it adds or removes that
 * path in the shared Glob.photouri list, which the converter screen copies as the chosen files.
 * The context passed in must be an Activity, because both the constructor's cast and the inflater
 * in getView rely on it.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.InertCheckBox;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.model.all_format_image_model;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class all_format_image_adapter extends BaseAdapter
{
    private Context context;
    private Activity activity=null;
    private LayoutInflater layoutInflater;
    private List<all_format_image_model> models;
    /**
     * Holds the check box of the most recently built cell only, since each getView call overwrites
     * it.
     */
    InertCheckBox check_or_not;

    public all_format_image_adapter(Context context, List<all_format_image_model> models) {
        this.context = context;
        // Throws ClassCastException at construction if the context is not an Activity.
        this.activity = (Activity) context;
        this.models = models;
    }



    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View view=activity.getLayoutInflater().inflate(R.layout.allimage_layout,parent,false);
        check_or_not = view.findViewById(R.id.multiitemCheckBox);
        final ImageView imv_photos = view.findViewById(R.id.imv_ItemCovertPhoto);

        // PDF files get a rendered first page as their thumbnail
        if (models.get(position).getName().endsWith("pdf"))
        {
            // The first page is rendered on the calling thread before Glide receives the bitmap,
            // and if rendering ends in an IOException the value passed to load is null.
            Glide.with(context).load(renderPdfPage(new File(models.get(position).getFormat()))).into(imv_photos);
        }
        else
        {
            Glide.with(context).load(models.get(position).getFormat()).into(imv_photos);
        }


        // The parent must be a GridView. The box state is mirrored into the grid so that
        // isItemChecked matches it, and a rebuilt cell's box starts from the grid's state.
        final  GridView listView = (GridView)parent;
        check_or_not.setChecked(listView.isItemChecked(position));

        check_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The grid's state is written first and then read back, so whether the path is
                // added or removed follows the grid's record for this position.
                listView.setItemChecked(position,buttonView.isChecked());

                if(listView.isItemChecked(position))
                {
                    Glob.photouri.add(models.get(position).getFormat());
                }else
                    {
                        Glob.photouri.remove(models.get(position).getFormat());
                    }
            }
        });


        return view;
    }

    /**
     * Draws page 0 at its size in PDF points, one pixel per point, into an RGB_565 bitmap, which
     * has no alpha channel. A 612 by 792 point page gives a 612 by 792 pixel bitmap. Returns null
     * when an IOException ends the reading before the bitmap is made.
     */
    private Bitmap renderPdfPage(File pdfFile)
    {
        Bitmap bitmap = null;

        // The descriptor is closed however the reading ends.
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY))
        {
            PdfDocument pdfDocument;



            final PdfiumCore pdfiumCore = new PdfiumCore(context);
            pdfDocument = pdfiumCore.newDocument(fileDescriptor);
            // Page 0 is opened before its size is read and before it is drawn.
            pdfiumCore.openPage(pdfDocument, 0);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);


            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);

            // Frees the native document, and the bitmap stays usable because the page has already
            // been drawn into it.
            pdfiumCore.closeDocument(pdfDocument);
        } catch (IOException e)
        {

            e.printStackTrace();

        }

        return bitmap;


    }
}

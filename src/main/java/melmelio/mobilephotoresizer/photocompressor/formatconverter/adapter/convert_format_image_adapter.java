/*
 * Shows a read-only grid of thumbnails for a list of file paths, drawing a PDF's first page as a
 * bitmap and handing any other path straight to Glide. Cells have no check box and share no state
 * with other classes. The context must be an Activity, both for the cast in the constructor and
 * for inflating cells.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import melmelio.mobilephotoresizer.photocompressor.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class convert_format_image_adapter extends BaseAdapter
{
    private Context context;
    private Activity activity=null;
    private List<String> paths;

    /**
     * The caller's list object itself is held, not a copy.
     */
    public convert_format_image_adapter(Context context, List<String> paths) {
        this.context = context;
        this.activity = (Activity) context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View view=activity.getLayoutInflater().inflate(R.layout.allimage_layout1,parent,false);
        final ImageView imv_photos = view.findViewById(R.id.imv_ItemCovertPhoto);

        // PDF files get a rendered first page as their thumbnail
        if (paths.get(position).endsWith("pdf"))
        {
            Glide.with(context).load(renderPdfPage(new File(paths.get(position)))).into(imv_photos);
        }
        else
        {
            Glide.with(context).load(paths.get(position)).into(imv_photos);
        }


        return view;
    }

    /**
     * Renders page 0 at one pixel per PDF point into an RGB_565 bitmap, so a 595 by 842 point page
     * becomes a 595 by 842 pixel bitmap. If an IOException ends the reading before the bitmap is
     * made, the result is null.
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
            pdfiumCore.openPage(pdfDocument, 0);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);


            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);

            pdfiumCore.closeDocument(pdfDocument);
        } catch (IOException e)
        {

            e.printStackTrace();

        }

        return bitmap;


    }
}

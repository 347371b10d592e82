/*
 * Converts a chosen set of files into images: it copies the paths in Glob.photouri into newarr,
 * shows them in a grid, and when the convert button is tapped asks for JPEG or PNG. The chosen
 * AsyncTask renders the first page of each file with Pdfium into a bitmap and writes it under
 * Glob.Edit_Folder_name on external storage, then opens Mycreation if no file failed. Alongside
 * this, each resume loads a Facebook interstitial and schedules a check three seconds later that
 * shows it when Photo_list_activity.photofb2 is set and the ad has loaded.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.converteractivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Mycreation;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Photo_list_activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.convert_format_image_adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pdf_Multi_Photo_Convert_Activity extends AppCompatActivity {

    /**
     * Filled once in onCreate; both conversion tasks read it from their background thread, and
     * onBackPressed clears it.
     */
    ArrayList<String> newarr;
    convert_format_image_adapter allFormatImageAdapter;
    GridView convert_all_image;
    ImageView photos_convert;
    /**
     * Created with the activity on the main thread, so the runnable and the ad display it triggers
     * run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The flag is read each time the runnable fires, so clearing it after a dismissal
            // stops further displays.
            if(Photo_list_activity.photofb2){
                showFBInterstitial();}
        }
    };

    /**
     * Returns null when opening or reading the file throws IOException. The bitmap is sized to the
     * first page in points, one pixel per point; an A4 page of 595 by 842 points gives a 595x842
     * bitmap, and at 2 bytes per RGB_565 pixel that is 1,001,980 bytes.
     */
    private Bitmap renderFirstPageToBitmap(File srcFile) {
        PdfiumCore pdfiumCore;
        Bitmap bitmap = null;
        // The descriptor is closed however the reading ends.
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(srcFile, ParcelFileDescriptor.MODE_READ_ONLY)) {
            pdfiumCore = new PdfiumCore(this);
            PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);

            // The page must be opened before its size can be read or it can be rendered.
            pdfiumCore.openPage(pdfDocument, 0);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Page index 0 is drawn from origin 0,0 at the full width and height, so the page
            // fills the whole bitmap.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);

            // Frees the native document before try-with-resources closes the descriptor it reads
            // from.
            pdfiumCore.closeDocument(pdfDocument);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi__photo__convert_);

        convert_all_image = findViewById(R.id.convert_all_image);

        // A new list is built on each create, adding the entries of Glob.photouri in order; the
        // adapter and both tasks use this list.
        newarr = new ArrayList<>();
        for (int i = 0; i < Glob.photouri.size(); i++) {
            newarr.add(Glob.photouri.get(i));
        }
        allFormatImageAdapter = new convert_format_image_adapter(pdf_Multi_Photo_Convert_Activity.this, newarr);
        convert_all_image.setAdapter(allFormatImageAdapter);

        photos_convert = findViewById(R.id.photos_convert);
        photos_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it closes only through one of its format
                // buttons.
                final Dialog dialog = new Dialog(pdf_Multi_Photo_Convert_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pdf_convert_image_format_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                View jpg_format_btn = dialog.findViewById(R.id.jpg_format_btn);
                jpg_format_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Dismissing first keeps the dialog from staying above the progress dialog
                        // that the task shows.
                        new AsyncTaskRunner().execute();
                    }
                });

                View png_format_btn = dialog.findViewById(R.id.png_format_btn);
                png_format_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new AsyncTaskRunner1().execute();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        newarr.clear();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. A null bitmap throws inside the try; it is logged,
     * the empty file deleted and false returned.
     */
    public boolean saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");

        File root = Environment.getExternalStorageDirectory();
        String newAlbumName = root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";

        File myDir = new File(newAlbumName);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and the catch returns false.
        myDir.mkdirs();
        String dateTimeFormat = "yyyyMMdd_HHmmssSSS";
        String fileNameFormat = ".jpg";
        // The pattern yields an 18-character name: 8 date digits, an underscore and 9 time digits
        // down to milliseconds.
        String timeStamp = new SimpleDateFormat(dateTimeFormat).format(new Date());
        String fname = timeStamp + fileNameFormat;

        File file = new File(myDir, fname);
        file.renameTo(file);
        String uri = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", uri);
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Asks the media scanner to index the new file; it is sent only after the bitmap has
            // been written.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }

    }

    /**
     * Same steps as saveImage but writes PNG; PNG is lossless, so the quality value of 100 has no
     * effect.
     */
    public boolean saveImage1(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");

        File root = Environment.getExternalStorageDirectory();
        String newAlbumName = root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";

        File myDir = new File(newAlbumName);
        myDir.mkdirs();
        String dateTimeFormat = "yyyyMMdd_HHmmssSSS";
        String fileNameFormat = ".png";
        String timeStamp = new SimpleDateFormat(dateTimeFormat).format(new Date());
        String fname = timeStamp + fileNameFormat;

        File file = new File(myDir, fname);
        file.renameTo(file);
        String uri = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;

        Log.d("cache uri=", uri);
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }

    }

    /**
     * Converts every path in newarr to JPEG through saveImage; returns null on full success, else
     * a message.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... strings) {
            int failed = 0;
            for (int i = 0; i < newarr.size(); i++) {
                Bitmap bitmap = renderFirstPageToBitmap(new File(newarr.get(i)));
                // A file that could not be rendered gives a null bitmap, which saveImage reports
                // as false, so it is counted as failed rather than stopping the loop.
                if (!saveImage(bitmap))
                    failed++;
            }

            // With 5 files of which 2 fail, the result is "2 of the files could not be converted";
            // an empty list gives null, so it goes straight to Mycreation.
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPreExecute() {
            // Shown on the UI thread before the background work begins; onPostExecute dismisses it
            // on either outcome.
            progressDialog = ProgressDialog.show(pdf_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }

        /**
         * Runs on the UI thread after every file is processed, including failed ones. If every file
         * was written it replaces this screen with Mycreation; otherwise it tells the failure.
         */
        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(pdf_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(pdf_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }
    }

    /**
     * PNG counterpart of AsyncTaskRunner, writing each page through saveImage1; its result and
     * post-execute handling match.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... strings) {
            int failed = 0;
            for (int i = 0; i < newarr.size(); i++) {
                Bitmap bitmap = renderFirstPageToBitmap(new File(newarr.get(i)));
                if (!saveImage1(bitmap))
                    failed++;
            }

            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(pdf_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is dismissed before either the toast or the screen change, so it never
            // stays open after the task.
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(pdf_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(pdf_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }
    }

    /**
     * Holds the current ad; replaced on each resume and destroyed in onDestroy.
     */
    private InterstitialAd interstitialAdFB;

    private void loadFBInterstitialAd() {
        // A new ad object is built on every resume, replacing the previous one, which is destroyed.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // The placement id comes from the fb_interstitial2 string resource.
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clearing the shared flag keeps later runnable runs, here or in other screens
                // that read it, from showing the ad again.
                Photo_list_activity.photofb2 = false;
                // Requests a fresh ad so one is ready if the flag is set again.
                interstitialAdFB.loadAd();
                // Drops any pending display check queued by onResume.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("fberror1", "onError: "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // If the ad has not loaded yet, nothing happens and the check is not posted again until
        // the next resume.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFBInterstitialAd();

        // Each resume queues another delayed run. onPause removes it.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the check again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        // Releases the ad before the activity is torn down.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        super.onDestroy();
    }
}

/*
 * Converts every image path from the shared Glob.photouri list into one format the user picks,
 * showing the paths in a grid first. A tap on the convert button opens a dialog whose four buttons
 * each start their own AsyncTask. The PNG, GIF and BMP tasks decode each path and write one
 * timestamped file per image into Glob.Edit_Folder_name on external storage, while the PDF task
 * puts all images into a single file. Each task returns null on full success, which opens
 * Mycreation and finishes, or a message that is shown as a toast. Apart from this, every resume
 * loads a new interstitial ad and schedules a check three seconds later that shows it when the
 * static flag Photo_list_activity.photofb2 is set.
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Mycreation;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Activity.Photo_list_activity;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.BitmapEncoder;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass.Glob;
import melmelio.mobilephotoresizer.photocompressor.formatconverter.adapter.convert_format_image_adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the images listed in Glob.photouri in a grid and converts all of them to one chosen
 * format. A conversion that wrote every file then opens Mycreation and finishes this screen; one
 * that failed says so and stays here.
 */
public class jpg_Multi_Photo_Convert_Activity extends AppCompatActivity {
    /**
     * Shows newarr through allFormatImageAdapter; it does not take part in the conversion itself.
     */
    GridView convert_all_image;
    /**
     * Working list of image paths copied from Glob.photouri in onCreate; the grid adapter, all
     * four tasks and createPdf read it, and onBackPressed empties it.
     */
    ArrayList<String> newarr;
    convert_format_image_adapter allFormatImageAdapter;
    ImageView photos_convert;

    /**
     * Replaced with a new instance on every onResume and destroyed in onDestroy, so at most one
     * instance is held at a time.
     */
    private InterstitialAd interstitialAdFB;

    /**
     * Runs on the main thread; onResume posts runnable 3000 ms ahead, and onPause and ad dismissal
     * remove it before it can run.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {

            // The flag is static on Photo_list_activity and is cleared when an ad is dismissed, so
            // each further run after a dismissal does nothing until other code sets it again.
            if (Photo_list_activity.photofb2) {
                showFBInterstitial();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi__photo__convert_);

        convert_all_image = findViewById(R.id.convert_all_image);

        // An element-by-element copy into a new list, so the clear in onBackPressed leaves
        // Glob.photouri itself untouched.
        newarr = new ArrayList<>();
        for (int i = 0; i < Glob.photouri.size(); i++) {
            newarr.add(Glob.photouri.get(i));
        }

        allFormatImageAdapter = new convert_format_image_adapter(jpg_Multi_Photo_Convert_Activity.this, newarr);
        convert_all_image.setAdapter(allFormatImageAdapter);

        photos_convert = findViewById(R.id.photos_convert);
        photos_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(jpg_Multi_Photo_Convert_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.jpg_convert_image_format_dialog);
                // Back presses and outside taps do not close the dialog; each format handler below
                // dismisses it before starting its task.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Button-to-task mapping: PNG runs AsyncTaskRunner (saveImage), GIF runs
                // AsyncTaskRunner1 (saveImage1), BMP runs AsyncTaskRunner3 (saveImage2) and PDF
                // runs AsyncTaskRunner2 (createPdf).
                dialog.findViewById(R.id.png_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AsyncTaskRunner().execute();
                    }
                });
                dialog.findViewById(R.id.gif_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AsyncTaskRunner1().execute();
                    }
                });
                dialog.findViewById(R.id.bmp_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AsyncTaskRunner3().execute();
                    }
                });
                // Unlike the other three buttons, this one yields one PDF holding every image
                // instead of one file per image.
                dialog.findViewById(R.id.pdf_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AsyncTaskRunner2().execute();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing happens after super.onBackPressed and changes only this activity's own copy of
        // the paths.
        newarr.clear();
    }

    /**
     * Writes one bitmap as a PNG into Glob.Edit_Folder_name under external storage and returns
     * whether it succeeded; the per-image tasks count each false as one failed file.
     */
    public boolean saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path_Directory = Environment.getExternalStorageDirectory();
        String path = path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File dir = new File(path);
        // Creates the folder and any missing parents on first use; if it already exists nothing
        // changes.
        dir.mkdirs();
        // The name is built from the date, the time and the milliseconds, so two saves in the same
        // millisecond get the same name and the second write replaces the first file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fname = timeStamp + ".png";
        File file = new File(dir, fname);
        file.renameTo(file);
        // f is used only for the log line below; the file itself is reached through the File
        // object.
        String f = "file://" + path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", f);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The scan request is only sent after the stream is closed. If an exception occurs, no
            // broadcast is sent, the partial file is deleted and false tells the caller.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    /**
     * Same steps as saveImage, except that the bytes come from BitmapEncoder.writeGif and the name
     * ends in .gif; failure also deletes the file and returns false.
     */
    public boolean saveImage1(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path_Directory = Environment.getExternalStorageDirectory();
        String path = path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File dir = new File(path);
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fname = timeStamp + ".gif";
        File file = new File(dir, fname);
        file.renameTo(file);
        String f = "file://" + path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", f);
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapEncoder.writeGif(finalBitmap, out);
            out.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    /**
     * Same steps as saveImage, with BitmapEncoder.writeBmp producing the bytes and a .bmp name.
     */
    public boolean saveImage2(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path_Directory = Environment.getExternalStorageDirectory();
        String path = path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File dir = new File(path);
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fname = timeStamp + ".bmp";
        File file = new File(dir, fname);
        file.renameTo(file);
        String f = "file://" + path_Directory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", f);
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapEncoder.writeBmp(finalBitmap, out);
            out.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    /**
     * Builds one PDF from all paths in newarr, one image per page, each page exactly the size of
     * its image. newarr must hold at least one path, since the first entry sets the initial
     * document size before the loop. IOException and DocumentException reach AsyncTaskRunner2,
     * which turns them into a message.
     */
    public void createPdf(String outputfile) throws IOException, DocumentException {
        Image img = Image.getInstance(newarr.get(0));
        Document document = new Document(img);
        FileOutputStream out = new FileOutputStream(outputfile);
        PdfWriter.getInstance(document, out);
        document.open();

        try {
            for (String imgPath : newarr) {
                Image image = Image.getInstance(imgPath);
                // A new page size takes effect at the next newPage, so it has to be set before the
                // page break for this image.
                document.setPageSize(image);
                document.newPage();
                // Position 0,0 is the bottom-left corner; with the page sized to the image, the
                // image covers the whole page with no margin.
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
        } catch (Exception e) {
            // An image that fails leaves no partial PDF behind.
            out.close();
            new File(outputfile).delete();
            throw e;
        }

        // Closing the document finishes writing the PDF; on the error path above it is never
        // reached, because the file is deleted instead.
        document.close();
    }

    /**
     * PNG conversion: each path is decoded and passed to saveImage while a progress dialog is
     * shown.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, String, String> {
        private ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(jpg_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Wait...");
        }

        @Override
        public String doInBackground(Void... params) {
            // Counts files not written, whether decoding threw IOException or saveImage returned
            // false.
            int failed = 0;
            for (int i = 0; i < newarr.size(); i++) {
                Bitmap bitmap_add = null;
                try {
                    // The plain path is wrapped in a content URI under the app's provider
                    // authority and then decoded through the content resolver into a full bitmap.
                    bitmap_add = MediaStore.Images.Media.getBitmap(getContentResolver(), FileProvider.getUriForFile(jpg_Multi_Photo_Convert_Activity.this, "melmelio.mobilephotoresizer.photocompressor.provider", new File(newarr.get(i))));
                    if (!saveImage(bitmap_add))
                        failed++;
                } catch (IOException e) {
                    // A failure on one image is logged and counted, and the loop goes on with the
                    // next one.
                    e.printStackTrace();
                    failed++;
                }
            }
            // null means every file was written. For example, five images with two failures return
            // "2 of the files could not be converted".
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String param) {
            // Dismissed before branching, so the progress dialog closes on both the failure and
            // the success path.
            progressDialog.dismiss();
            if (param != null) {
                Toast.makeText(jpg_Multi_Photo_Convert_Activity.this, param, Toast.LENGTH_LONG).show();
                return;
            }
            // finish removes this screen, so going back from Mycreation does not return to the
            // converted list.
            startActivity(new Intent(jpg_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }

    /**
     * GIF conversion; same loop and outcome as AsyncTaskRunner, using saveImage1.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, String, String> {
        private ProgressDialog progressDialog1;

        @Override
        public void onPreExecute() {
            progressDialog1 = ProgressDialog.show(jpg_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Wait...");
        }

        @Override
        public String doInBackground(Void... params) {
            int failed = 0;
            for (int i = 0; i < newarr.size(); i++) {
                Bitmap bitmap_add1 = null;
                try {
                    bitmap_add1 = MediaStore.Images.Media.getBitmap(getContentResolver(), FileProvider.getUriForFile(jpg_Multi_Photo_Convert_Activity.this, "melmelio.mobilephotoresizer.photocompressor.provider", new File(newarr.get(i))));
                    if (!saveImage1(bitmap_add1))
                        failed++;
                } catch (IOException e) {
                    e.printStackTrace();
                    failed++;
                }
            }
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String param) {

            progressDialog1.dismiss();
            if (param != null) {
                Toast.makeText(jpg_Multi_Photo_Convert_Activity.this, param, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(jpg_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {


        }
    }

    /**
     * PDF conversion; runs createPdf once for all images instead of looping per image.
     */
    private class AsyncTaskRunner2 extends AsyncTask<Void, String, String> {
        private ProgressDialog progressDialog2;

        @Override
        public void onPreExecute() {
            progressDialog2 = ProgressDialog.show(jpg_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Wait...");
        }

        @Override
        public String doInBackground(Void... params) {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            String fname = timeStamp + ".pdf";
            // Same folder as the single-image saves, but nothing here creates it, so a missing
            // folder makes the FileOutputStream in createPdf throw and the message below is shown.
            String outputfile = Environment.getExternalStorageDirectory() + File.separator + Glob.Edit_Folder_name + File.separator + fname;
            try {
                createPdf(outputfile);
            } catch (IOException | DocumentException e1) {
                e1.printStackTrace();
                // The exception text goes into the toast shown by onPostExecute.
                return "Could not make the PDF: " + e1.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(String param) {

            progressDialog2.dismiss();
            if (param != null) {
                Toast.makeText(jpg_Multi_Photo_Convert_Activity.this, param, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(jpg_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {


        }
    }

    /**
     * BMP conversion; same loop and outcome as AsyncTaskRunner, using saveImage2.
     */
    private class AsyncTaskRunner3 extends AsyncTask<Void, String, String> {
        private ProgressDialog progressDialog3;

        @Override
        public void onPreExecute() {
            progressDialog3 = ProgressDialog.show(jpg_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog",
                    "Wait...");
        }

        @Override
        public String doInBackground(Void... params) {

            int failed = 0;
            for (int i = 0; i < newarr.size(); i++) {
                Bitmap bitmap_add2 = null;
                try {
                    bitmap_add2 = MediaStore.Images.Media.getBitmap(getContentResolver(), FileProvider.getUriForFile(jpg_Multi_Photo_Convert_Activity.this, "melmelio.mobilephotoresizer.photocompressor.provider", new File(newarr.get(i))));

                    if (!saveImage2(bitmap_add2))
                        failed++;

                } catch (IOException e) {
                    // Marks a decoding failure in the log before it is counted.
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }

            }

            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String param) {

            progressDialog3.dismiss();
            if (param != null) {
                Toast.makeText(jpg_Multi_Photo_Convert_Activity.this, param, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(jpg_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {

        }
    }

    /**
     * Destroys any earlier interstitial, creates a new one and starts loading it;
     * showFBInterstitial shows it only once loading has finished.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // The placement ID comes from the string resource fb_interstitial2.
        interstitialAdFB = new InterstitialAd(jpg_Multi_Photo_Convert_Activity.this, getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clearing the shared flag stops later runnable posts from showing another ad
                // until something sets it again.
                Photo_list_activity.photofb2 = false;
                // Starts loading the next ad right away, so a later show finds one ready.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("fberror1", "onError: " + adError.getErrorMessage());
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
        // If the ad has not finished loading when the three-second check runs, nothing is shown
        // and there is no retry until the next resume.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new InterstitialAd is created on every resume and replaces the previous one, which is
        // destroyed.
        loadFBInterstitialAd();
        // Gives the ad three seconds to load before the check in runnable runs.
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

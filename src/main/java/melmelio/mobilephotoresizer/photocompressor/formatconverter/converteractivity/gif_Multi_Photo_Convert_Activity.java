/*
 * Converts the image paths listed in Glob.photouri into new JPEG, PNG or BMP files, or joins them
 * into a single PDF, all saved under the edit folder on external storage. onCreate copies the
 * paths into newarr and shows them in a grid. A tap on the convert image opens a format dialog,
 * and each format button starts its own AsyncTask, which reads newarr on a background thread. On
 * success the task opens Mycreation and finishes this screen. On failure it shows a toast and the
 * screen stays. Separately, each resume loads an interstitial ad and posts a check that shows it
 * three seconds later if a static flag allows it.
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class gif_Multi_Photo_Convert_Activity extends AppCompatActivity {
    GridView convert_all_image;
    /**
     * The paths being converted. It is filled once in onCreate, read by every conversion task, and
     * cleared on back press.
     */
    ArrayList<String> newarr;
    convert_format_image_adapter allFormatImageAdapter;
    private InterstitialAd interstitialAdFB;
    /**
     * Main-thread handler used only to delay the ad check in runnable and to cancel it again.
     */
    Handler handler = new Handler();
    ImageView photos_convert;

    /**
     * Posted from onResume with a 3000 ms delay. It shows the ad only while
     * Photo_list_activity.photofb2 is true, and that flag is cleared when an ad is dismissed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (Photo_list_activity.photofb2) {
                showFBInterstitial();
            }
        }
    };

    /**
     * Builds one PDF with one page per path in newarr, each page exactly the size of its image. It
     * needs at least one path, because the first is read before the loop.
     */
    public void createPdf(String dest) throws IOException,DocumentException {
        // The first image is loaded only to give the Document its starting page size. The loop
        // loads it again as the first page.
        Image image = Image.getInstance(newarr.get(0));
        Document document = new Document(image);
        FileOutputStream out = new FileOutputStream(dest);
        // The writer must be attached before open(), or the document has nowhere to write its
        // pages.
        PdfWriter.getInstance(document,out);
        document.open();
        try {
            for(String s:newarr){
                image = Image.getInstance(s);
                // The page size applies to the next page, so it is set before newPage(). Each page
                // then matches its own image, for example 1200x800 for one and 600x900 for the
                // next.
                document.setPageSize(image);
                document.newPage();
                // Placing the image at the origin on a page of its own size makes it fill the page
                // with no margins.
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
        } catch (Exception e) {
            // An image that fails leaves no partial PDF behind.
            out.close();
            new File(dest).delete();
            // The rethrow keeps the method's declared checked exceptions, because only IOException
            // and DocumentException can come from the try body.
            throw e;
        }
        // Closing the document finishes the PDF. It is reached only when every image was added.
        document.close();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi__photo__convert_);

        convert_all_image = findViewById(R.id.convert_all_image);
        // A separate list, so clearing it on back press leaves Glob.photouri untouched.
        newarr = new ArrayList<>();

        for (int i = 0; i < Glob.photouri.size(); i++) {
            newarr.add(Glob.photouri.get(i));

        }
        allFormatImageAdapter = new convert_format_image_adapter(gif_Multi_Photo_Convert_Activity.this, newarr);
        convert_all_image.setAdapter(allFormatImageAdapter);

        photos_convert = findViewById(R.id.photos_convert);

        photos_convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(gif_Multi_Photo_Convert_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.gif_convert_image_format_dialog);
                // Back presses and outside touches do not close the dialog, so it closes only
                // through its own views.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The buttons map to tasks as jpg to AsyncTaskRunner, png to AsyncTaskRunner1, bmp
                // to AsyncTaskRunner3 and pdf to AsyncTaskRunner2. The task numbers do not follow
                // the button order.
                dialog.findViewById(R.id.jpg_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog is dismissed before the task's own progress dialog
                        // appears in onPreExecute.
                        dialog.dismiss();
                        new AsyncTaskRunner().execute();

                    }
                });
                dialog.findViewById(R.id.png_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new AsyncTaskRunner1().execute();
                    }
                });
                dialog.findViewById(R.id.bmp_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new AsyncTaskRunner3().execute();

                    }
                });
                dialog.findViewById(R.id.pdf_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        // Runs after super.onBackPressed() has begun finishing the activity, so the list is
        // emptied as the screen leaves.
        newarr.clear();
    }

    /**
     * Writes one bitmap as a timestamped JPEG into the edit folder, creating the folder if needed.
     * Errors are printed, the partial file deleted and false returned.
     */
    public boolean saveImage(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        String root1 = Environment.getExternalStorageDirectory().getAbsolutePath();
             /* GENERATE THE IMAGE FILENAME BASED ON e.g, AUGUST 16, 2012 8:31:00.123
              * ===> 20120816_083100123.jpg
              **/
        File dir = new File(root1 + "/" + Glob.Edit_Folder_name + "/");
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream below
        // fails, and the catch reports false.
        dir.mkdirs();
        // The name has millisecond resolution. Two saves in the same millisecond get the same
        // name, and the second overwrites the first.
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                .format(new Date()) + ".jpg";
        File file = new File(dir, fname);
        file.renameTo(file);
        String latestFormatPath="file://" + root1 + "/" + Glob.Edit_Folder_name + "/"+fname;
        Log.d("cache uri=", latestFormatPath);

        // The stream is closed by try-with-resources even if compress throws. The explicit close
        // before it only makes that close earlier.
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, so the output is as large as this format
            // allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file, so it shows up in gallery apps without
            // waiting for a rescan.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes whatever partial file the failed write left, so only complete images stay in
            // the folder.
            file.delete();
            return false;
        }
    }


    /**
     * Same steps as saveImage, but encodes as PNG under a .png name. PNG is lossless, so the
     * quality value has no effect here.
     */
    public boolean saveImage1(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        String root1 = Environment.getExternalStorageDirectory().getAbsolutePath();
             /* GENERATE THE IMAGE FILENAME BASED ON e.g, AUGUST 16, 2012 8:31:00.123
              * ===> 20120816_083100123.png
              **/
        File dir = new File(root1 + "/" + Glob.Edit_Folder_name + "/");
        dir.mkdirs();
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                .format(new Date()) + ".png";
        File file = new File(dir, fname);
        file.renameTo(file);
        String latestFormatPath="file://" + root1 + "/" + Glob.Edit_Folder_name + "/"+fname;
        Log.d("cache uri=", latestFormatPath);

        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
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
     * Same steps as saveImage1, written as a BMP with a .bmp file name.
     */
    public boolean saveImage2(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        String root1 = Environment.getExternalStorageDirectory().getAbsolutePath();
             /* GENERATE THE IMAGE FILENAME BASED ON e.g, AUGUST 16, 2012 8:31:00.123
              * ===> 20120816_083100123.bmp
              **/
        File dir = new File(root1 + "/" + Glob.Edit_Folder_name + "/");
        dir.mkdirs();
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                .format(new Date()) + ".bmp";
        File file = new File(dir, fname);
        file.renameTo(file);
        String latestFormatPath="file://" + root1 + "/" + Glob.Edit_Folder_name + "/"+fname;
        Log.d("cache uri=", latestFormatPath);

        try (OutputStream out = new FileOutputStream(file)) {
            // The BMP bytes come from BitmapEncoder rather than Bitmap.compress. Any exception it
            // throws falls into the catch below, like a failed compress.
            BitmapEncoder.writeBmp(bitmap, out);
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
     * JPEG task. It decodes each path and saves it through saveImage, collecting a failure count
     * instead of stopping at the first error.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... params) {
            int failed = 0;
            for (int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                // The try is inside the loop, so a file that fails to load is logged, counted and
                // skipped while the remaining files are still converted.
                try {
                    // Each path is turned into a content URI through the app's FileProvider
                    // authority, then decoded to a full Bitmap through the content resolver.
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(gif_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))));
                    if (!saveImage(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }
            }

            // A null result means every file converted. For example, 5 paths with 2 failures
            // return "2 of the files could not be converted", and onPostExecute shows that as a
            // toast.
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String s) {
            // The dialog is dismissed before leaving, and finish() keeps this screen off the back
            // stack after conversion. A failed conversion is told, and the screen stays.
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(gif_Multi_Photo_Convert_Activity.this, s, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(gif_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so onPostExecute can always
            // dismiss this dialog.
            progressDialog = ProgressDialog.show(
                    gif_Multi_Photo_Convert_Activity.this, "ProgressDialog", "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }

    /**
     * PNG task. It has the same loop and result rules as the JPEG task, but saves through
     * saveImage1.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... params) {
            int failed = 0;
            for (int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(gif_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))));
                    if (!saveImage1(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }
            }

            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String s) {
            // Dismissed first, so the dialog is gone whether the screen stays to show the error or
            // moves on to Mycreation.
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(gif_Multi_Photo_Convert_Activity.this, s, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(gif_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    gif_Multi_Photo_Convert_Activity.this, "ProgressDialog", "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }

    /**
     * PDF task. It writes all paths into one timestamped .pdf through createPdf.
     */
    private class AsyncTaskRunner2 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... params) {

            String fname = new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                    .format(new Date()) + ".pdf";
            // No folder is created here. If the edit folder does not exist yet, FileOutputStream
            // throws, and the error comes back as the result string.
            String dest = Environment.getExternalStorageDirectory() + File.separator + Glob.Edit_Folder_name + File.separator + fname;

            // Unlike the per-image tasks, any failure here ends the whole PDF, and the task
            // reports it.
            try {
                createPdf(dest);
            } catch (IOException | DocumentException e) {
                e.printStackTrace();
                // The message becomes the toast text in onPostExecute, and the screen stays open.
                return "Could not make the PDF: " + e.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(gif_Multi_Photo_Convert_Activity.this, s, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(gif_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    gif_Multi_Photo_Convert_Activity.this, "ProgressDialog", "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }

    /**
     * BMP task. It has the same loop and result rules as the JPEG task, but saves through
     * saveImage2.
     */
    private class AsyncTaskRunner3 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... params) {
            int failed = 0;
            for (int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(gif_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))));
                    if (!saveImage2(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }
            }
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPostExecute(String s) {
            progressDialog.dismiss();
            if (s != null) {
                Toast.makeText(gif_Multi_Photo_Convert_Activity.this, s, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(gif_Multi_Photo_Convert_Activity.this, Mycreation.class));
            finish();
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    gif_Multi_Photo_Convert_Activity.this, "ProgressDialog", "Please Wait for Converting...");
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }

    /**
     * Destroys any earlier ad before replacing the field, then starts loading the new one. Loading
     * is asynchronous, so the ad may not be ready when the delayed check runs.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(gif_Multi_Photo_Convert_Activity.this, getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                Log.e("fberror1", "onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Clearing the flag stops later runs of runnable from showing another ad. A fresh
                // ad is loaded, and any pending check is cancelled.
                Photo_list_activity.photofb2 = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // If loading has not finished when the 3 s check runs, nothing is shown and that check is
        // not repeated until the next resume.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume builds a new InterstitialAd and replaces the field, destroying the previous
        // one, so showFBInterstitial always uses the most recent instance.
        loadFBInterstitialAd();
        // The delay gives the ad that just started loading some time to arrive before runnable
        // checks it.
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
        // Releases the current ad before the activity is torn down. Earlier ads were already
        // destroyed when each resume replaced them.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        super.onDestroy();
    }
}

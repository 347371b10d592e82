/*
 * Converts a set of chosen image files into JPEG, GIF or BMP copies, or into one PDF, and can show
 * an interstitial ad on this screen. onCreate copies the paths from Glob.photouri into newarr and
 * shows them in a grid. The convert button opens a dialog whose four buttons each start one
 * background task. The image tasks decode each path through FileProvider and MediaStore and hand
 * the Bitmap to saveImage, saveImage1 or saveImage2, counting failures, while the PDF task calls
 * createPdf once with all paths. A null result opens Mycreation and finishes this screen; any
 * other result is shown as a toast, and each onResume loads a fresh ad and posts a check 3 s
 * later.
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class png_Multi_Photo_Convert_Activity extends AppCompatActivity {
    /**
     * Paths of the images to convert. It is filled once in onCreate, read by the grid adapter and
     * by the background tasks, and cleared on back press.
     */
    ArrayList<String> newarr;
    GridView convert_all_image;
    convert_format_image_adapter allFormatImageAdapter;
    ImageView photos_convert;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity (the
     * main thread), and the ad check runs there.
     */
    Handler handler=new Handler();
    /**
     * The ad check posted by onResume. It runs once per resume, and shows the ad only when
     * Photo_list_activity.photofb2 is true. If the ad has not finished loading within the 3 s,
     * showFBInterstitial skips it and nothing retries until the next resume.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(Photo_list_activity.photofb2){
                showFBInterstitial();
            }
        }
    };
    /**
     * Builds one PDF at dest with one page per path in newarr, in list order. It needs at least
     * one path, because the first image is read up front to give the document its starting page
     * size. For example, three images of different sizes give three pages, each as large as its
     * own image.
     */
    public void createPdf(String dest) throws IOException, DocumentException {

        // An iText Image is also a Rectangle, so passing it here makes the first image's
        // dimensions the initial page size.
        Document document = new Document(Image.getInstance(newarr.get(0)));
        FileOutputStream out = new FileOutputStream(dest);
        PdfWriter.getInstance(document, out);
        document.open();

        int indx = 0;
        try {
            while (indx < newarr.size()) {
                String pages = newarr.get(indx);
                Image img = Image.getInstance(pages);
                // Set before newPage so that the new page takes this image's size rather than the
                // previous one's.
                document.setPageSize(img);
                document.newPage();
                // With the page sized to the image, placing the lower-left corner at the origin
                // makes the image cover the page exactly, with no margins or scaling.
                img.setAbsolutePosition(0, 0);
                document.add(img);
                ++indx;
            }
        } catch (Exception e) {
            // An image that fails leaves no partial PDF behind.
            out.close();
            new File(dest).delete();
            // Rethrown after the cleanup so that AsyncTaskRunner2 still receives the IOException
            // or DocumentException and can build its message from it.
            throw e;
        }
        // Reached only when every page was added; closing the document is what writes the finished
        // PDF.
        document.close();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi__photo__convert_);
        convert_all_image=findViewById(R.id.convert_all_image);
        // The paths are copied into a list this screen owns, so clearing newarr on back press
        // leaves Glob.photouri as it was.
        newarr=new ArrayList<>();
        for(int i=0;i<Glob.photouri.size();i++){
            newarr.add(Glob.photouri.get(i));
        }
        allFormatImageAdapter=new convert_format_image_adapter(this,newarr);
        convert_all_image.setAdapter(allFormatImageAdapter);
        photos_convert=findViewById(R.id.photos_convert);
        photos_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(png_Multi_Photo_Convert_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.png_convert_image_format_dialog);
                // Back presses and outside taps cannot close the dialog; in this code only the
                // four format buttons dismiss it.
                dialog.setCancelable(false);
                // A transparent window background lets the dialog layout's own background and
                // shape show, without the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.jpg_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The runner numbers do not follow the button order. JPEG runs
                        // AsyncTaskRunner, GIF runs AsyncTaskRunner1, BMP runs AsyncTaskRunner3
                        // and PDF runs AsyncTaskRunner2.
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
                dialog.findViewById(R.id.pdf_format_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AsyncTaskRunner2().execute();
                    }
                });
                // Each tap on the convert button builds and shows a new dialog.
                dialog.show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the paths after the activity starts finishing, so the list held by the grid
        // adapter is empty too.
        newarr.clear();
    }

    /**
     * Writes one bitmap to the edit folder on external storage under a timestamp name, then asks
     * the media scanner to index it. Any exception is printed, the partial file deleted and false
     * returned, so a failed image does not stop the caller's loop.
     */
    public boolean saveImage(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path = Environment.getExternalStorageDirectory();
        String folder_paths = path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File file_dir = new File(folder_paths);
        file_dir.mkdirs();
        // The pattern runs from year down to milliseconds, so names sort by time, and saves made
        // at least a millisecond apart get different names.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fileName = timeStamp+".jpg";
        // Used only in the log line below; the file itself is opened through imageFile.
        String uripath="file://" + path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        File imageFile = new File(folder_paths, fileName);
        imageFile.renameTo(imageFile);

        Log.d("cache uri=", uripath);
        try (OutputStream fOut = new FileOutputStream(imageFile)) {
            // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so any
            // transparency in the source is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }
    /**
     * Same steps as saveImage, written as a GIF with a .gif name.
     */
    public boolean saveImage1(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path = Environment.getExternalStorageDirectory();
        String folder_paths = path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File file_dir = new File(folder_paths);
        file_dir.mkdirs();
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fileName = timeStamp+".gif";
        String uripath="file://" + path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        File imageFile = new File(folder_paths, fileName);
        imageFile.renameTo(imageFile);

        Log.d("cache uri=", uripath);
        try (OutputStream fOut = new FileOutputStream(imageFile)) {
            // Any exception thrown while encoding is caught below, which deletes the file and
            // returns false.
            BitmapEncoder.writeGif(bitmap, fOut);
            fOut.close();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }

    /**
     * Same steps as saveImage, written as a BMP with a .bmp name.
     */
    public boolean saveImage2(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File path = Environment.getExternalStorageDirectory();
        String folder_paths = path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/";
        File file_dir = new File(folder_paths);
        file_dir.mkdirs();
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        String fileName = timeStamp+".bmp";
        String uripath="file://" + path.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        File imageFile = new File(folder_paths, fileName);
        imageFile.renameTo(imageFile);

        Log.d("cache uri=", uripath);
        try (OutputStream fOut = new FileOutputStream(imageFile)) {
            // As in saveImage1, an encoding failure deletes the file and makes this return false.
            BitmapEncoder.writeBmp(bitmap, fOut);
            fOut.close();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }
    ////fb ads
    private InterstitialAd interstitialAdFB;
    /**
     * Destroys any earlier ad object before creating a new one, so at most one InterstitialAd is
     * held at a time. The listener reloads the ad after each dismissal.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clearing the shared flag makes later runs of the check skip the ad.
                Photo_list_activity.photofb2=false;
                // Starts the next load right away, so a later check can find an ad ready.
                interstitialAdFB.loadAd();
                // Cancels a check that may still be pending.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("fberror1","onError: "+adError.getErrorMessage());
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
        // Shows the ad only when one exists and has finished loading; otherwise the call does
        // nothing.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new InterstitialAd is created on every resume, the previous one destroyed, so each
        // return to this screen starts a fresh load before the 3 s check.
        loadFBInterstitialAd();
        // Gives the new ad 3 s to load before the single check runs.
        handler.postDelayed(runnable,3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the check again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        // Releases the ad this activity holds before the activity goes away.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        super.onDestroy();
    }

    /**
     * JPEG export. Every path is tried even when earlier ones fail, and the result tells
     * onPostExecute whether to leave the screen.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... voids) {
            // Counts both decode errors and save failures. For example, with 5 paths and 2
            // failures, 3 JPEGs are saved and the result is "2 of the files could not be
            // converted", so the user stays on this screen.
            int failed = 0;
            for(int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                try {
                    // The path is turned into a content URI from this app's FileProvider and then
                    // decoded into a full-size Bitmap; an unreadable file throws the IOException
                    // caught below.
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(
                                    png_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))
                            ));
                    if (!saveImage(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }

            }

            // Null is the success signal; onPostExecute navigates away only when it gets null.
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the work starts, and the dialog stays up until
            // onPostExecute dismisses it.
            progressDialog= ProgressDialog.show(png_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog", "Wait...");

        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed first so the progress dialog goes away on both the success path and the
            // error path.
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(png_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only when every file was converted; finish removes this screen, so back from
            // Mycreation does not return here.
            Intent i=new Intent(png_Multi_Photo_Convert_Activity.this,Mycreation.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }
    /**
     * PDF export. All images go into one file, so any failure means no PDF is kept and the error
     * text is returned.
     */
    private class AsyncTaskRunner2 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... voids) {
            // Same millisecond timestamp naming as the image savers, with a .pdf extension.
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            String fileName = timeStamp+".pdf";

            // Nothing on this path creates the folder. If it does not exist, opening the output
            // stream throws, and the task reports that IOException.
            String dest = Environment.getExternalStorageDirectory() + File.separator + Glob.Edit_Folder_name + File.separator + fileName;
            try {
                createPdf(dest);
            } catch (IOException | DocumentException e) {
                e.printStackTrace();
                // The exception message is added to the text that onPostExecute shows in a toast.
                return "Could not make the PDF: " + e.getMessage();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog= ProgressDialog.show(png_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog", "Wait...");

        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(png_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            // As in AsyncTaskRunner, this runs only when the PDF was written, and it replaces this
            // screen with Mycreation.
            Intent i=new Intent(png_Multi_Photo_Convert_Activity.this,Mycreation.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }
    /**
     * GIF export, using the same loop, failure count and result rules as AsyncTaskRunner, but
     * saving through saveImage1.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... voids) {
            int failed = 0;
            for(int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(
                                    png_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))
                            ));
                    // A false return means saveImage1 already deleted the partial file, so only
                    // the count changes here.
                    if (!saveImage1(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }

            }

            // Null only when every path was decoded and saved as a GIF.
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPreExecute() {
            progressDialog= ProgressDialog.show(png_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog", "Wait...");

        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(png_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            Intent i=new Intent(png_Multi_Photo_Convert_Activity.this,Mycreation.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }
    /**
     * BMP export, using the same loop, failure count and result rules as AsyncTaskRunner, but
     * saving through saveImage2.
     */
    private class AsyncTaskRunner3 extends AsyncTask<Void, String, String> {

        ProgressDialog progressDialog;

        @Override
        public String doInBackground(Void... voids) {
            int failed = 0;
            for(int i=0;i<newarr.size();i++){
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            FileProvider.getUriForFile(
                                    png_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",
                                    new File(newarr.get(i))
                            ));
                    // A false return means saveImage2 already deleted the partial file; the loop
                    // goes on to the next path.
                    if (!saveImage2(bitmap))
                        failed++;
                } catch (IOException e) {
                    Log.d("cache uri=", "nooo");
                    e.printStackTrace();
                    failed++;
                }

            }

            // Null only when every path was decoded and saved as a BMP; otherwise the count of
            // failures is reported.
            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onPreExecute() {
            progressDialog= ProgressDialog.show(png_Multi_Photo_Convert_Activity.this,
                    "ProgressDialog", "Wait...");

        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(png_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            Intent i=new Intent(png_Multi_Photo_Convert_Activity.this,Mycreation.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }
}

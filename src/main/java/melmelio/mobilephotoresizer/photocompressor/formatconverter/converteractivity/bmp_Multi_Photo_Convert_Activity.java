/*
 * Converts the paths chosen earlier, copied from Glob.photouri into newarr at creation, into JPEG,
 * GIF, PNG or one combined PDF, picked from a dialog. Each choice starts its own AsyncTask, which
 * shows a progress dialog and works through newarr off the main thread. Then it either shows a
 * failure message in a toast and stays on this screen, or opens Mycreation and finishes. The
 * bitmap formats decode each file through the app's content provider and write one output per
 * input with the matching save method, while the PDF choice writes every image into one file via
 * createPdf. Apart from that, an interstitial ad is loaded on each resume and shown three seconds
 * later when Photo_list_activity.photofb2 is set.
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

public class bmp_Multi_Photo_Convert_Activity extends AppCompatActivity
{
    convert_format_image_adapter allFormatImageAdapter;
    GridView convert_all_image;
    ImageView photos_convert;

    /**
     * This screen's snapshot of the selected paths. All four tasks read it, the PDF task through
     * createPdf, and it is cleared on back press.
     */
    ArrayList<String> newarr;

    // Facebook ads

    private InterstitialAd interstitialAdFB;
    /**
     * The handler and runnable make one ad check three seconds after each resume, and onPause and
     * a dismissed ad remove any check still pending.
     */
    Handler handler=new Handler();
    Runnable runnable=new Runnable()
    {
        @Override
        public void run()
        {
            // The flag is shared with Photo_list_activity and is cleared when the ad is dismissed,
            // so one ad is shown each time the flag is set.
            if (Photo_list_activity.photofb2)
            {
                showFBInterstitial();
            }


        }
    };

    /**
     * Builds a PDF at dest with one page per path in newarr, in list order. The first image is
     * read only to give the document the page size it needs to open. Each loop pass then sets the
     * page size to its image, starts a page and places the image at the lower-left corner, so each
     * page is exactly as big as its image. For example, images of 800 by 600 and 1000 by 1000 give
     * pages of 800 by 600 and 1000 by 1000. An empty newarr throws IndexOutOfBoundsException on
     * the first line, before any file is opened.
     */
    public void createPdf(String dest) throws IOException, DocumentException
    {
        Image img = Image.getInstance(newarr.get(0));

        Document document = new Document(img);
        FileOutputStream out = new FileOutputStream(dest);
        PdfWriter.getInstance(document, out);
        document.open();
        // one page per image, sized to the image
        try
        {
            for (String  i : newarr)
            {
                Image img1 = Image.getInstance(i);

                document.setPageSize(img1);
                document.newPage();
                img1.setAbsolutePosition(0, 0);

                document.add(img1);
            }
        }
        catch (Exception e)
        {
            // An image that fails leaves no partial PDF behind.
            out.close();
            new File(dest).delete();
            throw e;
        }
        // The PDF is finished only when close runs.
        document.close();

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi__photo__convert_);

        convert_all_image=findViewById(R.id.convert_all_image);

        // Copied element by element, so later changes to Glob.photouri do not change the list
        // being converted here.
        newarr = new ArrayList<String>();


        for (int i = 0; i < Glob.photouri.size(); i++)
        {
            newarr.add(Glob.photouri.get(i));
        }

           allFormatImageAdapter=new convert_format_image_adapter(bmp_Multi_Photo_Convert_Activity.this,newarr);
        convert_all_image.setAdapter(allFormatImageAdapter);


        photos_convert = findViewById(R.id.photos_convert);

        // The format dialog is not cancelable, so neither back nor an outside touch closes it.
        // Each button dismisses it before starting its task, which leaves the task's progress
        // dialog as the only one on screen.
        photos_convert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog=new Dialog(bmp_Multi_Photo_Convert_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bmp_convert_image_format_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Tasks are paired by button, not by number: JPG runs AsyncTaskRunner, GIF runs
                // AsyncTaskRunner1, PNG runs AsyncTaskRunner3 and PDF runs AsyncTaskRunner2.
                dialog.findViewById(R.id.jpg_format_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        dialog.dismiss();

                        // A new task object is made on every click, because an AsyncTask instance
                        // can be executed only once.
                        AsyncTaskRunner runner = new AsyncTaskRunner();
                        runner.execute();
                    }
                });

                dialog.findViewById(R.id.gif_format_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        AsyncTaskRunner1 runner = new AsyncTaskRunner1();
                        runner.execute();

                    }
                });

                dialog.findViewById(R.id.png_format_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        AsyncTaskRunner3 runner = new AsyncTaskRunner3();
                        runner.execute();

                    }
                });

                dialog.findViewById(R.id.pdf_format_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        AsyncTaskRunner2 runner = new AsyncTaskRunner2();
                        runner.execute();

                    }
                });


                dialog.show();
            }
        });


    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Clears only this screen's copy, and Glob.photouri keeps the selection.
        newarr.clear();
    }

    /**
     * Saves one bitmap as a JPEG under a yyyyMMdd_HHmmssSSS name with a ".jpg" ending. Two saves
     * within the same millisecond get the same name, and the second overwrites the first. A failed
     * save deletes its partial file and returns false.
     */
    public boolean saveImage(Bitmap finalBitmap)
    {

        File imageFile;
        String currentTime;

        Log.v("TAG", "saveImageInCache is called");

        // Output goes to the Glob.Edit_Folder_name folder under the external storage root, and
        // mkdirs leaves a folder that already exists as it is.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/");
        dir.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        currentTime = sdf.format(new Date());

        String fname = currentTime + ".jpg";
        imageFile = new File(dir, fname);
        imageFile.renameTo(imageFile);

        // filepath is used only for the log line below.
        final String filepath = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;

        Log.d("cache uri=", filepath);

        try (OutputStream fOut = new FileOutputStream(imageFile)) {


            // Quality 100 asks for the least JPEG compression, and the bitmap is written straight
            // into the file stream.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The media scanner broadcast is sent only after the bytes are written, so gallery
            // apps index a complete file.
            Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            sendBroadcast(in);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }


    /**
     * Follows the same steps as saveImage, written as a GIF with a ".gif" file name. The GIF button
     * uses it.
     */
    public boolean saveImage1(Bitmap finalBitmap)
    {

        File imageFile;
        String currentTime;

        Log.v("TAG", "saveImageInCache is called");

        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/");
        dir.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        currentTime = sdf.format(new Date());

        String fname = currentTime + ".gif";
        imageFile = new File(dir, fname);
        imageFile.renameTo(imageFile);

        final String filepath = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;

        Log.d("cache uri=", filepath);

        try (OutputStream fOut = new FileOutputStream(imageFile)) {


            // BitmapEncoder writes the GIF bytes, and any exception it throws is caught below,
            // where the file is deleted and false is returned.
            BitmapEncoder.writeGif(finalBitmap, fOut);
            fOut.close();
            Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            sendBroadcast(in);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }


    /**
     * Follows the same steps as saveImage, written as a PNG with a ".png" file name, and the PNG
     * button uses it. The quality value 100 has no effect, because Android ignores quality for
     * lossless PNG.
     */
    public boolean saveImage2(Bitmap finalBitmap)
    {

        File imageFile;
        String currentTime;

        Log.v("TAG", "saveImageInCache is called");

        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/");
        dir.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        currentTime = sdf.format(new Date());

        String fname = currentTime + ".png";
        imageFile = new File(dir, fname);
        imageFile.renameTo(imageFile);

        final String filepath = "file://" + root.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;

        Log.d("cache uri=", filepath);

        try (OutputStream fOut = new FileOutputStream(imageFile)) {


            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            sendBroadcast(in);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return false;
        }

    }



    /**
     * Converts every path in newarr to PNG through saveImage2. Its result is null when every file
     * is saved. Otherwise it is a message with the count of failures, such as "2 of the files
     * could not be converted" when two of five paths fail.
     */
    private class AsyncTaskRunner3 extends AsyncTask<Void, String, String>
    {

        ProgressDialog progressDialog;

        @Override
        public void onPreExecute()
        {
            // Shown on the main thread before doInBackground starts, and dismissed in
            // onPostExecute once every path has been tried.
            progressDialog = ProgressDialog.show(bmp_Multi_Photo_Convert_Activity.this,

                    "ProgressDialog", "Wait...");
        }

        @Override
        public String doInBackground(Void... params)
        {
            int failed = 0;

            Bitmap bitmap=null;


            // Files are handled one at a time in list order, and each is decoded at full size
            // before it is saved.
            for (int i=0;i<newarr.size();i++)
            {

                try
                {
                    // The authority must match the provider declared for this app, or
                    // getUriForFile throws IllegalArgumentException. A file that fails with
                    // IOException is logged, counted and skipped, and the remaining paths still
                    // convert.
                    bitmap = MediaStore.Images.Media.getBitmap(bmp_Multi_Photo_Convert_Activity.this.getContentResolver(),
                            FileProvider.getUriForFile(bmp_Multi_Photo_Convert_Activity.this,
                                   "melmelio.mobilephotoresizer.photocompressor.provider",new File(newarr.get(i))));
                    // A save that fails is counted the same way as a file that cannot be read.
                    if (!saveImage2(bitmap))
                        failed++;
                }
                catch (IOException e)
                {

                    Log.d("cache uri=","nooo");
                    e.printStackTrace();
                    failed++;
                }
            }
            // With three paths where only the second cannot be read, failed is 1 and the result is
            // "1 of the files could not be converted".
            return failed == 0 ? null : failed + " of the files could not be converted";

        }

        @Override
        public void onProgressUpdate(String... values)
        {

        }

        @Override
        public void onPostExecute(String result)
        {
            // Runs after every path has been tried. If any of them failed, that is told and the
            // screen stays.
            progressDialog.dismiss();
            if (result != null)
            {
                Toast.makeText(bmp_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }

            startActivity(new Intent(bmp_Multi_Photo_Convert_Activity.this,Mycreation.class));
            finish();
        }
    }



    /**
     * Writes all of newarr into one PDF with a timestamp name in the output folder. Its result is
     * null on success, or a message carrying the exception's text.
     */
    private class AsyncTaskRunner2 extends AsyncTask<Void, String, String>
    {

        ProgressDialog progressDialog;

        @Override
        public void onPreExecute()
        {
            progressDialog = ProgressDialog.show(bmp_Multi_Photo_Convert_Activity.this,

                    "ProgressDialog", "Wait...");
        }

        @Override
        public String doInBackground(Void... params)
        {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            String currentTime = sdf.format(new Date());
            String fname = currentTime + ".pdf";//name of the file

            // This path does not create the output folder. If the folder is missing, opening the
            // stream throws FileNotFoundException, which is an IOException, and the task reports
            // it.
            String savepath = Environment.getExternalStorageDirectory()+File.separator+Glob.Edit_Folder_name+File.separator+fname;
            try
            {
                createPdf(savepath);
            }
            catch (IOException | DocumentException e)
            {
                e.printStackTrace();
                return "Could not make the PDF: " + e.getMessage();
            }
    return null;

        }

        @Override
        public void onProgressUpdate(String... values)
        {

        }

        @Override
        public void onPostExecute(String result)
        {
            progressDialog.dismiss();
            if (result != null)
            {
                Toast.makeText(bmp_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }

            startActivity(new Intent(bmp_Multi_Photo_Convert_Activity.this,Mycreation.class));
            finish();
        }
    }

    /**
     * Converts every path to GIF through saveImage1, with the same failure counting and result as
     * the PNG task.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, String, String>
    {

        ProgressDialog progressDialog;

        @Override
        public void onPreExecute()
        {
            progressDialog = ProgressDialog.show(bmp_Multi_Photo_Convert_Activity.this,

                    "ProgressDialog", "Wait...");
        }

        @Override
        public String doInBackground(Void... params)
        {
            int failed = 0;
            Bitmap bitmap = null;
            for (int i = 0; i < newarr.size(); i++) {


                    try
                    {
                        bitmap = MediaStore.Images.Media.getBitmap(bmp_Multi_Photo_Convert_Activity.this.getContentResolver(),
                                FileProvider.getUriForFile(bmp_Multi_Photo_Convert_Activity.this,
                                        "melmelio.mobilephotoresizer.photocompressor.provider",new File(newarr.get(i))));
                        if (!saveImage1(bitmap))
                            failed++;
                    }
                    catch (IOException e)
                    {
                        Log.d("cache uri=","nooo");
                        e.printStackTrace();
                        failed++;
                    }
                }
                // Null only when every file was read and saved.
                return failed == 0 ? null : failed + " of the files could not be converted";

        }

        @Override
        public void onProgressUpdate(String... values)
        {

        }

        @Override
        public void onPostExecute(String result)
        {
            progressDialog.dismiss();
            if (result != null)
            {
                Toast.makeText(bmp_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }

            startActivity(new Intent(bmp_Multi_Photo_Convert_Activity.this,Mycreation.class));
            finish();
        }
    }


    /**
     * Converts every path to JPEG through saveImage, with the same failure counting and result as
     * the PNG task.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, String, String>
    {

        ProgressDialog progressDialog;

        @Override
        public void onPreExecute()
        {
            progressDialog = ProgressDialog.show(bmp_Multi_Photo_Convert_Activity.this,

                    "ProgressDialog", "Wait...");
        }

        @Override
        public String doInBackground(Void... params)
        {
            int failed = 0;
            Bitmap bitmap = null;


            for (int i = 0; i < newarr.size(); i++) {
                try
                {
                    bitmap = MediaStore.Images.Media.getBitmap(bmp_Multi_Photo_Convert_Activity.this.getContentResolver(),
                            FileProvider.getUriForFile(bmp_Multi_Photo_Convert_Activity.this,
                                    "melmelio.mobilephotoresizer.photocompressor.provider",new File(newarr.get(i))));
                    if (!saveImage(bitmap))
                        failed++;
                }
                catch (IOException e)
                {
                    Log.d("cache uri=","nooo");
                    e.printStackTrace();
                    failed++;
                }
            }

            return failed == 0 ? null : failed + " of the files could not be converted";
        }

        @Override
        public void onProgressUpdate(String... values)
        {

        }

        @Override
        public void onPostExecute(String result)
        {
            progressDialog.dismiss();
            if (result != null)
            {
                Toast.makeText(bmp_Multi_Photo_Convert_Activity.this, result, Toast.LENGTH_LONG).show();
                return;
            }

            // Reached only when every file converted, and finish takes this screen off the back
            // stack before Mycreation shows.
            startActivity(new Intent(bmp_Multi_Photo_Convert_Activity.this,Mycreation.class));
            finish();
        }
    }




    // Facebook ads

    private void loadFBInterstitialAd()
    {
        // Each resume calls this again, so any earlier ad object is destroyed before a new one
        // replaces it.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        interstitialAdFB=new InterstitialAd(this,getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Clearing the flag keeps a later check from showing the ad again, and a fresh ad
                // is loaded for the next time the flag is set.
                Photo_list_activity.photofb2=false;
                interstitialAdFB.loadAd();

                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                Log.e("fberror1", "onError: "+adError.getErrorMessage() );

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

    private void showFBInterstitial()
    {
        // The ad is shown only if it has finished loading, and a check that comes earlier does
        // nothing and is not repeated.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }

    }


    @Override
    public void onResume()
    {
        super.onResume();
        loadFBInterstitialAd();
        // Gives the ad loaded just above three seconds to arrive before the single check runs.
        handler.postDelayed(runnable,3000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onResume posts the check again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy()
    {
        // The ad object is destroyed here, since onPause only removes the pending check.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        super.onDestroy();
    }
}

/*
 * Binds a list of image paths into rows that show a thumbnail, file name, pixel dimensions and
 * byte size, in one of two modes chosen by isResized. In original mode, each bind stores the shown
 * file's length under "FileSizeOld" in the "MyPref" preferences. In resized mode, a bind shows the
 * output file in the "Image Resizer" folder of external storage instead of the row's path, and it
 * reports the saving against the last stored length. Resized rows offer three actions: open the
 * resized gallery, switch back to original mode, or rename the output file through a dialog. The
 * mode, the current output file and the rename result are fields shared by all rows, and each
 * change to them is followed by notifyDataSetChanged, so every row rebinds.
 */
package melmelio.mobilephotoresizer.photocompressor.photocompresser.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melmelio.mobilephotoresizer.photocompressor.R;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.activities.resized_gallery;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.helpers.ImageResizer;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Ad_Global;
import melmelio.mobilephotoresizer.photocompressor.photocompresser.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class SingleImageAdapter extends RecyclerView.Adapter<SingleImageAdapter.MyViewHolder> {
    /**
     * The list is kept as passed, not copied, so the caller's later changes show after the next
     * notify.
     */
    private ArrayList<String> mSelectedImages;
    boolean isResized;
    /**
     * targetFile holds the output file from the most recent resized bind. from_file and to_file
     * hold the last rename attempt from Show_Dialog.
     */
    File targetFile;
    File from_file;
    File to_file;
    boolean isRenamed = false;
    String targetPath;
    private Context context;

    /**
     * Opened once in the constructor, and the same editor serves every commit.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String sizeOld;

    public SingleImageAdapter(Context context_, ArrayList<String> newList, boolean resized) {
        context = context_;
        mSelectedImages = newList;
        isResized = resized;
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_recycler_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final String selectedImagePath = mSelectedImages.get(position);

        // The thumbnail always comes from the row's own path, even in resized mode, where the text
        // fields describe the output file instead.
        loadImage(selectedImagePath, holder.selected_image);


        try {
            if (isResized) {
                holder.tablelayout.setVisibility(View.VISIBLE);
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // isRenamed is true once a rename in the dialog succeeded. Otherwise the name
                // comes from ImageResizer.newFile.
                if (isRenamed) {
                    // For example, after renaming to "trip.JPEG", every later bind shows "<storage
                    // root>/Image Resizer/trip.JPEG", because isRenamed is never reset.
                    targetPath = path + "/Image Resizer/" + to_file.getName();
                } else {
                    targetPath = path + "/Image Resizer/" + ImageResizer.newFile.getName();
                }

                targetFile = new File(targetPath);
                setData(targetFile, targetPath, holder);

                if (pref != null) {
                    // sizeOld stays null if no original-mode bind has ever stored a size.
                    sizeOld = pref.getString("FileSizeOld", null);
                }


                // Both helpers receive the stored original length and the output file's length as
                // decimal strings.
                String savingPercent = Utils.sizeSavedPercent(sizeOld, String.valueOf(getFileSize(targetFile)));
                String reduce_size = Ad_Global.getFileSize(Utils.sizeSaved(sizeOld, String.valueOf(getFileSize(targetFile))));
                holder.saving_size_textview.setText(context.getResources().getString(R.string.saving_text_string, reduce_size, savingPercent));

                //-----------------on click actions--------------
                holder.display_in_resize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, resized_gallery.class));
                    }
                });

                holder.replace_original.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the flag false, the next bind of each row takes the else branch,
                        // which hides the action row and writes a fresh "FileSizeOld".
                        isResized = false;
                        notifyDataSetChanged();
                    }
                });

                holder.rename_size_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // targetFile is a shared field set by the most recent resized bind.
                        // The dialog acts on the path from that bind.
                        isResized = true;
                        Show_Dialog(targetFile, holder);
                    }
                });

                //--------end of click actions---------------------
            } else {
                // tablelayout holds the resized-only actions and saving text.
                holder.tablelayout.setVisibility(View.GONE);
                File selectedFile = new File(selectedImagePath);
                setData(selectedFile, selectedImagePath, holder);
                // commit writes synchronously, so a resized bind that follows can read the value.
                // With several rows, the last row bound overwrites the key.
                editor.putString("FileSizeOld", String.valueOf(getFileSize(selectedFile)));
                editor.commit();
            }

        } catch (Exception e) {
            // Any exception is only printed, and the row keeps whatever fields were already set.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mSelectedImages.size();
    }

    public void setData(File file, String filePath, MyViewHolder holder) {
        // inJustDecodeBounds makes decodeFile read only the header into outWidth and outHeight,
        // with no bitmap allocated. If the file cannot be decoded, both values are -1.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        long sizeImg = getFileSize(file);
        String ImageSize = Ad_Global.getFileSize(sizeImg);

        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        holder.dimesion.setText(context.getResources().getString(R.string.size_text_string, imageWidth, imageHeight, ImageSize));
        holder.fileName.setText(file.getName());
    }

    public long getFileSize(File file) {
        // File.length returns 0 for a missing file, so a missing output shows as 0 bytes.
        return file.length();
    }

    private void loadImage(String file, ImageView holder) {
        // Glide loads asynchronously and ties the request to the context's lifecycle.
        Glide.with(context)
                .load(file)
                .into(holder);
    }

    public void Show_Dialog(File file, MyViewHolder holder) {
        try {
            final Dialog myDialogC = new Dialog(context);
            // The dialog closes only through its two buttons.
            myDialogC.setCanceledOnTouchOutside(false);
            myDialogC.setContentView(R.layout.custom_dialog);

            final EditText mEdit = myDialogC.findViewById(R.id.ed_folder_name);
            TextView txt_dia = myDialogC.findViewById(R.id.txt_dia);
            TextView title = myDialogC.findViewById(R.id.title);
            TextView btn_cancel = myDialogC.findViewById(R.id.btn_cancel);
            View btn_ok = myDialogC.findViewById(R.id.btn_ok);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = mEdit.getText().toString();

                    if (n.isEmpty()) {
                        // The dialog stays open so the user can type again.
                        Toast.makeText(context, "FileName Can't be Empty!", Toast.LENGTH_SHORT).show();
                    } else {

                        from_file = new File(file.getParent(), file.getName());
                        // The rename stays in the same folder. For example, the input " trip 1 "
                        // becomes "trip 1.JPEG".
                        to_file = new File(file.getParent(), n.trim() + ".JPEG");
                        // renameTo returns false on failure. A failed rename keeps the current
                        // file, so the next bind still shows it.
                        if (from_file.renameTo(to_file)) {
                            isRenamed = true;
                        } else {
                            to_file = from_file;
                        }
                        // Rebinding rebuilds targetPath from to_file, or from the unchanged name
                        // if the rename failed.
                        notifyDataSetChanged();
                        myDialogC.dismiss();
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialogC.dismiss();
                }
            });

            myDialogC.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each row's views once, so binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView selected_image;
        TextView dimesion, fileName, saving_size_textview, rename_size_textview, replace_original, display_in_resize;
        LinearLayout tablelayout;

        public MyViewHolder(View view) {
            super(view);

            selected_image = view.findViewById(R.id.selected_image);
            dimesion = view.findViewById(R.id.dimesion);
            fileName = view.findViewById(R.id.fileName);
            saving_size_textview = view.findViewById(R.id.saving_size_textview);
            rename_size_textview = view.findViewById(R.id.rename_size_textview);
            replace_original = view.findViewById(R.id.replace_original);
            display_in_resize = view.findViewById(R.id.display_in_resize);
            tablelayout = view.findViewById(R.id.tableLayout);
        }
    }
}

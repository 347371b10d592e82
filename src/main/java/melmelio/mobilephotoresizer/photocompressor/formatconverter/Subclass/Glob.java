package melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass;

import java.util.ArrayList;

public class Glob {

    /**
     * The folder on external storage that the converters write and My creation lists.
     */
    public static String Edit_Folder_name = "Image Converter";

    /**
     * The paths checked in Photo_list_activity, in the order they were checked.
     */
    public static ArrayList<String> photouri = new ArrayList<>();
}

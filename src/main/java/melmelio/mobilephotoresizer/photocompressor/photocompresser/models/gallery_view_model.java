package melmelio.mobilephotoresizer.photocompressor.photocompresser.models;

import java.io.Serializable;

/**
 * One file of the resized gallery. Serializable, because the whole list travels to
 * Full_Screen_Image as the "LIST" extra.
 */
public class gallery_view_model implements Serializable {
    String fileName, filePath;
    long lastModify;

    public gallery_view_model(String fileName, String filePath, long lastModify) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.lastModify = lastModify;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLastModify() {
        return lastModify;
    }
}

/*
 * Holds four strings for one image entry: format, name, path and type, each with a getter and
 * setter.
 */
package melmelio.mobilephotoresizer.photocompressor.formatconverter.model;

public class all_format_image_model {
    String format, name, path, type;

    public all_format_image_model(String format, String name, String path, String type) {
        this.format = format;
        this.name = name;
        this.path = path;
        this.type = type;
    }

    /**
     * Leaves path and type null until their setters are called, so readers of such an object must
     * cope with null.
     */
    public all_format_image_model(String format, String name) {
        this.format = format;
        this.name = name;
    }

    /**
     * Leaves all four fields null.
     */
    public all_format_image_model() {
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package imagelist;

/** One saved image: its file path and MediaStore id. */
public class ImageItem {
    public final String path;
    public final String id;
    public boolean selected;

    public ImageItem(String path, String id, boolean selected) {
        this.path = path;
        this.id = id;
        this.selected = selected;
    }
}

package videofolder;

/**
 * One video folder (MediaStore bucket) with the path of a video in it. Items are equal when their
 * bucket ids are, so a list keeps one item a bucket.
 */
public class FolderItem {
    public final int bucketId;
    public final String bucketName;
    public final String path;
    public boolean selected;

    public FolderItem(int bucketId, String bucketName, String path, boolean selected) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FolderItem && ((FolderItem) other).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}

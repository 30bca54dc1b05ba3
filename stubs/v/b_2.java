// Stand-in for androidx's cursor loader, which the registries here do not serve: s() runs the
// query on the content resolver, on the calling thread.
package v;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class b_2 {
    private final Context context;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public b_2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /** Loads the cursor. */
    public Cursor s() {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}

/*
 * Queries MediaStore once, in the constructor, for the file paths of the videos in one bucket and
 * keeps them as the adapter's items. Each cell shows only the file name; a tap stores the full
 * path in the static ActivityVideoGallery.selectedVideoPath, sets RESULT_OK and finishes, so the
 * caller reads the path from that field, not from a result Intent.
 */
package com.fenrevel.videotopicsconverter.videogallery;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one folder, newest first: a cell shows the file name, and tapping it hands the
 * path to the caller through ActivityVideoGallery.selectedVideoPath, as the camera path does.
 */
public class VideoGalleryQuery extends ArrayAdapter<String> {
    private final Activity gallery;

    public VideoGalleryQuery(Activity gallery, int bucketId) {
        super(gallery, android.R.layout.simple_list_item_1, new ArrayList<String>());
        this.gallery = gallery;
        // Only the _data column, the file path, is fetched, filtered by bucket id and ordered
        // newest first by date taken; the query runs on the calling thread.
        Cursor cursor = gallery.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "bucket_id=?", new String[]{String.valueOf(bucketId)}, "datetaken DESC");
        try {
            // A null cursor leaves the list empty, and the finally block closes the cursor even
            // when reading throws.
            while (cursor != null && cursor.moveToNext()) {
                add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String path = getItem(position);
        TextView cell = (TextView) super.getView(position, convertView, parent);
        cell.setText(new File(path).getName());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityVideoGallery.selectedVideoPath = path;
                gallery.setResult(Activity.RESULT_OK);
                gallery.finish();
            }
        });
        return cell;
    }
}

/*
 * Lists video folders in the gallery's grid as text cells. A tap switches the same grid over to
 * that folder's videos by writing into the activity's fields: the static pickMode becomes 2, a new
 * VideoGalleryQuery for the bucket replaces mediaAdapter and is set on gridView, and titleText
 * shows the folder name.
 */
package com.fenrevel.videotopicsconverter.videogallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import videofolder.FolderItem;

/**
 * The folder grid of the video gallery: a cell shows the folder's name, and tapping it shows that
 * folder's videos in the same grid (pick mode 2).
 */
public class FolderAdapter extends ArrayAdapter<FolderItem> {
    private final ActivityVideoGallery gallery;

    public FolderAdapter(Context context, int resource, ArrayList<FolderItem> folders) {
        super(context, android.R.layout.simple_list_item_1, folders);
        // The context must be the ActivityVideoGallery itself; any other context makes this cast
        // throw ClassCastException.
        gallery = (ActivityVideoGallery) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FolderItem folder = getItem(position);
        // The superclass inflates or reuses simple_list_item_1, whose root is a TextView, and its
        // text is then replaced by the bucket name.
        TextView cell = (TextView) super.getView(position, convertView, parent);
        cell.setText(folder.bucketName);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityVideoGallery.pickMode = 2;
                gallery.mediaAdapter = new VideoGalleryQuery(gallery, folder.bucketId);
                gallery.gridView.setAdapter(gallery.mediaAdapter);
                gallery.titleText.setText(folder.bucketName);
            }
        });
        return cell;
    }
}

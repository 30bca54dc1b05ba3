/*
 * Shows each ImageItem as a square thumbnail, decoding its file through BitmapLoader on every
 * getView call. CROP scaling fills the whole cell, and the cell side is derived from the screen
 * width and the static ActivityImageOutput.columns.
 */
package imagelist;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenrevel.videotopicsconverter.BitmapLoader;
import com.fenrevel.videotopicsconverter.imageoutput.ActivityImageOutput;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved-image grid: a cell is a square thumbnail whose side is the screen width divided by
 * ActivityImageOutput.columns.
 */
public class ImageAdapter extends ArrayAdapter<ImageItem> {
    private final BitmapLoader bitmapLoader = new BitmapLoader();

    public ImageAdapter(Context context, int resource, ArrayList<ImageItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // E.g. a 1080-pixel-wide screen with 3 columns gives 360-pixel cells; integer division
        // drops any remainder.
        int side = getContext().getResources().getDisplayMetrics().widthPixels / ActivityImageOutput.columns;
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
        // Rotation 0 shows the file as stored; CROP decodes at about side x side and keeps the
        // centre square.
        cell.setImageBitmap(bitmapLoader.load(side, side, BitmapLoader.ScaleType.CROP, getContext(),
                Uri.fromFile(new File(getItem(position).path)), 0));
        return cell;
    }
}

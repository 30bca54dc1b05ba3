/*
 * Shows this converter's saved images in a grid and lets the user view, edit, share or delete each
 * one, or pick any gallery image to edit. The grid state is held in static fields: activity,
 * gridView, emptyLayout, cursor, adapter and imageItems. The static helpers can only run after
 * onCreate has set activity, gridView, emptyLayout and adManager. loadImages queries MediaStore
 * and hands the cursor to populateGrid, which copies each row into an ImageItem for the adapter. A
 * tap opens showImageDialog. A confirmed delete or a successful edit brings control back to
 * loadImages through refreshHandler.
 */
package com.fenrevel.videotopicsconverter.imageoutput;

import ads.AdCounter;
import ads.AdState;
import ads.BannerSize;
import ads.LoadRequest;

import imagelist.ImageAdapter;
import imagelist.ImageItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrevel.videotopicsconverter.ActivitEditImage;
import com.fenrevel.videotopicsconverter.ActivityMainLauncher;
import com.fenrevel.videotopicsconverter.R;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import androidx.loader.content.CursorLoader;

public class ActivityImageOutput extends Activity {
	/**
	 * Set in onCreate and used as the Context by every static helper, so those helpers fail if
	 * called before the activity is created.
	 */
	public static ActivityImageOutput activity;
	public static int columns = 2;
	/**
	 * Row count of the last query. onCreate reads it after loadImages to choose between the grid
	 * and the empty layout.
	 */
	static int imageCount;
	static LinearLayout emptyLayout;
	static Cursor cursor;
	static GridView gridView;
	static AdState adManager;
	static ArrayList<ImageItem> imageItems;
	/**
	 * Position of the last tapped cell. populateGrid scrolls back to it after a reload, so the
	 * grid keeps its place after an edit or delete.
	 */
	public static int selectedPosition;
	public static ImageAdapter adapter;
	/**
	 * Reload requests arrive here as messages, so the media-scan callback and onActivityResult
	 * both reach refreshImages through the same handler.
	 */
	static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshImages();
		}
	};
	/**
	 * Only one image dialog is tracked. Each showImageDialog call replaces it, and each action
	 * button dismisses the current one after acting.
	 */
	static Dialog dialog;
	static Button viewButton, editButton, deleteButton, shareButton;
	AdView adView;
	Button pickButton;
	private int pickRequestCode = 111;

	/**
	 * Builds a full-screen, untitled dialog for one image path with view, edit, delete and share
	 * actions. The path is captured by all four listeners.
	 */
	public static void showImageDialog(final String imagePath) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.setContentView(R.layout.view_activity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		viewButton = dialog.findViewById(R.id.view_button);
		editButton = dialog.findViewById(R.id.edit_button);
		deleteButton = dialog.findViewById(R.id.delete_button);
		shareButton = dialog.findViewById(R.id.share_button);
		buttonEffect(viewButton);
		buttonEffect(editButton);
		buttonEffect(deleteButton);
		buttonEffect(shareButton);
		viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivitEditImage.class);
				intent.putExtra("imagePath", imagePath);
				// Request code 3333 is matched in onActivityResult, which reloads the grid when
				// the editor returns RESULT_OK.
				activity.startActivityForResult(intent, 3333);
				dialog.dismiss();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once, while the separate confirmation dialog stays open to
				// decide whether the file is removed.
				confirmDeleteImage(imagePath);
				dialog.dismiss();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video-Image Converter");
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				// If no app can take the share intent, the exception is swallowed and the dialog
				// simply closes.
				try {
					activity.startActivity(Intent.createChooser(shareIntent, "Upload image via:"));
				} catch (ActivityNotFoundException anfe) {
				}
				dialog.dismiss();
			}
		});
	}

	static void refreshImages() {

		loadImages();
	}

	/**
	 * Tints the button background while a finger is down and clears the tint on release. Returning
	 * false lets the normal click listener still receive the touch.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setColorFilter(0x4d000000, PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				return false;
			}
		});
	}

	static void deleteImage(String path) {
		removeImageFile(path);
	}

	/**
	 * Only OK deletes anything. Cancel has an empty handler, so the alert just closes.
	 */
	public static void confirmDeleteImage(final String imagePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete");
		builder.setMessage("Do you want to delete this Image");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override 
		public void onClick(DialogInterface di, int i) {
    // The file and its MediaStore row are removed first, so the scan that follows sees the path
    // already gone.
    deleteImage(imagePath);
    // Rescan the deleted path, then reload the grid
    new Thread(new Runnable() {
      @Override
    public void run() {
        new Thread(new Runnable() {
            @Override
        public void run() {
    // The reload is sent from the scan completion callback rather than straight after the delete,
    // so the grid is rebuilt only once the scan for this path has finished.
    MediaScannerConnection.scanFile(activity, new String[] { imagePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            	refreshHandler.sendEmptyMessage(0);
            }
        });
        }
        }).start();
      }
    }).start();
   }
});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override 
		public void onClick(DialogInterface di, int i) {
		}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes the MediaStore row whose DATA column equals the path, then the file itself. If the
	 * file is already missing, only the row is removed.
	 */
	private static void removeImageFile(String fPath) {
		activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { fPath });
		final File file = new File(fPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Reloads the grid from MediaStore.
	 */
	private static void loadImages() {
		// populateGrid looks up DATA and _ID by name, so both must stay in this projection.
		final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN };
		// Clears the previous load's results so nothing stale remains if the new query returns
		// null.
		imageCount = 0;
		cursor = null;
		adapter = null;
		imageItems = null;
		gridView.setVisibility(View.VISIBLE);
		// loadInBackground runs the query on the calling thread. It keeps rows whose path contains
		// the converter's folder name and whose size is above zero, newest datetaken first.
		cursor = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + " like ? AND " + MediaStore.Images.Media.SIZE + " > ?", new String[] { "%MyVideoToImageConverter%", "0" }, "datetaken DESC").loadInBackground();
		if (cursor != null) {
			imageCount = cursor.getCount();
			// The count goes to adManager even when it is zero.
			adManager.setImageCount(imageCount);

		}
		try {
			gridView = activity.findViewById(R.id.gridview);
			if (cursor != null && cursor.getCount() > 0) {
				imageCount = cursor.getCount();
				if (imageCount < 1) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				populateGrid(cursor);
			} else {
				// This branch covers both a null cursor and zero rows: the empty layout is shown,
				// the grid is hidden and a toast is raised.
				if (imageCount < 1 || cursor == null) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				gridView.setVisibility(View.GONE);
				Toast.makeText(activity, "No Image Found.", Toast.LENGTH_SHORT).show();
				return;
			}
		} finally {
			// Closing here is safe for the grid, because populateGrid has already copied every row
			// into imageItems and the adapter never holds the cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private FrameLayout adContainer;

	public void actFinish(View view) {
		finish();
	}

	/**
	 * Walks every row by position and builds an ImageItem from its path and its _ID as a string.
	 * With zero rows, adapter and list are left as loadImages reset them.
	 */
	private static void populateGrid(final Cursor cursor) {
		if (cursor.getCount() > 0) {
			imageItems = new ArrayList<ImageItem>();
			for (int index = 0; index < cursor.getCount(); index++) {
				cursor.moveToPosition(index);
				int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				ImageItem item = new ImageItem(cursor.getString(pathColumn), String.valueOf(cursor.getInt(idColumn)), false);
				imageItems.add(item);
			}
			imageCount = imageItems.size();
			adapter = new ImageAdapter(activity, 0, imageItems);
			gridView.setAdapter(adapter);
			gridView.setSelection(selectedPosition);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					System.gc();
					selectedPosition = position;
					// imageItems and the adapter share the same order, so the tapped position
					// indexes the right path.
					showImageDialog(imageItems.get(position).path);
				}
			});
			activity.registerForContextMenu(gridView);
		}
	}

	/**
	 * Replaces whatever the container holds with a new banner sized to the screen. The ad request
	 * is made only when AdCounter.canRequestAds allows it.
	 */
	private void setupAd() {
		adContainer = findViewById(R.id.adview_container);
		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.banner_id));
		adView.setAdSize(getAdSize());
		adContainer.removeAllViews();
		adContainer.addView(adView);
		if (AdCounter.canRequestAds(this)) {
			LoadRequest adRequest = new LoadRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Converts the screen width from pixels to density-independent units. For example, 1080 px at
	 * density 2.75 gives (int) 392.7 = 392. On API 30 and above, the current window's bounds
	 * replace the display metrics width.
	 */
	public BannerSize getAdSize() {
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		float widthPixels = outMetrics.widthPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			widthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
		}
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return BannerSize.forWidth(this, adWidth);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3333 && resultCode == RESULT_OK) {
			try {
				refreshHandler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}
		if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			Intent intent = new Intent(activity, ActivitEditImage.class);
			intent.putExtra("imagePath", picturePath);
			activity.startActivityForResult(intent, 3333);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_output_activity);
		adManager = AdState.getInstance(this);
		activity = this;
		gridView = findViewById(R.id.gridview);
		columns = 2;
		pickButton = findViewById(R.id.pick_button);
		buttonEffect(pickButton);
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, pickRequestCode);
			}
		});

		// On every second visit the interstitial is shown in place of the banner
		if (!adManager.isAdFree()) {
			// AdCounter keeps this count in a static field across visits. It is reset to 0 once it
			// reaches 2, so visits go 1 for a banner, then 2 for an interstitial followed by a
			// reset. A missing interstitial falls back to the banner.
			AdCounter.imageOutputVisits += 1;
			if (AdCounter.imageOutputVisits >= 2) {
				if (ActivityMainLauncher.interstitialAd != null) {
					ActivityMainLauncher.interstitialAd.show(this);
				} else {
					setupAd();
				}
				AdCounter.imageOutputVisits = 0;
			} else {
				setupAd();
			}
		}
		// Must be assigned before loadImages, which toggles this layout's visibility.
		emptyLayout = findViewById(R.id.layout_empty);

		loadImages();
		if (imageCount < 1) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed with the activity, and any exception from that is ignored so
		// super.onDestroy still runs.
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pauses the banner while the activity is in the background, and onResume resumes it.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

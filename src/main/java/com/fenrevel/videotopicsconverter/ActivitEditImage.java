/*
 * Lets the user apply one of twenty effect buttons to a picture whose file path comes in the
 * "imagePath" intent extra, rotate it, choose a background color behind it, and save what the view
 * shows as a JPEG in a public folder. onCreate sizes a square image view, loads the picture scaled
 * to fit with its EXIF rotation, and loads a small thumbnail. It then starts PreviewTask, which
 * renders nineteen filtered thumbnails off the UI thread and sets them as button backgrounds.
 * setEffect starts from scaledBitmap each time, filters it in an AsyncTask and reapplies
 * rotationAngle, while rotateBitmap turns the shown workingBitmap directly. Whether a banner or an
 * interstitial is shown is chosen in onCreate from a shared visit counter, and the banner follows
 * the activity's pause, resume and destroy calls.
 */
package com.fenrevel.videotopicsconverter;

import ads.AdCounter;
import ads.AdState;
import ads.BannerSize;
import ads.LoadRequest;

import helpers.ImageEffects;
import helpers.LoadingDialog;

import interstitial.FullScreenAd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Meant to be started for a result: onBackPressed, actFinish and onDestroy each set RESULT_OK with
 * an empty intent, and a failure there is swallowed.
 */
public class ActivitEditImage extends Activity {

	/**
	 * Static, so the bitmap captured by the last press of the save button stays reachable after
	 * this activity ends; each save reassigns it.
	 */
	public static Bitmap savedBitmap;

	private FrameLayout adContainer;
	/**
	 * Stays null when the user is ad-free or when an interstitial is shown instead of a banner,
	 * which is why onPause, onResume and onDestroy check it first.
	 */
	AdView adView;

	/**
	 * One loader serves the full-size image, the thumbnail fallback and the rescale fallback in
	 * the save handler.
	 */
	BitmapLoader bitmapLoader = new BitmapLoader();
	/**
	 * scaledBitmap is the fit-to-view base that every effect starts from, workingBitmap is what
	 * the view currently shows and is replaced by rotateBitmap and setEffect, and thumbnailBitmap
	 * is the source of every effect preview.
	 */
	Bitmap workingBitmap, scaledBitmap, thumbnailBitmap;
	/**
	 * Id of the color button that currently has the 4-pixel margin; selectColorButton resets the
	 * view with this id when another color is picked, so it has to name a Button in the layout.
	 */
	int selectedColorId = 2131165282;
	/**
	 * Starts at the first effect, which matches the performClick on the first effect button at the
	 * end of onCreate and the selection made in showPreviews.
	 */
	int selectedEffectId = R.id.ImEffect1;
	Button effectsButton, backgroundButton;
	/**
	 * Side length in pixels of the square image view; it is also the width and height the picture
	 * is scaled to fit when loaded.
	 */
	int imageSize;
	ImageButton effectButton1, effectButton2, effectButton3, effectButton4,
			effectButton5, effectButton6, effectButton7, effectButton8, effectButton9,
			effectButton10, effectButton11, effectButton12, effectButton13, effectButton14,
			effectButton15,effectButton16,effectButton17,effectButton18,effectButton19,effectButton20;
	String imagePath;
	/**
	 * previewEffectN is the thumbnail filtered with the effect of button N+1; button 1 shows
	 * thumbnailBitmap itself, so there are nineteen previews for twenty buttons.
	 */
	Bitmap previewEffect1, previewEffect2, previewEffect3, previewEffect4,
			previewEffect5, previewEffect6, previewEffect7, previewEffect8,
			previewEffect9, previewEffect10, previewEffect11, previewEffect12,
			previewEffect13, previewEffect14, previewEffect15, previewEffect16,previewEffect17,previewEffect18,previewEffect19;
	ViewGroup.LayoutParams imageLayoutParams;
	TouchImageView imageView;
	/**
	 * The user's extra turn on top of the EXIF rotation, kept at 0, 90, 180 or 270 by
	 * rotateBitmap; setEffect applies it again after filtering, so choosing a new effect keeps the
	 * turn.
	 */
	int rotationAngle = 0;
	/**
	 * Clockwise degrees read from the file's EXIF data, passed to the loader for both the main
	 * image and the thumbnail fallback.
	 */
	int exifRotation;
	/**
	 * Full path of the last JPEG written; it is shown in the success toast and handed to the media
	 * scanner.
	 */
	String savedImagePath;
	Configuration configuration;
	AdState consentInfo;

	/**
	 * Converts dp to pixels with the logical density, rounding to nearest by adding 0.5 before the
	 * cast; for example, 70 dp at density 1.5 gives 105.5, which is cast to 105.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	// touch effects for Buttons
	public static void buttonEffect(View button) {
		// The listener only tints the background while the finger is down and returns false, so
		// the touch is not consumed and the button's click handling still runs.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// SRC_ATOP draws the tint only where the background already has pixels, so
					// transparent areas of the button stay transparent.
					v.getBackground().setColorFilter(0xe0f47521,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Clearing the filter on release restores the original look; invalidate forces
					// a redraw both when the tint is set and when it is cleared.
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				return false;
			}
		});
	}

	private int getSmallestScreenDimension() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The full display metrics are used, so the result is the shorter side in pixels; for
		// example, a 1080 x 2340 screen gives 1080, which onCreate uses as the starting image
		// side.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int screenHeight = displayMetrics.heightPixels;
		int screenWidth = displayMetrics.widthPixels;

		return Math.min(screenHeight, screenWidth);
	}

	/**
	 * Maps the file's EXIF orientation tag to the clockwise degrees the loader should rotate by.
	 * If the file can't be read, exif stays null and the result is 0. A missing tag reads as -1,
	 * and that value and the mirrored or transposed orientations all fall to the default of 0.
	 */
	public static int getExifRotation(String imgPath) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imgPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int rotation = 0;
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL: {
				rotation = 0;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_90: {
				rotation = 90;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_180: {
				rotation = 180;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_270: {
				rotation = 270;
				break;
			}
			default:
				rotation = 0;
			}
		}

		return rotation;
	}

	/**
	 * The container is emptied before the new AdView is added, so a repeated call never stacks
	 * banners. The view is added in every case, but a request is only built when
	 * AdCounter.canRequestAds allows it.
	 */
	private void loadAds() {
		// Initialize the FrameLayout for the ad container
		adContainer = findViewById(R.id.adContainerFrameLayout);

		// Initialize and configure the AdView
		adView = new AdView(this);

		adView.setAdUnitId(getResources().getString(R.string.smartAdUnitId));

		// The size has to be set before the view is added and loaded; buildAdSize derives it from
		// the current window width in dp.
		adView.setAdSize(buildAdSize());
		adContainer.removeAllViews(); // Remove any previous views
		adContainer.addView(adView);

		// load the ad only if ads may be requested
		if (AdCounter.canRequestAds(this)) 
		{
			// A default request with nothing added to it.
			LoadRequest adRequest = new LoadRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call below, including the default color
		// selection just after it.
		setContentView(R.layout.editimage_activity);
		
		// select the default background color button
		selectColorButton(findViewById(2131165305));

		// When this reports ad-free, no ad code runs, the visit counter is left alone and adView
		// stays null.
		consentInfo = AdState.getInstance(this);
		if (!consentInfo.isAdFree()) {

			// AdCounter.editImageVisits is shared across openings and only counts when ads are not
			// disabled. On the first opening it goes from 0 to 1 and a banner loads. On the second
			// it goes from 1 to 2: the launcher's interstitial is used if it is non-null,
			// otherwise a banner loads. The counter then goes back to 0, so the pattern repeats
			// every two openings.
			if (++AdCounter.editImageVisits >= 2) {
				// The interstitial is held in the launcher activity's static field; this activity
				// only shows it and never loads one.
				FullScreenAd interstitialAd = ActivityMainLauncher.interstitialAd;
				if (interstitialAd != null) {
					interstitialAd.show(this);

				} else {
					loadAds();

				}
				AdCounter.editImageVisits = 0;
			} else {
				loadAds();

			}

		}
		

		imageView = findViewById(R.id.effectedImageView);

		// set image width and height dynamically
		imageSize = getSmallestScreenDimension();
		imageLayoutParams = imageView.getLayoutParams();
		configuration = getResources().getConfiguration();
		// Sizing example: on a 480 x 800 screen with a small screen layout at 160 dpi (density
		// 1.0), imageSize starts at 480, drops by 70 to 410, then by 35 to 375.
		if ((configuration
				.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_SMALL) {
				imageSize = imageSize - dpToPx(70);
				}

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Only exactly 160 dpi, the DENSITY_DEFAULT value, takes the extra 35 dp off;
				// every other density keeps the value unchanged.
				int dens=metrics.densityDpi;
				if(dens==DisplayMetrics.DENSITY_DEFAULT)
				imageSize = imageSize - dpToPx(35);
				
				
		// Width and height both get imageSize, so the view is square before the bitmap is loaded
		// into it.
		imageLayoutParams.height = imageSize;
		imageLayoutParams.width = imageSize;
		imageView.setLayoutParams(imageLayoutParams);


		// The twenty buttons get their preview backgrounds later in PreviewTask.showPreviews, so
		// they have to be looked up before that task is started.
		effectButton1 = findViewById(R.id.ImEffect1);
		effectButton2 = findViewById(R.id.ImEffect2);
		effectButton3 = findViewById(R.id.ImEffect3);
		effectButton4 = findViewById(R.id.ImEffect4);
		effectButton5 = findViewById(R.id.ImEffect5);
		effectButton6 = findViewById(R.id.ImEffect6);
		effectButton7 = findViewById(R.id.ImEffect7);
		effectButton8 = findViewById(R.id.ImEffect8);
		effectButton9 = findViewById(R.id.ImEffect9);
		effectButton10 = findViewById(R.id.ImEffect10);
		effectButton11 = findViewById(R.id.ImEffect11);
		effectButton12 = findViewById(R.id.ImEffect12);
		effectButton13 = findViewById(R.id.ImEffect13);
		effectButton14 = findViewById(R.id.ImEffect14);
		effectButton15 = findViewById(R.id.ImEffect15);
		effectButton16 = findViewById(R.id.ImEffect16);
		effectButton17 = findViewById(R.id.ImEffect17);
		effectButton18 = findViewById(R.id.ImEffect18);
		effectButton19 = findViewById(R.id.ImEffect19);
		effectButton20 = findViewById(R.id.ImEffect20);

		// Read as a plain file path; the same path feeds the EXIF reader, the main decode and the
		// thumbnail fallback.
		imagePath = getIntent().getStringExtra("imagePath");

		// The rotation has to be known before decoding, because it is passed to the loader
		// together with the target size.
		exifRotation = getExifRotation(imagePath);

		// FIT scaling into imageSize x imageSize keeps the whole picture inside the square view.
		scaledBitmap = bitmapLoader.load(imageSize, imageSize, BitmapLoader.ScaleType.FIT, this,
				Uri.fromFile(new File(imagePath)), exifRotation);

		imageView.setImageBitmap(scaledBitmap);

		// At first both fields are the same object; later code only assigns new bitmaps to
		// workingBitmap and never draws into scaledBitmap, so scaledBitmap stays the unfiltered
		// base.
		workingBitmap = scaledBitmap;

		// apply touch effect on buttons
		Button rotateButton = findViewById(R.id.btn_rotate);
		buttonEffect(rotateButton);

		Button effectImageSet = findViewById(R.id.btn_baseEffectSet);
		buttonEffect(effectImageSet);

		Button effectImageBackground = findViewById(R.id.btn_baseEffectBackground);
		buttonEffect(effectImageBackground);

		Button buttonSave = findViewById(R.id.btn_base_save_image);
		buttonEffect(buttonSave);

		// These are the same two views as effectImageSet and effectImageBackground, looked up
		// again to attach click listeners.
		effectsButton = findViewById(R.id.btn_baseEffectSet);
		backgroundButton = findViewById(R.id.btn_baseEffectBackground);
		
		// The two listeners switch which of the two scroll panels is visible: the effect buttons
		// or the background color buttons.
		effectsButton.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
	        	effectsVisible(v);
	        }
		});
		backgroundButton.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
	        	bckgrndVisible(v);
	        }
		});

		// save image
		final Button saveButton = findViewById(R.id.btn_base_save_image);

		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The drawing cache captures what the view draws, including its background color,
				// rather than workingBitmap itself.
				imageView.setDrawingCacheEnabled(true);
				savedBitmap = imageView.getDrawingCache();
				try {
					// The cache bitmap belongs to the view and is released when caching is turned
					// off below, so a copy with the same config and mutability is taken first.
					savedBitmap = savedBitmap.copy(savedBitmap.getConfig(),
							savedBitmap.isMutable());
				} catch (Exception e) {
					System.gc();
					// If the copy throws, the loader rescales the bitmap to its own width and
					// height with FIT, and a mutable copy is taken from that result.
					savedBitmap = bitmapLoader.scale(savedBitmap, savedBitmap.getWidth(),
							savedBitmap.getHeight(), BitmapLoader.ScaleType.FIT);
					savedBitmap = savedBitmap.copy(
							savedBitmap.getConfig(), true);
					System.gc();

				}
				
				// saveBitmapToGallery shows its own toast on success and on a write failure.
				try {
					saveBitmapToGallery(savedBitmap);
				} catch (Exception e) {

				}

				// Turning caching off after the save means the next press rebuilds the capture
				// from the current drawing.
				imageView.setDrawingCacheEnabled(false);

			}
		});
		
		{
			// The thumbnail side is 70 dp scaled by the horizontal dpi, not the logical density;
			// see scaleDpByXdpi.
			int thumbnailDimension =scaleDpByXdpi(70);
			
				try {
					// The bundled drawable is tried first; if loading it throws, the user's own
					// picture is center-cropped to the square with CROP and the same EXIF rotation
					// instead.
					thumbnailBitmap = bitmapLoader.loadResource(
							getResources(), R.drawable.pic,
						thumbnailDimension, thumbnailDimension, BitmapLoader.ScaleType.FIT);
				} catch (Exception e) {
					thumbnailBitmap = bitmapLoader.load(thumbnailDimension,
							thumbnailDimension, BitmapLoader.ScaleType.CROP, this,
							Uri.fromFile(new File(imagePath)), exifRotation);
				}
			}

		// PreviewTask reads thumbnailBitmap and the effect button fields, so it has to start after
		// both have been set above.
		new PreviewTask().execute();


		// Simulates a tap on the first effect button, so the first shown image goes through the
		// same click handling as a user tap.
		effectButton1.performClick();

	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		try {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		} catch (Exception e) {

		}

		// Only non-null if loadAds created a banner during onCreate.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwarding pause and resume lets the banner stop and restart with the activity.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() // override the onBackPressed() method to return a result
	{
		try {
			// The result is set before super.onBackPressed finishes the activity, so the caller
			// also receives RESULT_OK when the user presses back.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		} catch (Exception e) {

		}
		super.onBackPressed();
	}

	public void actFinish(View v) // returns RESULT_OK to the caller and finishes
	{
		try {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		} catch (Exception e) {

		}

		// finish() runs even if setResult threw, since that failure is caught and ignored.
		finish();

	}

	/**
	 * Rotate the current image 90 degrees.
	 * 
	 * @param view the clicked view
	 */
	public void rotateBitmap(View view) {
		// Turns the currently shown bitmap, so an applied filter stays; rotationAngle is tracked
		// separately so that setEffect can repeat the same total turn on a fresh copy of
		// scaledBitmap.
		Matrix matrix = new Matrix();
		rotationAngle = rotationAngle + 90;
		// Wraps after a full turn: 270 + 90 = 360 is above 270, so the angle goes back to 0.
		if (rotationAngle > 270) {
			rotationAngle = 0;
		}
		matrix.postRotate(90);

		// A quarter-turn matrix swaps width and height in the new bitmap; filter true smooths the
		// resampling.
		workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
				workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);

		imageView.setImageBitmap(workingBitmap);
	}

	public void bckgrndVisible(View view)  {
		View scrl =    findViewById(R.id.scrl);
		View scrl1 =   findViewById(R.id.scrl1);
		// INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so the screen
		// does not shift when panels are switched.
		scrl.setVisibility(View.INVISIBLE);
		scrl1.setVisibility(View.VISIBLE);
		
	}
	
	
	public void effectsVisible(View view) {
		
		View scrl =    findViewById(R.id.scrl);
		View scrl1  =  findViewById(R.id.scrl1);
		scrl1.setVisibility(View.INVISIBLE);
		scrl.setVisibility(View.VISIBLE);
		
	}


	/**
	 * Each case starts again from scaledBitmap, so effects never stack on each other: case 1 uses
	 * it directly, and the others copy it, apply one filter, then apply the stored rotation. The
	 * filter runs in doInBackground off the UI thread, and onPostExecute then shows the result,
	 * marks the button and closes the dialog on the UI thread. An id that matches no case does
	 * nothing.
	 */
	public void setEffect(View view) {
		int viewId = view.getId();

		// The matrix is built once from the current rotationAngle and captured by the task, so a
		// rotation made while the task runs does not change the angle it uses.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotationAngle);
		// The try only covers what runs on this thread, such as showing the dialog and starting
		// the task; code inside doInBackground runs later on another thread, outside this block.
		try {
			switch (viewId) {
			case R.id.ImEffect1: {
				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						// Effect 1 is the unfiltered image with only the rotation applied.
						workingBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
								scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						// This step runs on the UI thread after the background work, which is why
						// the view and the button margins are only touched here.
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect1);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}

			case R.id.ImEffect2: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						// The filter receives a copy, so scaledBitmap itself is never the bitmap
						// passed to ImageEffects.
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.invert(workingBitmap);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect2);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();
				break;
			}

			case R.id.ImEffect3: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.greyscale(workingBitmap);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);

						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect3);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}

			case R.id.ImEffect4: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.saltAndPepper(workingBitmap);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect4);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}

			case R.id.ImEffect5: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						// Effects 5 to 10 call colorOverlay with a different color each;
						// PreviewTask makes the same calls for previews 4 to 9, so a change here
						// should be mirrored there to keep button and result alike.
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.BLUE);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect5);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect6: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);

				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.CYAN);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						selectEffectButton(R.id.ImEffect6);
						progressDialog.cancel();
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect7: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.GREEN);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect7);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect8: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.YELLOW);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect8);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect9: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.RED);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect9);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect10: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.colorOverlay(workingBitmap, Color.MAGENTA);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect10);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect11: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						// The sepia arguments match those used for previewEffect10 in PreviewTask.
						workingBitmap = ImageEffects.sepia(workingBitmap, 3, 67);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect11);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect12: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						// Effects 12 to 16 call sketch with different argument sets, and each set
						// is repeated for the preview one number lower in PreviewTask.
						workingBitmap = ImageEffects.sketch(workingBitmap, 10, 10, 10, 0);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect12);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect13: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.sketch(workingBitmap, 10, 0, 10, 0);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect13);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect14: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.sketch(workingBitmap, 10, 10, 0, 10);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect14);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect15: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.sketch(workingBitmap, 10, 0, 0, 10);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect15);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			case R.id.ImEffect16: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.sketch(workingBitmap, 10, 10, 5, 5);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect16);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
				
			case R.id.ImEffect17: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						// Effects 17 to 20 pass the same arguments as previews 16 to 19 in
						// PreviewTask.
						workingBitmap = ImageEffects.grayPencilSketch (workingBitmap, -60);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect17);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
			
			case R.id.ImEffect18: {

				LoadingDialog progressDialog = LoadingDialog.show(this,
						null, null);
				new AsyncTask<Void, Void, Void>() {
					protected Void applyEffect(Void... params) {
						workingBitmap = scaledBitmap.copy(
								scaledBitmap.getConfig(), scaledBitmap.isMutable());
						workingBitmap = ImageEffects.pencilSketch (workingBitmap, 2);
						workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
								workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
								true);
						return null;
					}

					protected void showResult(Void result) {
						super.onPostExecute(result);
						imageView.setImageBitmap(workingBitmap);
						progressDialog.cancel();
						selectEffectButton(R.id.ImEffect18);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return applyEffect(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showResult(result);
					}
				}.execute();

				break;
			}
				
				
				case R.id.ImEffect19: {

					LoadingDialog progressDialog = LoadingDialog.show(this,
							null, null);
					new AsyncTask<Void, Void, Void>() {
						protected Void applyEffect(Void... params) {
							workingBitmap = scaledBitmap.copy(
									scaledBitmap.getConfig(), scaledBitmap.isMutable());
							workingBitmap = ImageEffects.trace (workingBitmap, 50);
							workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
									workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
									true);
							return null;
						}

						protected void showResult(Void result) {
							super.onPostExecute(result);
							imageView.setImageBitmap(workingBitmap);
							progressDialog.cancel();
							selectEffectButton(R.id.ImEffect19);
						}

						@Override
						protected Void doInBackground(Void... params) {
							return applyEffect(params);
						}

						@Override
						protected void onPostExecute(Void result) {
							showResult(result);
						}
					}.execute();

					break;
				}
					
					
					case R.id.ImEffect20: {

						LoadingDialog progressDialog = LoadingDialog.show(this,
								null, null);
						new AsyncTask<Void, Void, Void>() {
							protected Void applyEffect(Void... params) {
								workingBitmap = scaledBitmap.copy(
										scaledBitmap.getConfig(), scaledBitmap.isMutable());
								workingBitmap = ImageEffects.darkSketch (workingBitmap);
								workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0,
										workingBitmap.getWidth(), workingBitmap.getHeight(), matrix,
										true);
								return null;
							}

							protected void showResult(Void result) {
								super.onPostExecute(result);
								imageView.setImageBitmap(workingBitmap);
								progressDialog.cancel();
								selectEffectButton(R.id.ImEffect20);
							}

							@Override
							protected Void doInBackground(Void... params) {
								return applyEffect(params);
							}

							@Override
							protected void onPostExecute(Void result) {
								showResult(result);
							}
						}.execute();

						break;
					}
				
			}// end switch case

		} // end try
		catch (Exception e) {

		}
	} // end of setEffect

	public void setBckColor(View v)    
	{
		// Each color button carries its color as a string tag, which Color.parseColor turns into
		// an int; parseColor throws on a tag it cannot parse.
		int viewID = v.getId();
		String colorHex = (String) v.getTag();
		
		// Every listed id runs the same two steps, marking that button selected and painting the
		// image view's background, while an id not listed leaves everything unchanged. Because the
		// save button captures the view's drawing, the color ends up in the saved JPEG wherever
		// the bitmap does not cover the square.
		switch(viewID)
		{
		
		case 2131165282:
			selectColorButton(findViewById(2131165282));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165283:
			selectColorButton(findViewById(2131165283));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165284:
			selectColorButton(findViewById(2131165284));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165285:
			selectColorButton(findViewById(2131165285));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165286:
			selectColorButton(findViewById(2131165286));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165287:
			selectColorButton(findViewById(2131165287));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165288:
			selectColorButton(findViewById(2131165288));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165289:
			selectColorButton(findViewById(2131165289));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165290:
			selectColorButton(findViewById(2131165290));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165291:
			selectColorButton(findViewById(2131165291));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165292:
			selectColorButton(findViewById(2131165292));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165293:
			selectColorButton(findViewById(2131165293));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165294:
			selectColorButton(findViewById(2131165294));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165295:
			selectColorButton(findViewById(2131165295));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165296:
			selectColorButton(findViewById(2131165296));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165297:
			selectColorButton(findViewById(2131165297));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165298:
			selectColorButton(findViewById(2131165298));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165299:
			selectColorButton(findViewById(2131165299));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165300:
			selectColorButton(findViewById(2131165300));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165301:
			selectColorButton(findViewById(2131165301));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165302:
			selectColorButton(findViewById(2131165302));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165303:
			selectColorButton(findViewById(2131165303));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165304:
			selectColorButton(findViewById(2131165304));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165305:
			selectColorButton(findViewById(2131165305));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165306:
			selectColorButton(findViewById(2131165306));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165307:
			selectColorButton(findViewById(2131165307));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165308:
			selectColorButton(findViewById(2131165308));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165309:
			selectColorButton(findViewById(2131165309));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165310:
			selectColorButton(findViewById(2131165310));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165311:
			selectColorButton(findViewById(2131165311));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165312:
			selectColorButton(findViewById(2131165312));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165313:
			selectColorButton(findViewById(2131165313));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165314:
			selectColorButton(findViewById(2131165314));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165315:
			selectColorButton(findViewById(2131165315));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165316:
			selectColorButton(findViewById(2131165316));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165317:
			selectColorButton(findViewById(2131165317));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		case 2131165318:
			selectColorButton(findViewById(2131165318));
			imageView.setBackgroundColor (Color.parseColor (colorHex));
			break;
		}

		
	}
	
	/**
	 * Selection is shown only by margins: the chosen button gets 4 pixels on each side (setMargins
	 * takes pixels, not dp), and the previously chosen one goes back to 0. Picking the same button
	 * again only sets its 4-pixel margin and resets nothing.
	 */
	private void selectColorButton(Button colorButton) {
		int newSelectedId = colorButton.getId();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(4, 4, 4, 4);
		colorButton.setLayoutParams(params);

		if (selectedColorId != newSelectedId) {
			// are anything selected, deselect that.
			colorButton = findViewById(selectedColorId);
			LinearLayout.LayoutParams params_notActive = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params_notActive.setMargins(0, 0, 0, 0);
			colorButton.setLayoutParams(params_notActive);
			// The stored id is updated last, so it still names the old button while that button is
			// being reset.
			selectedColorId = newSelectedId;
		}

	}

	/**
	 * Works like selectColorButton for the effect row; it is called from each effect task's result
	 * step and from showPreviews, both on the UI thread.
	 */
	private void selectEffectButton(int effectButtonID) {

		ImageButton effectButton = findViewById(effectButtonID);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(4, 4, 4, 4);

		effectButton.setLayoutParams(params);

		if (selectedEffectId != effectButtonID) {
			/* UnSelect the previous Effect Button */
			ViewGroup.MarginLayoutParams params_notActive = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params_notActive.setMargins(0, 0, 0, 0);
			effectButton = findViewById(selectedEffectId);
			effectButton.setLayoutParams(params_notActive);
			selectedEffectId = effectButtonID;
		}

	}

	/**
	 * Scales by the measured horizontal dpi over 160 (DENSITY_DEFAULT) instead of the logical
	 * density, then rounds; for example, 70 at xdpi 320 gives 140, and at xdpi 401 gives 175.4,
	 * which rounds to 175.
	 */
	public int scaleDpByXdpi(int valueToScaleInDp) {
		Resources r = getResources();

		float px = valueToScaleInDp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);

		return Math.round(px);
	}
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	/*
	 *  builds the effect previews off the UI thread
	 */
	private class PreviewTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and closed in showPreviews, both on the UI thread, so it covers
		 * the whole background run.
		 */
		LoadingDialog progressDialog;

		@Override
		 protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(ActivitEditImage.this, null,
					null);
		}

		/**
		 * Runs inside doInBackground. Each preview starts from its own copy of thumbnailBitmap, so
		 * the filters never affect each other or the plain thumbnail that button 1 shows. It only
		 * assigns fields; the buttons are set later on the UI thread.
		 */
		protected Void generatePreviews(Void... params) {
			previewEffect1 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect1 = ImageEffects.invert(previewEffect1);

			previewEffect2 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect2 = ImageEffects.greyscale(previewEffect2);

			previewEffect3 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect3 = ImageEffects.saltAndPepper(previewEffect3);

			previewEffect4 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect4 = ImageEffects.colorOverlay(previewEffect4, Color.BLUE);

			previewEffect5 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect5 = ImageEffects.colorOverlay(previewEffect5, Color.CYAN);

			previewEffect6 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect6 = ImageEffects.colorOverlay(previewEffect6, Color.GREEN);

			previewEffect7 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect7 = ImageEffects.colorOverlay(previewEffect7, Color.YELLOW);

			previewEffect8 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect8 = ImageEffects.colorOverlay(previewEffect8, Color.RED);

			previewEffect9 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect9 = ImageEffects.colorOverlay(previewEffect9, Color.MAGENTA);

			previewEffect10 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect10 = ImageEffects.sepia(previewEffect10, 3,67);

			previewEffect11 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect11 = ImageEffects.sketch(previewEffect11, 10, 10, 10, 0);

			previewEffect12 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect12 = ImageEffects.sketch(previewEffect12, 10, 0, 10, 0);

			previewEffect13 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect13 = ImageEffects.sketch(previewEffect13, 10, 10, 0, 10);

			previewEffect14 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect14 = ImageEffects.sketch(previewEffect14, 10, 0, 0, 10);

			previewEffect15 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect15 = ImageEffects.sketch(previewEffect15, 10, 10, 5, 5);
			
			previewEffect16 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect16 = ImageEffects.grayPencilSketch (previewEffect16,-60);
			
			previewEffect17 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect17 = ImageEffects.pencilSketch(previewEffect17,2);
			
			previewEffect18 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			previewEffect18 = ImageEffects.trace(previewEffect18,50);
			
			previewEffect19 = thumbnailBitmap.copy(
					thumbnailBitmap.getConfig(), thumbnailBitmap.isMutable());
			
			previewEffect19 = ImageEffects.darkSketch(previewEffect19);
			
			return null;
		}

		/**
		 * Called from onPostExecute on the UI thread; previewEffectN becomes the background of
		 * effectButton number N+1.
		 */
		void showPreviews(Void result) {
			super.onPostExecute(result);

			BitmapDrawable buttonBitmap = new BitmapDrawable(
					getResources(), thumbnailBitmap);
			// Button 1 gets the plain thumbnail and is marked selected, matching the unfiltered
			// effect that the performClick in onCreate applies.
			effectButton1.setBackgroundDrawable(buttonBitmap);
			selectEffectButton(R.id.ImEffect1);

			 buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect1);
			effectButton2.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect2);
			effectButton3.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect3);
			effectButton4.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect4);
			effectButton5.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect5);
			effectButton6.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect6);
			effectButton7.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect7);
			effectButton8.setBackgroundDrawable(buttonBitmap);

			// Button 9 also gets this preview as its image content, on top of the same bitmap set
			// as its background.
			effectButton9.setImageBitmap(previewEffect8);
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect8);
			effectButton9.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect9);
			effectButton10.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect10);
			effectButton11.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect11);
			effectButton12.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect12);
			effectButton13.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect13);
			effectButton14.setBackgroundDrawable(buttonBitmap);

			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect14);
			effectButton15.setBackgroundDrawable(buttonBitmap);
			
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect15);
			effectButton16.setBackgroundDrawable(buttonBitmap);
			
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect16);
			effectButton17.setBackgroundDrawable(buttonBitmap);
			
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect17);
			effectButton18.setBackgroundDrawable(buttonBitmap);
			
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect18);
			effectButton19.setBackgroundDrawable(buttonBitmap);
			
			buttonBitmap = new BitmapDrawable(getResources(),
					previewEffect19);
			effectButton20.setBackgroundDrawable(buttonBitmap);
			// The dialog closes only after all twenty buttons have their backgrounds.
			progressDialog.cancel();

		}

		@Override
		protected Void doInBackground(Void... params) {

			return generatePreviews(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showPreviews(result);
		}

	}

	/*
	 * adaptive banner size for the current window width
	 */
	public BannerSize buildAdSize() {
		// Starts from the display width and, on API 30 or newer, uses the current window's bounds
		// instead, so a narrower window gives a narrower banner.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int adWidthPixels = displayMetrics.widthPixels;
		
        
		// Check if the build version is Android 11 or higher (API level 30)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		    // Use the WindowMetrics API for Android 11 and above
		    WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
		    adWidthPixels = windowMetrics.getBounds().width();
		} 

		float density = displayMetrics.density;
		// Dividing by density turns pixels into dp: 1080 px at density 2.75 gives 392.7, which is
		// truncated to 392, and that dp value is what BannerSize.forWidth receives.
		int adWidth = (int) (adWidthPixels / density);

		return BannerSize.forWidth(this,adWidth);
	}

	/**
	 * Saves bitmap to local storage
	 * 
	 * @param savedBitmap: BitMap to save
	 */

	void saveBitmapToGallery(Bitmap savedBitmap) {

		// check android version
		File file;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

			// Get the public pictures directory
			file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + "/MyVideoToImageConverter");
		} // only for android 11 or above
		else {
			file = new File(Environment.getExternalStorageDirectory() + "/MyVideoToImageConverter");
		} // only for android 10 and lower
		try {
			// The result of mkdirs is not checked. If the folder cannot be made, opening the
			// stream throws, and the method shows a failure toast and skips the scan.
			if (!file.exists()) {
				file.mkdirs();
			}

			// Name the .jpg file by the current time to prevent naming conflicts
			// Names look like myImage<milliseconds>.jpg, so two saves in the same millisecond
			// write to the same file.
			String fileName = "myImage" + System.currentTimeMillis() + ".jpg";
			// The path is stored before the write, because the success toast shows it and the
			// media scan after the try reads it.
			savedImagePath = file + "/" + fileName;

			file = new File(file, fileName);

			// try-with-resources closes the stream even if flush throws, and that IOException then
			// reaches the catch below.
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Save the file as a JPEG with quality 90
				savedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			}

			Toast.makeText(this, "Image Saved: " + savedImagePath, Toast.LENGTH_LONG)
					.show();

			// register the saved image to be scanned by the media scanner.

		} catch (IOException e) {
			// On any IOException a failure toast is shown and the media scan is skipped.
			Toast.makeText(this, "There is some issue. Pl. try again", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Scanning adds the new file to the media store so that gallery apps list it; the
			// completion callback does nothing, and any exception from starting the scan is
			// ignored.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { savedImagePath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {

						}
					});

		} catch (Exception e) {

		}
	}

}// end of activity

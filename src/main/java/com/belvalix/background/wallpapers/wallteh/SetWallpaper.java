/*
 * Lets the user browse wallpapers bundled as drawables in a gallery, preview the selected one full
 * size, and either set it as the system wallpaper or copy it into the public Downloads folder.
 * onCreate builds two index-aligned lists of resource ids (full images and thumbnails) that the
 * adapter, the background decoder and both button actions all index by gallery position. Each
 * selection starts a WallpaperLoader that decodes the full image off the UI thread and replaces
 * the preview. After setting or saving, a message is written to shared preferences and dia_congo
 * is started to show it; an interstitial ad is shown after every 18 thumbnail bindings.
 */
package com.belvalix.background.wallpapers.wallteh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tools.dia_congo;

public class SetWallpaper extends Activity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {

	private ArrayList<Integer> imgarr;
	private ArrayList<Integer> ithumbs;
	private Bitmap ibmp;

	private ImageView iview;
	private Gallery itemgallery;
     int countad=0;
	private WallpaperLoader loader;
	private boolean boolwall;

	/**
	 * The raw stream of the drawable is handed to the system wallpaper service and closed by
	 * try-with-resources. Only on success is RESULT_OK set and the confirmation screen started; an
	 * IOException is just logged, so no message appears.
	 */
	private void applyWallpaper(int position) {
		try (InputStream wallpaper = getResources().openRawResource(imgarr.get(position))) {
			setWallpaper(wallpaper);
			setResult(RESULT_OK);
			showSetMessage();
		} catch (IOException r) {
			Log.e("Paperless System", "Failed to set wallpaper: " + r);
		}
	}

     InterstitialAd mInterstitialAd = new InterstitialAd(this);
     private void requestNewInterstitial() {
          // Skipping while a load is pending or an ad is already loaded avoids stacking duplicate
          // requests.
          if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
               mInterstitialAd.loadAd(new AdRequest.Builder().build());
          }
     }

     private void showInterstitial() {

          // The shared adshowncount is raised before the ad is shown; dia_congo reads it to choose
          // its image and link. When no ad is ready, this call only starts a load and nothing is
          // shown.
          if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
               editor  = prefs.edit();
               editor.putInt("adshowncount",prefs.getInt("adshowncount",0)+1);
               editor.apply();
               mInterstitialAd.show();
          }
          else {
               requestNewInterstitial();
          }

     }
	private void addWallpapers(Resources resources,
			String packageName, int arrayId) {
		// A name is kept only when both its drawable and a drawable named name + "_small" exist
		// (getIdentifier returns 0 otherwise). For a name "a", both "a" and "a_small" must exist.
		// Skipping both keeps ithumbs and imgarr the same length, so one position indexes both
		// lists.
		for (String image : resources.getStringArray(arrayId)) {
			final int reshandle = resources.getIdentifier(image,
					"drawable", packageName);
			if (reshandle == 0)
				continue;
		
			int thumbhandle = resources.getIdentifier(image + "_small",
					"drawable", packageName);
			
			if (thumbhandle == 0)
				continue;
			ithumbs.add(thumbhandle);
			imgarr.add(reshandle);

		}
	}

	private void loadWallpaperLists() {
		// Only the initial capacity; both lists grow past 24 if the arrays hold more names.
		final int capacity = 24;
		ithumbs = new ArrayList<Integer>(capacity);
		imgarr = new ArrayList<Integer>(capacity);
		Resources resources = getResources();
		
		final String packageName = getApplication().getPackageName();
		
		// Main wallpapers come first, then the extra ones, which fixes their gallery positions.
		addWallpapers(resources, packageName, R.array.wallpapers);
		addWallpapers(resources, packageName, R.array.extra_wallpapers);
		
	}
     /**
      * Set in onCreate; showSetMessage, showSaveMessage and showInterstitial need it, so they work
      * only after onCreate.
      */
     SharedPreferences prefs;
     SharedPreferences.Editor editor;

     public void showSetMessage(){

          // dia_congo reads congraMessage from the same preferences file in its onCreate; apply
          // updates the in-memory values at once, so the new text is there when that activity
          // starts.
          editor  = prefs.edit();
          editor.putString("congraMessage","Your wallpaper is set successfully");
          editor.apply();
          startActivity(new Intent(this, dia_congo.class));
     }

     public void showSaveMessage(){

          editor  = prefs.edit();
          editor.putString("congraMessage","Your wallpaper is downloaded at Download/Tulip Wallpapers");
          editor.apply();
          startActivity(new Intent(this, dia_congo.class));
     }



	@Override
	public void onClick(View v) {
		// Both actions use the gallery's currently selected position and close this screen
		// afterwards, whether or not setting or saving succeeded; the save message appears only
		// when saveWallpaper returns true.
		switch (v.getId()) {
		case R.id.setred:
			applyWallpaper(itemgallery.getSelectedItemPosition());
			finish();
			
			break;
		case R.id.savered:
			if (saveWallpaper(itemgallery.getSelectedItemPosition()))
                    showSaveMessage();
			finish();
			break;
		
		default:
			break;
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before the adapter is set, because getCount and getView read
		// ithumbs.
		loadWallpaperLists();
		setContentView(R.layout.selectitem);
		AdView adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

          prefs = this.getSharedPreferences("FILE_NAME", MODE_PRIVATE);
		itemgallery = findViewById(R.id.gallery);
		itemgallery.setAdapter(new ImageAdapter(this));
		itemgallery.setOnItemSelectedListener(this);
		// Selection callbacks are held back until a fling settles, so a full-size decode does not
		// start for every image passed over.
		itemgallery.setCallbackDuringFling(false);
		findViewById(R.id.setred).setOnClickListener(this);
		findViewById(R.id.savered).setOnClickListener(this);

		this.iview = findViewById(R.id.wallpaper);

          mInterstitialAd = new InterstitialAd(this);
          mInterstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));

          mInterstitialAd.setAdListener(new AdListener() {
               @Override
               public void onAdClosed() {
                    requestNewInterstitial();
               }
          });
          requestNewInterstitial();

	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A decode still running when the activity is destroyed is cancelled so it does not
		// deliver a bitmap to a finished activity.
		if (this.loader != null
				&& this.loader.getStatus() != WallpaperLoader.Status.FINISHED) {
			this.loader.cancel(true);
			this.loader = null;
		}
	}

	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// A newer selection cancels the unfinished decode, so only the latest selection updates
		// the preview.
		if (this.loader != null
				&& this.loader.getStatus() != WallpaperLoader.Status.FINISHED) {
			this.loader.cancel();
		}
		this.loader = (WallpaperLoader) new WallpaperLoader()
				.execute(position);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolwall = false;
	}


	/**
	 * Decodes one full-size wallpaper at full colour depth (ARGB_8888, no dithering) for the
	 * preview.
	 */
	class WallpaperLoader extends AsyncTask<Integer, Void, Bitmap> {
		BitmapFactory.Options mOptions;

		WallpaperLoader() {
			this.mOptions = new BitmapFactory.Options();
			mOptions.inDither = false;
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		void cancel() {
			// requestCancelDecode stops a decode already in progress inside BitmapFactory;
			// cancel(true) then marks the task cancelled and interrupts its thread.
			this.mOptions.requestCancelDecode();
			super.cancel(true);
		}

		@Override
		protected Bitmap doInBackground(Integer[] params) {
			if (this.isCancelled())
				return null;
			try {
				return BitmapFactory
						.decodeResource(SetWallpaper.this.getResources(),
								imgarr.get(params[0]), this.mOptions);
			} catch (OutOfMemoryError e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			if (b == null)
				return;

			// mOptions.mCancel is set by requestCancelDecode, so a decode cancelled that way is
			// discarded even if it finished.
			if (!this.isCancelled() && !this.mOptions.mCancel) {
				// The previous preview bitmap is recycled before the new one replaces it; keeping
				// the new one in ibmp lets the next load recycle it in turn.
				if (SetWallpaper.this.ibmp != null)
					SetWallpaper.this.ibmp.recycle();

				final ImageView imageView = SetWallpaper.this.iview;
				imageView.setImageBitmap(b);
				SetWallpaper.this.ibmp = b;
				
				final Drawable drawable = imageView.getDrawable();
				drawable.setFilterBitmap(true);
				drawable.setDither(true);
				
				imageView.postInvalidate();
				SetWallpaper.this.loader = null;
			} else {
				// A decoded bitmap that will not be shown is recycled at once to free its memory.
				b.recycle();
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		ImageAdapter(SetWallpaper context) {
			this.mLayoutInflater = context.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return SetWallpaper.this.ithumbs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
               // Counts every view binding, including rebinding while scrolling, not distinct
               // images; on the 18th call an interstitial is attempted and the count restarts at
               // 0.
               countad++;
               if (countad == 18) {
                    showInterstitial();
                    countad = 0;
               }
			ImageView image;
			
			// Recycled views are reused; only a missing one is inflated from the layout.
			if (convertView == null) {
				image = (ImageView) this.mLayoutInflater.inflate(
						R.layout.fitwallpaper, parent, false);
			} else {
				image = (ImageView) convertView;
			}

			
			final int thumbResId = ithumbs.get(position);
				image.setImageResource(thumbResId);
				Drawable thumbnailImage = image.getDrawable();
			if (thumbnailImage != null) {
				thumbnailImage.setDither(true);
			} else {
				Log.e("Paperless System", String.format(
						"Error decoding thumbnail resId=%d for wallpaper #%d",
						thumbResId, position));
			}

			return image;
		}
	}

	// Copies the drawable "image<position+1>" into Download/Tulip Wallpapers and returns whether
	// it was saved
	private boolean saveWallpaper(int position) {
		Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(imgarr.get(position)));
		File file;
		InputStream iss;
		String imageName = "image" + (position + 1);
		// Files go to a "Tulip Wallpapers" folder under the public Downloads directory, named
		// image1.jpg, image2.jpg and so on by position.
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Tulip Wallpapers");
		createDirIfNotExists(file.getAbsolutePath());
		file =new File(file+"/"+imageName+".jpg");
		// The bytes are copied straight from the drawable named imageName, so the file is saved without
		// re-encoding.
		iss= this.getResources().openRawResource(this.getResources().getIdentifier(imageName, "drawable", this.getPackageName()));
		try {
               copy(iss, file);
               return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void copy(InputStream iss, File file) throws IOException {
		FileOutputStream outputStream = null;
		// Both streams are closed however the copy ends, iss also when the file cannot be made.
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();

			outputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int noByte = 0;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the bytes actually read.
			while ((noByte = iss.read(buffer)) > 0) {
				outputStream.write(buffer, 0, noByte);
			}
		} finally {
			iss.close();
			if (outputStream != null)
				outputStream.close();
		}
          // Reached only when the copy did not throw, so only complete files are registered with
          // the media store.
          addImageGallery(file);

	}

	/**
	 * Inserts a row with the file path, JPEG type and the current time as date taken, so gallery
	 * apps can list the saved image.
	 */
	private void addImageGallery(File file) {
		ContentValues value = new ContentValues();
		value.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		value.put(MediaStore.Images.Media.DATE_TAKEN,
				System.currentTimeMillis());
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				value);

	}

     /**
      * Returns true when the folder already exists or was created, and false only when mkdirs
      * fails.
      */
     public static boolean createDirIfNotExists(String path) {
          boolean ret = true;

          File file = new File(path);
          if (!file.exists()) {
               if (!file.mkdirs()) {
                    Log.e("TravellerLog :: ", "Problem creating Image folder");
                    ret = false;
               }
          }
          return ret;

     }
}

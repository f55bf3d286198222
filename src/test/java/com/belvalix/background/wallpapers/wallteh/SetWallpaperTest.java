/*
 * Drives the SetWallpaper activity under Robolectric and checks what it leaves behind: gallery
 * thumbnails, the preview, the system wallpaper, the saved file with its MediaStore row, the
 * message in shared preferences, the dialog it starts, and the interstitial count. Every test
 * builds the activity through start, which captures background loads in a list, so a test decides
 * when and in what order they run. The ad test relies on the InterstitialAd under stubs, which
 * loads as soon as it is requested and closes as soon as it is shown.
 */
package com.belvalix.background.wallpapers.wallteh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tools.dia_congo;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {
    // Full images image1..image4 are filled with these colours, their thumbnails likewise.
    private static final int[] COLOURS = {0xC62828, 0x2E7D32, 0x1565C0, 0xF9A825};

    /**
     * Background tasks handed to the AsyncTask executor pile up here and run only when a test
     * calls run on them.
     */
    private final List<Runnable> loads = new ArrayList<>();

    /**
     * The executor must be swapped before the activity is built, or loads started during setup
     * would escape the list.
     */
    private SetWallpaper start() {
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        return Robolectric.buildActivity(SetWallpaper.class).setup().get();
    }

    /**
     * Compares only the centre pixel, and only blue, green and red (shifts 0, 8 and 16; alpha is
     * skipped), each within 8 to absorb small colour shifts from decoding or scaling; for 0xC62828
     * a red of 0xC3 passes.
     */
    private static void assertColour(int expected, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, pixel >> shift & 0xFF, 8);
        }
    }

    /**
     * SetWallpaper hands its message over through the FILE_NAME preferences, starts dia_congo, and
     * finishes itself.
     */
    private static void assertMessageAndDialog(SetWallpaper activity, String message) {
        assertEquals(message, activity.getSharedPreferences("FILE_NAME", 0).getString("congraMessage", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(dia_congo.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseFillsGalleryWithThumbnailsInArrayOrder() {
        SetWallpaper activity = start();
        SpinnerAdapter adapter = ((Gallery) activity.findViewById(R.id.gallery)).getAdapter();

        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) {
            // A null convertView makes the adapter build a fresh ImageView for each position.
            ImageView thumb = (ImageView) adapter.getView(i, null, null);
            assertColour(COLOURS[i], ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        }
    }

    @Test
    public void previewShowsSelectedImageAndNewerSelectionCancelsOlder() {
        SetWallpaper activity = start();
        // Drops the loads queued during setup, so the two selections below sit at indices 0 and 1.
        loads.clear();
        activity.onItemSelected(null, null, 1, 1);
        activity.onItemSelected(null, null, 2, 2);
        // The newer load finishes first; the older one must not replace its preview.
        loads.get(1).run();
        // The tasks only post their results; idling the main looper then delivers the newer result
        // first and the older one last, which is the case the preview must ignore.
        loads.get(0).run();
        shadowOf(activity.getMainLooper()).idle();

        ImageView preview = activity.findViewById(R.id.wallpaper);
        assertColour(COLOURS[2], ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void setAsWallpaperSetsSelectedImageAndOpensDialog() {
        SetWallpaper activity = start();
        ((Gallery) activity.findViewById(R.id.gallery)).setSelection(1);

        activity.findViewById(R.id.setred).performClick();

        // The shadow records the bitmap passed for the system wallpaper, so the pixel check sees
        // what was set.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertColour(COLOURS[1], wallpaper);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertMessageAndDialog(activity, "Your wallpaper is set successfully");
    }

    @Test
    public void saveCopiesImageBytesAndRegistersItWithMediaStore() throws Exception {
        SetWallpaper activity = start();
        ((Gallery) activity.findViewById(R.id.gallery)).setSelection(2);

        activity.findViewById(R.id.savered).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Tulip Wallpapers/image3.jpg");
        try (InputStream original = activity.getResources().openRawResource(R.drawable.image3)) {
            // Byte equality with the raw resource shows the file is copied as is, not decoded and
            // re-encoded.
            assertArrayEquals(original.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        // Exactly one MediaStore row, whose DATA column holds the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertMessageAndDialog(activity, "Your wallpaper is downloaded at Download/Tulip Wallpapers");
    }

    @Test
    public void saveThatCannotWriteShowsNoSuccessMessage() throws Exception {
        SetWallpaper activity = start();
        // A plain file where the folder should be makes the copy fail.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the parent first so the plain file below can be made.
        downloads.mkdirs();
        new File(downloads, "Tulip Wallpapers").createNewFile();

        activity.findViewById(R.id.savered).performClick();

        // A failed copy leaves no message, starts no dialog and inserts no MediaStore row.
        assertNull(activity.getSharedPreferences("FILE_NAME", 0).getString("congraMessage", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void everyEighteenthGetViewShowsInterstitialOrRequestsOne() {
        SetWallpaper activity = start();
        SpinnerAdapter adapter = ((Gallery) activity.findViewById(R.id.gallery)).getAdapter();
        // The test reads and writes countad, prefs and mInterstitialAd directly, so these fields
        // must stay visible to this package.
        activity.countad = 0;
        for (int i = 0; i < 17; i++) {
            adapter.getView(0, null, null);
        }
        assertEquals(0, activity.prefs.getInt("adshowncount", 0));

        // Starting from countad 0, the 18th call is the one that shows an ad and raises
        // adshowncount from 0 to 1.
        adapter.getView(0, null, null);
        assertEquals(1, activity.prefs.getInt("adshowncount", 0));
        // The shown ad closed, and the next one was requested.
        assertTrue(activity.mInterstitialAd.isLoaded());

        // With none loaded, the 18th call only requests one.
        activity.mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        // The fresh ad has not been loaded, so the next 18th call cannot show it and adshowncount
        // stays 1, yet the call still requests one, as isLoaded then proves.
        for (int i = 0; i < 18; i++) {
            adapter.getView(0, null, null);
        }
        assertEquals(1, activity.prefs.getInt("adshowncount", 0));
        assertTrue(activity.mInterstitialAd.isLoaded());
    }
}

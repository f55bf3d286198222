/*
 * Checks the dia_congo rating dialog, whose image and Yes target depend on the adshowncount value
 * in the FILE_NAME preferences. Tests seed that count through open before the activity is built,
 * then read back the image resource, the started intent's URI, or the count after No. One test
 * runs SetWallpaper first, so the dialog gets its message through the real hand-off.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalix.background.wallpapers.wallteh.R;
import com.belvalix.background.wallpapers.wallteh.SetWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dia_congoTest {
    private static final String PACKAGE = "com.belvalix.background.wallpapers.wallteh";

    /**
     * Same file and keys that SetWallpaper and dia_congo use.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FILE_NAME", 0);
    }

    private dia_congo open(int adshowncount) {
        // Written before building, because the dialog reads the count while it is created.
        prefs().edit().putInt("adshowncount", adshowncount).apply();
        return Robolectric.buildActivity(dia_congo.class).setup().get();
    }

    private static Uri clickYes(dia_congo dialog) {
        dialog.findViewById(R.id.btn_dia_yes).performClick();
        assertTrue(dialog.isFinishing());
        // Yes must finish the dialog; the URI of the activity it started is what the tests
        // compare.
        return shadowOf(dialog).getNextStartedActivity().getData();
    }

    private static int image(dia_congo dialog) {
        ImageView img = dialog.findViewById(R.id.rate_5star_img);
        // The shadow reports the resource id the drawable was inflated from, so tests compare
        // R.drawable ids.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsMessageSetBySetWallpaperWithRatingImage() {
        SetWallpaper wallpapers = Robolectric.buildActivity(SetWallpaper.class).setup().get();
        wallpapers.findViewById(R.id.setred).performClick();
        Intent started = shadowOf(wallpapers).getNextStartedActivity();

        // Building from the intent SetWallpaper started keeps that hand-off real.
        dia_congo dialog = Robolectric.buildActivity(dia_congo.class, started).setup().get();

        TextView body = dialog.findViewById(R.id.rate_5star_dialog_body);
        assertEquals("Your wallpaper is set successfully", body.getText().toString());
        assertEquals(R.drawable.common_img_5star, image(dialog));
    }

    @Test
    public void yesOpensMarketOrPlayStorePageOfThisApp() {
        assertEquals("market://details?id=" + PACKAGE, clickYes(open(1)).toString());

        String web = "http://play.google.com/store/apps/details?id=" + PACKAGE;
        // With activity checking on, the market URI resolves to nothing, while the web URL is
        // given a handler, so the dialog falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        assertEquals(web, clickYes(open(1)).toString());
    }

    @Test
    public void afterTwoInterstitialsShowsPublisherImageAndYesOpensDeveloperPage() {
        // A count of 2 swaps both the image and the Yes target to the publisher page.
        dia_congo dialog = open(2);

        assertEquals(R.drawable.common_img_publisher_apps, image(dialog));
        assertEquals("https://play.google.com/store/apps/developer?id=ExamplePublisher", clickYes(dialog).toString());
    }

    @Test
    public void noShowsLoadedInterstitialAndCloses() {
        dia_congo dialog = open(0);

        dialog.findViewById(R.id.btn_dia_no).performClick();

        // No shows the loaded interstitial, raising the count from 0 to 1, and closes the dialog.
        assertEquals(1, prefs().getInt("adshowncount", 0));
        assertTrue(dialog.isFinishing());
    }
}

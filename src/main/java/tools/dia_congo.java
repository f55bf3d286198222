/*
 * Shows a short confirmation screen after a wallpaper is set or saved, with the message text taken
 * from the shared preferences SetWallpaper wrote. The adshowncount value in those same preferences
 * decides both the image shown and where the yes button leads: below 2 it opens this app's store
 * page, otherwise the publisher's page. The no button shows an interstitial if one has loaded,
 * counts it, and closes. Both buttons close the screen.
 */
package tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalix.background.wallpapers.wallteh.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class dia_congo extends Activity {

    public Activity c;
    Button btn_yes;
    Button btn_no;
    String congo_text;
    private InterstitialAd mInterstitialAd;
    SharedPreferences prefs;
    String developerName;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Same file name and mode (private) as SetWallpaper, so both share adshowncount and
        // congraMessage.
        prefs = this.getSharedPreferences("FILE_NAME", MODE_PRIVATE);

        developerName = "ExamplePublisher";

        setContentView(R.layout.dia_congra);
        btn_yes = findViewById(R.id.btn_dia_yes);
        btn_no = findViewById(R.id.btn_dia_no);



        btn_yes.setOnClickListener(new RateClickListener());
        btn_no.setOnClickListener(new CloseClickListener());

         ImageView img = findViewById(R.id.rate_5star_img);

         // Counts 0 and 1 show the five-star rating image; 2 or more shows the publisher's apps
         // image, matching where the yes button then leads.
         if (prefs.getInt("adshowncount",0)<2){
              img.setImageResource(R.drawable.common_img_5star);
         }
         else {
              img.setImageResource(R.drawable.common_img_publisher_apps);
         }

          TextView textView = findViewById(R.id.rate_5star_dialog_body);

          // Without a stored message the default null is passed, and the text view shows nothing.
          textView.setText(prefs.getString("congraMessage",null));

    }


    class RateClickListener implements android.view.View.OnClickListener {

        public void onClick(View v) {

             if (prefs.getInt("adshowncount", 0)<2){
                  // The market scheme is handled by an installed store app; when none can take it,
                  // the same page is opened through its web address.
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                  browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                          Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                          Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                  try {
                       startActivity(browserIntent);
                  } catch (ActivityNotFoundException anfe) {
                       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                  }
             }
             else {
                  // After two or more counted ads, yes leads to the publisher's page on the store
                  // website instead of the rating page.
                  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id="+ developerName));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                          Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                          Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                  try{
                       startActivity(intent);
                  }
                  catch (ActivityNotFoundException anfe) {
                       finish();
                  }
               }

            finish();
        }
    }

    class CloseClickListener implements android.view.View.OnClickListener {

        public void onClick(View v) {
            // adshowncount rises only when an ad is actually shown, adding to the count
            // SetWallpaper keeps for its own interstitials.
            if (mInterstitialAd.isLoaded()) {
               mInterstitialAd.show();
                editor  = prefs.edit();
                editor.putInt("adshowncount",prefs.getInt("adshowncount",0)+1);
                editor.apply();
            }
            finish();
        }
    }

}

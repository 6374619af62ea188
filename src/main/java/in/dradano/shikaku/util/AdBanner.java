package in.dradano.shikaku.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.dradano.shikaku.R;

/**
 * Fills the included ad_banner layout of a screen with its promo and opens the store link on
 * Install now, as the play screen does.
 */
public class AdBanner {

    public static void show(final Activity activity, int screen) {
        Bundle adBundle = AdBundleFactory.ofLevel(screen).buildAdBundle();
        ((TextView) activity.findViewById(R.id.textview_ad_banner_content)).setText(adBundle.getInt("ad_title"));
        ((ImageView) activity.findViewById(R.id.imageview_ad_banner_app_icon)).setImageResource(adBundle.getInt("ad_icon"));
        activity.findViewById(R.id.textview_ad_banner_install_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                activity.startActivity(intent);
            }
        });
    }
}

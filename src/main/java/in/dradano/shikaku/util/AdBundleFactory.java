/*
 * Builds a Bundle holding two resource ids, a string under "ad_title" and a drawable under
 * "ad_icon", chosen by the screen number given to ofLevel. Number 1 picks one of two pairs at
 * random, 2 and 3 give fixed pairs, and any other number returns an empty bundle.
 */
package in.dradano.shikaku.util;

import android.os.Bundle;

import in.dradano.shikaku.R;

import java.util.Random;

public class AdBundleFactory {

    private int level;

    public static AdBundleFactory ofLevel(int level) {
        AdBundleFactory adBundleFactory = new AdBundleFactory();
        adBundleFactory.level = level;
        return adBundleFactory;
    }

    public Bundle buildAdBundle() {

        Bundle adBundle = new Bundle();

        switch (level) {
            case 1: // from play activity
                Random random = new Random();
                // nextInt(2) yields 0 or 1, so each pair has an equal chance.
                if (random.nextInt(2) == 0) {
                    adBundle.putInt("ad_title", R.string.play_screen_ad_content_1);
                    adBundle.putInt("ad_icon", R.drawable.ic_skipcounting);
                } else {
                    adBundle.putInt("ad_title", R.string.play_screen_ad_content_2);
                    adBundle.putInt("ad_icon", R.drawable.ic_placevalue);
                }
                break;
            case 2: // from level select activity
                adBundle.putInt("ad_title", R.string.level_select_screen_ad_content);
                adBundle.putInt("ad_icon", R.drawable.ic_magicsquare);
                break;
            case 3: // from achievments activity
                adBundle.putInt("ad_title", R.string.achievements_screen_ad_content);
                adBundle.putInt("ad_icon", R.drawable.ic_magicsquare);
                break;
        }

        return adBundle;
    }
}

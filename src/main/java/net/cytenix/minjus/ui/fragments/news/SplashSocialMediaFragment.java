/*
 * Static detail screen that only inflates the social media splash layout; it loads no data and
 * handles no clicks.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SplashSocialMediaFragment extends CustomFragment implements DetailInterface {

    public SplashSocialMediaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_social_media_splash, container, false);
    }

}

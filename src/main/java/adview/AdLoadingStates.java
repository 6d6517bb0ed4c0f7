package adview;

import android.view.View;

import com.lanvilor.ads.AdLoadingState;
import com.lanvilor.app.R;

/**
 * Records the loading state of the banner shown in an ad container, on the container itself.
 */
public final class AdLoadingStates {

    private AdLoadingStates() {
    }

    public static void setLoadingState(View adView, AdLoadingState state) {
        adView.setTag(R.id.adsView, state);
    }
}

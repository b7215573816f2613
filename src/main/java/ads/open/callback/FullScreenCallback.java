package ads.open.callback;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.lorvotor.doll.AppOpenManager;

/**
 * The app-open ad's full-screen callback: once it is dismissed the next ad loads.
 */
public class FullScreenCallback extends FullScreenContentCallback {
    private final AppOpenManager manager;

    public FullScreenCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The shown ad is spent, so clear it and the showing flag before asking for the next one.
        manager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        manager.loadAd();
    }
}

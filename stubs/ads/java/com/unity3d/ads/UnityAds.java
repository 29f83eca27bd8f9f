/* Stand-in for the Unity Ads SDK (not served by any registry here): no network, no real ads. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** load reports the placement loaded; show reports its start and completion, on the main thread. */
public class UnityAds {
    public enum UnityAdsLoadError {
    }

    public enum UnityAdsShowError {
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * Never fails or skips, unlike the SDK; the activity and options go unused.
     */
    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options,
                            final IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}

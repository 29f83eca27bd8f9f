/* Stand-in for the Unity Ads SDK (not served by any registry here): no network, no real ads. */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}

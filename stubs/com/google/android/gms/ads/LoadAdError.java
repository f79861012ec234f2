package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: no ad network exists,
 * so every load reports onAdFailedToLoad. Only the members Paint calls.
 */
public class LoadAdError {
}

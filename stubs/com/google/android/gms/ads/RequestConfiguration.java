package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: no ad network exists,
 * so every load reports onAdFailedToLoad. Only the members Paint calls.
 */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    private final String maxAdContentRating;

    RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private String maxAdContentRating;

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}

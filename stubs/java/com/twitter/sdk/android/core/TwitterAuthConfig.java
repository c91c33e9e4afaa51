// Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterAuthConfig): the app's consumer
// key and secret (the stand-in signs nothing with the secret).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}

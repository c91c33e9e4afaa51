// Stand-in for the TikTok OpenSDK (com.tiktok.open.sdk.auth.utils.PKCEUtils): makes the PKCE code
// verifier, a random string of unreserved URI characters.
package com.tiktok.open.sdk.auth.utils;

import java.security.SecureRandom;

public final class PKCEUtils {

    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    private PKCEUtils() {
    }

    public static String generateCodeVerifier() {
        SecureRandom random = new SecureRandom();
        StringBuilder verifier = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            verifier.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return verifier.toString();
    }
}

package common.base.data.remote.helper;

import java.security.SecureRandom;

/**
 * Random values for request headers.
 */
public final class ChannelInfo {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ChannelInfo() {
    }

    /**
     * A string of {@code length} random letters and digits, e.g. the request nonce.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

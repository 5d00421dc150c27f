package security;

import java.io.IOException;

/**
 * Checks a purchase's signature against the app's Play public key. This build holds no key, so
 * no signature can be checked and every purchase is refused.
 */
public final class Security {

    public static boolean verifyPurchase(String signedData, String signature) throws IOException {
        return false;
    }
}

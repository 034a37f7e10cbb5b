/*
 * Verifies a purchase by turning a base64 X.509 RSA public key into a PublicKey and checking a
 * base64 SHA1withRSA signature over the purchase text with it. verifyPurchase screens out empty
 * input, generatePublicKey reports any unusable key as IOException, and verify reports any bad
 * signature as false. A platform lacking the algorithm ends as a RuntimeException.
 */
package com.dalbetro.cerealbox;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data was signed with the app's key.
 */
public class BillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only when signature is the base64 SHA1withRSA signature of signedData under
     * base64PublicKey, a base64 X.509 RSA public key. An empty field gives false; a key that
     * doesn't decode or isn't valid throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }

    /**
     * Base64 errors surface as IllegalArgumentException and bad key bytes as
     * InvalidKeySpecException, and both become one checked IOException.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A platform without RSA is not a key fault, so it is rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    /**
     * Decoding, key and signature errors all give false, so a malformed signature can't be told
     * apart from a wrong one.
     */
    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the default charset, so signedData must encode to exactly the bytes
            // that were signed.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException | InvalidKeyException | SignatureException e) {
            return false;
        }
    }
}

/*
 * Checks MainActivity's store calls against BillingClient, which each test seeds with addProduct
 * or addPurchase. The store is opened and the record cleared before each test, so every expected
 * list starts with storeDidConnect, which arrives once idle() runs the main looper. The last test
 * checks BillingSecurity directly with a freshly generated RSA pair.
 */
package com.dalbetro.cerealbox;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalbetro.cerealbox.host.NativeEngine;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreTest extends StartedGame {
    /**
     * Its exact text is what the signature test signs.
     */
    private static final String PURCHASE_JSON =
            "{\"productIds\":[\"coins\"],\"purchaseToken\":\"token\",\"purchaseState\":1}";

    @Before
    public void openStore() {
        activity.initGoogleStore("key");
        NativeEngine.reset();
    }

    @Test
    public void listedProductStartsTheBillingFlowWhichTheUserCancels() {
        BillingClient.addProduct("coins");
        activity.purchaseProduct("coins");
        idle();
        assertEquals(Arrays.asList("storeDidConnect", "storeDidCancelPurchases"), calls());
    }

    @Test
    public void unlistedProductFails() {
        activity.purchaseProduct("coins");
        idle();
        // A product never added to BillingClient fails, and the failure names it.
        assertEquals(Arrays.asList("storeDidConnect", "storePurchaseDidFail coins"), calls());
    }

    @Test
    public void ownedPurchaseIsAcknowledgedAndConsumed() throws JSONException {
        BillingClient.addPurchase(new Purchase(PURCHASE_JSON, "signature"));
        activity.acknowledgePurchase("token");
        idle();
        activity.consumeProduct("token");
        idle();
        // Acknowledging and consuming are both expected to confirm with storeDidConfirmAck and the
        // token.
        assertEquals(Arrays.asList("storeDidConnect", "storeDidConfirmAck token", "storeDidConfirmAck token"),
                calls());
    }

    @Test
    public void consumingATokenNotOwnedConfirmsNothing() {
        activity.consumeProduct("token");
        idle();
        assertEquals(Arrays.asList("storeDidConnect"), calls());
    }

    @Test
    public void restoreReportsNoPurchaseThatFailsTheAppKeyAndFinishes() throws JSONException {
        BillingClient.addPurchase(new Purchase(PURCHASE_JSON, "signature"));
        activity.queryPurchases();
        idle();
        // This purchase isn't signed for the app key given, so restore reports no
        // storeDidPurchaseProduct, only the finish.
        assertEquals(Arrays.asList("storeDidConnect", "storeDidFinishQueryPurchases"), calls());
    }

    @Test
    public void purchaseSignaturesAreVerifiedWithTheKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(PURCHASE_JSON.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // java.util.Base64's standard encoding is what Base64.DEFAULT decodes.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(BillingSecurity.verifyPurchase(key, PURCHASE_JSON, signature));
        // One appended space changes the signed bytes, so the same signature fails.
        assertFalse(BillingSecurity.verifyPurchase(key, PURCHASE_JSON + " ", signature));
        assertFalse(BillingSecurity.verifyPurchase("", PURCHASE_JSON, signature));
        try {
            // This string must be refused as a key with an IOException rather than a false result.
            BillingSecurity.verifyPurchase("bm90IGEga2V5", PURCHASE_JSON, signature);
            throw new AssertionError("a key that isn't one was taken");
        } catch (IOException expected) {
        }
    }
}

package com.norlanex.link.purchase.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the private half of the app's public license key.
 */
public class Security
{
    /**
     * Parses a Base64 X.509 RSA public key. A key that is not one throws IllegalArgumentException.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey)
    {
        try
        {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        // Any empty argument fails without parsing the key.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            return false;
        }
        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(generatePublicKey(base64PublicKey));
            // The signature covers the UTF-8 bytes of the exact JSON text.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // A bad key, bad Base64 or any crypto error returns false instead of propagating.
            return false;
        }
    }
}

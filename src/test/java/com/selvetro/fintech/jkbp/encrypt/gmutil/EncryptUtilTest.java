/*
 * Pins the observable contract of EncryptUtil. This covers key formats, SM2 round trips, the SM3
 * value for "abc", SM4 ciphertext for a fixed key and signature checking over a parameter map. It
 * also checks that empty input comes back as an empty string rather than an error.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EncryptUtilTest {

    /**
     * 32 hex digits, a 16-byte SM4 key written as hex.
     */
    private static final String SM4_KEY = "0123456789abcdeffedcba9876543210";

    @Test
    public void sm2KeyPairIsAnUncompressedPointAndItsPrivateKey() {
        Map keyPair = EncryptUtil.sm2GenerateKeyPair();
        // 04 followed by 128 lowercase hex digits is an uncompressed point; the private key is 64
        // digits, or 32 bytes.
        assertTrue(((String) keyPair.get("publicKey")).matches("04[0-9a-f]{128}"));
        assertTrue(((String) keyPair.get("privateKey")).matches("[0-9a-f]{64}"));
    }

    @Test
    public void sm2DecryptsWithItsOwnPrivateKeyOnly() {
        Map keyPair = EncryptUtil.sm2GenerateKeyPair();
        Map otherKeyPair = EncryptUtil.sm2GenerateKeyPair();
        String cipher = EncryptUtil.sm2encrypt("国密 SM2 text", (String) keyPair.get("publicKey"));

        assertEquals("国密 SM2 text", EncryptUtil.sm2Dncrypt(cipher, (String) keyPair.get("privateKey")));
        // Decrypting with another pair's private key is expected to return an empty string, not
        // throw.
        assertEquals("", EncryptUtil.sm2Dncrypt(cipher, (String) otherKeyPair.get("privateKey")));
    }

    @Test
    public void sm3DigestMatchesTheStandardVector() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", EncryptUtil.sm3Digest("abc"));
    }

    @Test
    public void sm4KeyIsSixteenRandomUpperCaseHexDigits() {
        String key = EncryptUtil.sm4GeneratekeyStrHex();
        // Unlike SaltUtil's hex keys, this key is expected in uppercase and only 16 digits long.
        assertTrue(key.matches("[0-9A-F]{16}"));
        // Two draws can in principle match, with a chance of 16^-16.
        assertNotEquals(key, EncryptUtil.sm4GeneratekeyStrHex());
    }

    @Test
    public void sm4EncryptsToTheKnownCipherAndBack() {
        String cipher = EncryptUtil.sm4Encrypt("hello", SM4_KEY);
        // The ciphertext is expected in uppercase hex and is fixed, because ECB uses no IV.
        assertEquals("DB0669BD841E5450EC1652ECD42B6D60", cipher);
        assertEquals("hello", EncryptUtil.sm4Dncrypt(cipher, SM4_KEY));
    }

    @Test
    public void sm4TurnsASixteenCharacterKeyIntoTheHexOfItsCharacterCodes() {
        String cipher = EncryptUtil.sm4Encrypt("明文", "1234567890abcdef");
        // A 16-character key is expected to act as the 32-digit hex of its character codes: '1'
        // becomes 31 and 'a' becomes 61.
        assertEquals(EncryptUtil.sm4Encrypt("明文", "31323334353637383930616263646566"), cipher);
        assertEquals("明文", EncryptUtil.sm4Dncrypt(cipher, "1234567890abcdef"));
    }

    @Test
    public void signatureOfTheParametersChecksAndFailsWhenAValueChanges() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", "A001");
        params.put("amount", "100");
        // Each call gets its own copy of the map, so the change to amount below reaches only the
        // last check.
        String sign = EncryptUtil.generateDigest("salt", new HashMap<>(params), "1700000000000");

        assertTrue(EncryptUtil.checkDigest("salt", new HashMap<>(params), "1700000000000", sign));
        params.put("amount", "101");
        assertFalse(EncryptUtil.checkDigest("salt", params, "1700000000000", sign));
    }

    @Test
    public void emptyInputIsHandedBackUnchanged() {
        Map keyPair = EncryptUtil.sm2GenerateKeyPair();
        // Empty strings are expected back unchanged from every method, sm3Digest included.
        assertEquals("", EncryptUtil.sm2encrypt("", (String) keyPair.get("publicKey")));
        assertEquals("", EncryptUtil.sm2Dncrypt("", (String) keyPair.get("privateKey")));
        assertEquals("", EncryptUtil.sm3Digest(""));
        assertEquals("", EncryptUtil.sm4Encrypt("", SM4_KEY));
        assertEquals("", EncryptUtil.sm4Dncrypt("", SM4_KEY));
    }

}

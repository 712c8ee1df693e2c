/*
 * Wraps the SM2, SM3 and SM4 helpers in string-in, string-out calls that log any exception and
 * return a fallback value instead of throwing. SM2 encryption and the SM3 digest fall back to an
 * empty string, while SM4 decryption and key-pair generation fall back to null. Null or empty
 * input is handed back unchanged, and the decrypt methods also pass through whitespace-only input.
 * generateDigest turns a map plus salt and timeStamp into a key-sorted query string and hashes it,
 * and checkDigest recomputes that hash to compare it with a given sign.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密工具类
 */
public class EncryptUtil {

    private final static Logger LOGGER = LoggerFactory.getLogger(EncryptUtil.class);

    /**
     * Key length in characters; a key of exactly this length is treated as plain text and
     * hex-encoded before SM4 use.
     */
    private final static Integer KEY_STRHEX_LENGTH = 16;

    /**
     * On any exception from Sm2Util the error is logged and "" is returned, so callers get an
     * empty string rather than an exception.
     */
    public static String sm2encrypt(String inputStr, String publicKey) {
        if (StringUtils.isEmpty(inputStr)) {
            return inputStr;
        }
        String encrypt = "";
        try {
            encrypt = Sm2Util.encrypt(publicKey, inputStr);
        } catch (Exception e) {
            LOGGER.error("SM2加密出错", e);
        }
        return encrypt;
    }

    /**
     * Uses isBlank rather than isEmpty, so whitespace-only ciphertext is returned as is without a
     * decryption attempt.
     */
    public static String sm2Dncrypt(String encrypt, String privateKey) {
        if (StringUtils.isBlank(encrypt)) {
            return encrypt;
        }
        String dncrypt = "";
        try {
            dncrypt = Sm2Util.decrypt(privateKey, encrypt);
        } catch (Exception e) {
            LOGGER.error("SM2解密出错", e);
        }
        return dncrypt;
    }

    /**
     * Returns null if key generation throws; the raw Map holds whatever Sm2Util.generateKeyPair
     * produced.
     */
    public static Map sm2GenerateKeyPair() {
        Map map = null;
        try {
            map = Sm2Util.generateKeyPair();
        } catch (Exception e) {
            LOGGER.error("SM2密钥生成出错", e);
        }
        return map;
    }

    public static String sm3Digest(String inputStr) {
        if (StringUtils.isEmpty(inputStr)) {
            return inputStr;
        }
        String digest = "";
        try {
            digest = Sm3Util.encrypt(inputStr);
        } catch (Exception e) {
            LOGGER.error("SM3摘要出错", e);

        }
        return digest;
    }

    public static String sm4Encrypt(String inputStr, String keyStrHex) {
        if (StringUtils.isEmpty(inputStr)) {
            return inputStr;
        }
        // Example: a 16-character key "abcdefghijklmnop" becomes the 32 characters "6162…6f70",
        // while a key that is already 32 hex characters passes through untouched; a null key
        // throws here, before the try.
        if (keyStrHex.length() == KEY_STRHEX_LENGTH) {
            keyStrHex = stringToHexString(keyStrHex);
        }
        String cipherText = "";
        try {
            // Ciphertext is upper-cased, and sm4Dncrypt receives it in this form.
            cipherText = Sm4Util.encryptEcb(keyStrHex, inputStr).toUpperCase();
        } catch (Exception e) {
            LOGGER.error("SM4加密出错", e);
        }
        return cipherText;
    }

    public static String sm4Dncrypt(String encrypt, String keyStrHex) {
        if (StringUtils.isBlank(encrypt)) {
            return encrypt;
        }
        if (keyStrHex.length() == KEY_STRHEX_LENGTH) {
            keyStrHex = stringToHexString(keyStrHex);
        }
        // Unlike the encrypt methods, a failed decryption returns null rather than "".
        String resultStr = null;
        try {
            resultStr = Sm4Util.decryptEcb(keyStrHex, encrypt);
        } catch (Exception e) {
            LOGGER.error("SM4解密出错", e);

        }
        return resultStr;
    }

    public static String sm4GeneratekeyStrHex() {
        // The upper-cased result goes through the same 16-character check in sm4Encrypt and
        // sm4Dncrypt when used as a key.
        return SaltUtil.getSm4Cipher(KEY_STRHEX_LENGTH).toUpperCase();
    }

    /**
     * The caller's map is copied, never modified, and a null map becomes empty; salt and timeStamp
     * overwrite any entries with those names.
     */
    public static String generateDigest(String salt, Map<String, String> map, String timeStamp) {
        if(map == null){
            map = new HashMap<>(16);
        } else {
            map = new HashMap<>(map);
        }
        map.put("salt", salt);
        map.put("timeStamp", timeStamp);
        // Collected into a TreeMap so iteration follows ascending key order, e.g. {salt=s, a=1,
        // timeStamp=t} yields "a=1&salt=s&timeStamp=t"; a null value is appended as the text
        // "null".
        map = map.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.naturalOrder())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v1, TreeMap::new)
        );
        StringBuffer params = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing "&" left by the loop.
        if (params.length() > 0) {
            params = params.deleteCharAt(params.length() - 1);
        }

        return sm3Digest(params.toString());
    }

    public static Boolean checkDigest(String salt, Map<String, String> map, String timeStamp, String sign){
        String newSignString = EncryptUtil.generateDigest(salt,map,timeStamp);

        // Null-safe comparison; if hashing failed, the recomputed value is "" and matches only an
        // empty sign.
        return StringUtils.equals(newSignString, sign);
    }

    /**
     * Each char is written as its hex code without padding, e.g. "A1" → "4131"; chars below 0x10
     * give one digit.
     */
    private static String stringToHexString(String s) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            str.append(Integer.toHexString(s.charAt(i)));
        }
        return str.toString();
    }

}

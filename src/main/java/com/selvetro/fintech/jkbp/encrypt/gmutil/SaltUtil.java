/*
 * Builds random strings by drawing each character on its own from a fixed alphabet, using one
 * shared SecureRandom. SM4 keys use lowercase hex digits and salts use letters and digits.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import java.security.SecureRandom;

/**
 * 随机盐与SM4密钥生成工具类
 */
public class SaltUtil {

    private final static String HEX_CHARS = "0123456789abcdef";

    private final static String SALT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final static SecureRandom RANDOM = new SecureRandom();

    /**
     * length位十六进制字符
     */
    public static String getSm4Cipher(int length) {
        // A 32-digit result decodes to the 16 bytes an SM4 key needs.
        return random(HEX_CHARS, length);
    }

    /**
     * length位字母与数字
     */
    public static String getSalt(int length) {
        return random(SALT_CHARS, length);
    }

    private static String random(String chars, int length) {
        StringBuilder str = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // A length of zero yields an empty string; a negative one fails in the StringBuilder
            // constructor.
            str.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return str.toString();
    }

}

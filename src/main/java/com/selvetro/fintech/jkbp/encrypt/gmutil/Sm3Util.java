/*
 * Hashes the UTF-8 bytes of a string with SM3 and returns the 32-byte digest as 64 lowercase hex
 * digits; an empty string still yields a full digest.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3摘要工具类
 */
public class Sm3Util {

    /**
     * 文本UTF-8字节的SM3摘要，小写十六进制
     */
    public static String encrypt(String text) throws Exception {
        byte[] input = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }

}

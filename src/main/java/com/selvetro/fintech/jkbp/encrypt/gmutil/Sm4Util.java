/*
 * Both public methods run one SM4 pass through ecb and convert between UTF-8 text and hex at the
 * edges; the hex key must decode to 16 bytes or cipher init throws.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4工具类，ECB模式，PKCS#7填充，密钥与密文均为十六进制
 */
public class Sm4Util {

    /**
     * PKCS#7 always adds 1 to 16 bytes: "hello" (5 bytes) becomes 16 bytes, or 32 hex digits, and
     * a 16-byte text becomes 32 bytes.
     */
    public static String encryptEcb(String hexKey, String text) throws Exception {
        return Hex.toHexString(ecb(true, hexKey, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptEcb(String hexKey, String cipherHex) throws Exception {
        return new String(ecb(false, hexKey, Hex.decode(cipherHex)), StandardCharsets.UTF_8);
    }

    private static byte[] ecb(boolean forEncryption, String hexKey, byte[] input) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(forEncryption, new KeyParameter(Hex.decode(hexKey)));
        // getOutputSize is only an upper bound; on decryption doFinal strips the padding, so the
        // real length is shorter and the copy below trims the buffer.
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        byte[] result = new byte[length];
        System.arraycopy(output, 0, result, 0, length);
        return result;
    }

}

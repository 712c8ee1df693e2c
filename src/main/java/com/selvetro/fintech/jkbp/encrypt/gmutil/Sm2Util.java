/*
 * Wraps Bouncy Castle's SM2 engine on the sm2p256v1 curve: generateKeyPair makes hex keys, encrypt
 * takes the public-key hex and decrypt the private-key hex. CURVE and DOMAIN are built once and
 * shared by all three methods, so keys and ciphertexts only fit one another on this curve.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2工具类，曲线sm2p256v1，密文C1C3C2，密钥与密文均为十六进制
 */
public class Sm2Util {

    private final static X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

    private final static ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);

    /**
     * publicKey：04加X、Y的非压缩公钥；privateKey：私钥d
     */
    public static Map<String, String> generateKeyPair() throws Exception {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        ECPublicKeyParameters publicKey = (ECPublicKeyParameters) keyPair.getPublic();
        ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();
        Map<String, String> map = new HashMap<>(4);
        // Uncompressed encoding is 0x04 plus a 32-byte X and a 32-byte Y, 65 bytes in all, so the
        // hex is always 130 characters starting with 04.
        map.put("publicKey", Hex.toHexString(publicKey.getQ().getEncoded(false)));
        // Pads d to exactly 32 bytes so the hex is always 64 characters, even when d has leading
        // zero bytes.
        map.put("privateKey", Hex.toHexString(BigIntegers.asUnsignedByteArray(32, privateKey.getD())));
        return map;
    }

    public static String encrypt(String publicKey, String text) throws Exception {
        // decodePoint accepts compressed or uncompressed encodings and throws when the bytes are
        // not a valid point on the curve.
        ECPublicKeyParameters key = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(publicKey)), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Fresh randomness per call means the same text encrypts to different ciphertext each
        // time.
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        byte[] input = text.getBytes(StandardCharsets.UTF_8);
        // Output is C1 (65-byte point), then C3 (32-byte SM3 hash), then C2 (same length as the
        // input): a 5-byte text gives 102 bytes, or 204 hex digits.
        return Hex.toHexString(engine.processBlock(input, 0, input.length));
    }

    public static String decrypt(String privateKey, String cipherHex) throws Exception {
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(privateKey, 16), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // processBlock throws InvalidCipherTextException when the recomputed C3 does not match, as
        // happens with another key pair's private key.
        engine.init(false, key);
        byte[] input = Hex.decode(cipherHex);
        return new String(engine.processBlock(input, 0, input.length), StandardCharsets.UTF_8);
    }

}

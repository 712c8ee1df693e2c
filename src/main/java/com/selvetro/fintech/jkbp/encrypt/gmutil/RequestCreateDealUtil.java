/*
 * Builds a JSON request envelope, posts it and reads the JSON reply. sendRequestMessage makes a
 * fresh SM4 key and salt per call, SM2-encrypts both with the caller's public key into extension,
 * SM4-encrypts data, and signs the key-sorted envelope with SM3, sending the digest SM4-encrypted
 * as nonceString. The same key and salt then decrypt the response data and verify its nonceString.
 * sendMessage sends the same envelope with plain data, an empty extension and no signing. httpPost
 * is the shared transport.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import com.selvetro.fintech.jkbp.encrypt.vo.RequestBaseVo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestCreateDealUtil {

    private final static Logger LOGGER = LoggerFactory.getLogger(RequestCreateDealUtil.class);


    /**
     * 报文发送
     */
    public JsonObject sendRequestMessage(RequestBaseVo vo) {
        JsonObject params = new JsonObject();
        params.addProperty("appId", vo.getAppId());
        //渠道
        params.addProperty("channelCode", vo.getChannelCode());
        //应用渠道号
        params.addProperty("appChannelCode", vo.getAppChannelCode());
        //交易码
        params.addProperty("trCode", vo.getTrCode());
        //加密方式
        params.addProperty("encryptType", "SM4");
        //签名方式
        params.addProperty("signType", "HMAC_SM3");
        //token
        params.addProperty("trToken", vo.getTrToken());
        //userid
        params.addProperty("userId", "");
        params.addProperty("uniqueId", "");
        params.addProperty("terminalId", "string");
        params.addProperty("appIpAddress", "127.0.0.1");
        params.addProperty("appMacAddress", "127.0.0.1");
        //交易版本号
        params.addProperty("trVersion", "1");
        //data
        params.add("data", vo.getParamData());
        //生成本次交易的秘钥
        String key = SaltUtil.getSm4Cipher(16);
        String encryptData = EncryptUtil.sm4Encrypt(vo.getParamData().toString(), key);
        String encrypt_secret_key = EncryptUtil.sm2encrypt(key, vo.getPublicKey());
        //生成盐
        String salt = SaltUtil.getSalt(16);
        String encryptSalt = EncryptUtil.sm2encrypt(salt, vo.getPublicKey());
        JsonObject extension = new JsonObject();
        extension.addProperty("encrypt-secret-key", encrypt_secret_key);
        extension.addProperty("encrypt-salt", encryptSalt);
        params.add("extension", extension);
        // With timeDiff "0" the string timestamp and the numeric timestamp field hold the same
        // millisecond value.
        String timeDiff = "0";
        long timeMillis = System.currentTimeMillis();
        String timestamp = String.valueOf(timeMillis + Long.valueOf(timeDiff));
        params.addProperty("timestamp", timeMillis + Long.valueOf(timeDiff));
        // nonceString is "" while signing, so the signature covers the envelope with an empty
        // nonce and plaintext data.
        params.addProperty("nonceString", "");
        JsonObject sortParams = JsonUtils.getSortJson(params);
        //nonceString入参
        String nonceString = EncryptUtil.sm3Digest(timestamp + salt + sortParams.toString());
        //nonceString入参加密
        String encryptNonceString = EncryptUtil.sm4Encrypt(nonceString, key);
        // After signing, data becomes the SM4 ciphertext and nonceString the encrypted digest.
        params.addProperty("data", encryptData);
        params.addProperty("nonceString", encryptNonceString);
        LOGGER.info("请求发送参数------------------------");
        LOGGER.info("请求发送参数 " + params.toString());
        LOGGER.info("请求发送参数------------------------");

        LOGGER.info("请求发送地址" + vo.getUrl());
        //实际报文发送
        String result = httpPost(vo.getUrl(), params.toString(), vo.getTrToken());

        LOGGER.info("请求返回值------------------------");
        LOGGER.info("请求返回值 " + result);
        LOGGER.info("请求返回值------------------------");
        // The response body must parse as a JSON object; parse errors are not caught here.
        JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
        //解密data
        String resData = getValue(jsonObject, "data");
        //timestamp
        timestamp = getValue(jsonObject, "timestamp");
        //nonceString
        String resNonceString = getValue(jsonObject, "nonceString");
        //解密data
        String decryptData = EncryptUtil.sm4Dncrypt(resData, key);
        //响应参数nonceString验签
        JsonObject resDataJson = JsonParser.parseString(decryptData).getAsJsonObject();
        // Mirrors the request side: the envelope is rebuilt with plaintext data and an empty
        // nonceString, re-sorted, then hashed with the response timestamp and the request salt.
        jsonObject.add("data", resDataJson);
        jsonObject.addProperty("nonceString", "");
        JsonObject sortRes = JsonUtils.getSortJson(jsonObject);
        String sign = EncryptUtil.sm3Digest(timestamp + salt + sortRes.toString());
        String signRes = EncryptUtil.sm4Dncrypt(resNonceString, key);
        // On a match only the decrypted data is returned; otherwise the envelope minus data is
        // returned with resCode and resMessage set.
        if (sign.equals(signRes)) {
            return resDataJson;
        }
        jsonObject.remove("data");
        jsonObject.addProperty("resCode", "9999");
        jsonObject.addProperty("resMessage", "验签失败！");
        return jsonObject;
    }

    /**
     * 渠道对接，中间工具，直接发送
     */
    public JsonObject sendMessage(RequestBaseVo vo) {
        // Same envelope fields as sendRequestMessage, but nothing is encrypted or signed and the
        // whole parsed response is returned.
        JsonObject params = new JsonObject();
        params.addProperty("appId", vo.getAppId());
        //渠道
        params.addProperty("channelCode", vo.getChannelCode());
        //应用渠道号
        params.addProperty("appChannelCode", vo.getAppChannelCode());
        //交易码
        params.addProperty("trCode", vo.getTrCode());
        //加密方式
        params.addProperty("encryptType", "SM4");
        //签名方式
        params.addProperty("signType", "HMAC_SM3");
        //token
        params.addProperty("trToken", vo.getTrToken());
        //userid
        params.addProperty("userId", "");
        params.addProperty("uniqueId", "");
        params.addProperty("terminalId", "string");
        params.addProperty("appIpAddress", "127.0.0.1");
        params.addProperty("appMacAddress", "127.0.0.1");
        //交易版本号
        params.addProperty("trVersion", "1");
        //data
        params.add("data", vo.getParamData());
        JsonObject extension = new JsonObject();
        params.add("extension", extension);
        long timeMillis = System.currentTimeMillis();
        params.addProperty("timestamp", timeMillis);
        params.addProperty("nonceString", "");
        LOGGER.info("请求发送参数------------------------");
        LOGGER.info("请求发送参数 " + params.toString());
        LOGGER.info("请求发送参数------------------------");
        //实际报文发送
        String result = httpPost(vo.getUrl(), params.toString(), vo.getTrToken());

        LOGGER.info("请求返回值------------------------");
        LOGGER.info("请求返回值 " + result);
        LOGGER.info("请求返回值------------------------");
        return JsonParser.parseString(result).getAsJsonObject();
    }

    public static String httpPost(String url, String params, String token) {
        String result = null;
        // 100 × 60 × 1000 = 6,000,000 ms, i.e. 100 minutes, applied to pool, connect and socket
        // timeouts.
        int timeOut = 100 * 60 * 1000;
        RequestConfig requestConfig;
        HttpPost httpPost;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;

        try {

            requestConfig = RequestConfig.custom().setConnectionRequestTimeout(timeOut)
                    .setConnectTimeout(timeOut).setSocketTimeout(timeOut).build();
            // A new client is built per call and closed in finally along with the response.
            httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();

            httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("token", token);
            httpPost.setEntity(new StringEntity(params, "UTF-8"));

            httpResponse = httpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            // The body is read whatever the HTTP status, so error replies reach the caller's JSON
            // parsing.
            result = EntityUtils.toString(entity);

        } catch (Exception e) {
            // Any failure is rethrown as IllegalStateException with the URL; errors while closing
            // are only printed.
            throw new IllegalStateException("请求发送失败 " + url, e);
        } finally {
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Missing keys and JSON null give ""; objects come back as JSON text and primitives via
     * getAsString.
     */
    private static String getValue(JsonObject jsonObject, String key) {
        JsonElement valueJsonEle = jsonObject.get(key);
        if (valueJsonEle == null) {
            return "";
        }
        if (valueJsonEle.isJsonObject()) {
            return valueJsonEle.toString();
        } else {
            return valueJsonEle.isJsonNull() ? "" : valueJsonEle.getAsString();
        }
    }

}

/*
 * Holds one request's fields as a mutable bean: token, app and channel identifiers, target url,
 * function code, a public key string and a Gson JSON body, each read and written through a getter
 * and setter with no checks.
 */
package com.selvetro.fintech.jkbp.encrypt.vo;

import com.google.gson.JsonObject;

/**
 * @description: 请求基类参数
 */
public class RequestBaseVo {

    /**
     * 身份token
     */
    private String trToken;

    /**
     * 应用ID
     */
    private String appId;
    /**
     * 入口
     */
    private String channelCode;
    /**
     * APP渠道编码
     */
    private String appChannelCode;

    /**
     * 请求url
     */
    private String url;
    /**
     * 请求功能码
     */
    private String trCode;

    /**
     * Public key kept as a plain string; nothing in this class parses or uses it.
     */
    private String publicKey;

    /**
     * 请求报文
     */
    private JsonObject paramData;

    /**
     * No constructor or initializer assigns any field, so each getter returns null until its
     * setter runs.
     */
    public String getTrToken() {
        return trToken;
    }

    public void setTrToken(String trToken) {
        this.trToken = trToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getAppChannelCode() {
        return appChannelCode;
    }

    public void setAppChannelCode(String appChannelCode) {
        this.appChannelCode = appChannelCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTrCode() {
        return trCode;
    }

    public void setTrCode(String trCode) {
        this.trCode = trCode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public JsonObject getParamData() {
        return paramData;
    }

    /**
     * Keeps the passed reference itself, so later edits to that JsonObject show through
     * getParamData.
     */
    public void setParamData(JsonObject paramData) {
        this.paramData = paramData;
    }

}

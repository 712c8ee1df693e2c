/*
 * Command-line entry point that fills a RequestBaseVo from four arguments (gateway URL, gateway
 * public key, transaction code, JSON request body) and prints what
 * RequestCreateDealUtil.sendRequestMessage returns.
 */
package com.selvetro.fintech.jkbp.encrypt.example;

import com.google.gson.JsonParser;
import com.selvetro.fintech.jkbp.encrypt.gmutil.RequestCreateDealUtil;
import com.selvetro.fintech.jkbp.encrypt.vo.RequestBaseVo;

/**
 * 示例：向网关发送加密、签名的请求，打印验签、解密后的返回
 * 参数：网关地址 网关公钥 交易码 请求报文(JSON对象)
 */
public class SendRequestExample {

    public static void main(String[] args) {
        RequestBaseVo vo = new RequestBaseVo();
        vo.setUrl(args[0]);
        vo.setPublicKey(args[1]);
        vo.setTrCode(args[2]);
        // args[3] must parse to a JSON object; an array or a scalar makes getAsJsonObject throw.
        vo.setParamData(JsonParser.parseString(args[3]).getAsJsonObject());
        System.out.println(new RequestCreateDealUtil().sendRequestMessage(vo));
    }

}

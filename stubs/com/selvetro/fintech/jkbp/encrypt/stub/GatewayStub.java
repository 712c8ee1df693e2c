/*
 * Stand-in for the payment gateway, an outside server that cannot be had here. Not the gateway itself: a small HTTP
 * server on 127.0.0.1 with an SM2 key pair of its own that does the gateway's side of the protocol as
 * RequestCreateDealUtil builds and checks it. Argument: the port (0 for a free one).
 */
package com.selvetro.fintech.jkbp.encrypt.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetro.fintech.jkbp.encrypt.gmutil.EncryptUtil;
import com.selvetro.fintech.jkbp.encrypt.gmutil.JsonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GatewayStub {

    public final String publicKey;

    private final String privateKey;

    /**
     * When set, answers are signed with this salt instead of the request's, so that their signature does not verify.
     */
    public volatile String answerSalt;

    private final HttpServer server;

    public GatewayStub(int port) throws IOException {
        Map keyPair = EncryptUtil.sm2GenerateKeyPair();
        publicKey = (String) keyPair.get("publicKey");
        privateKey = (String) keyPair.get("privateKey");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (request.getAsJsonObject("extension").has("encrypt-secret-key")) {
            answerEncrypted(request, answer);
        } else {
            answer.addProperty("resCode", "0000");
            answer.add("data", request.get("data"));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Checks the request's nonceString and hands its decrypted data back, signed and encrypted with the request's key.
     */
    private void answerEncrypted(JsonObject request, JsonObject answer) {
        JsonObject extension = request.getAsJsonObject("extension");
        String key = EncryptUtil.sm2Dncrypt(extension.get("encrypt-secret-key").getAsString(), privateKey);
        String salt = EncryptUtil.sm2Dncrypt(extension.get("encrypt-salt").getAsString(), privateKey);
        String nonceString = EncryptUtil.sm4Dncrypt(request.get("nonceString").getAsString(), key);
        String data = EncryptUtil.sm4Dncrypt(request.get("data").getAsString(), key);
        request.add("data", JsonParser.parseString(String.valueOf(data)));
        request.addProperty("nonceString", "");
        String sign = EncryptUtil.sm3Digest(request.get("timestamp").getAsString() + salt + JsonUtils.getSortJson(request));
        if (data == null || !sign.equals(nonceString)) {
            answer.addProperty("resCode", "9999");
            answer.addProperty("resMessage", "nonceString check failed");
            return;
        }
        long timestamp = System.currentTimeMillis();
        answer.addProperty("resCode", "0000");
        answer.add("data", request.get("data"));
        answer.addProperty("timestamp", timestamp);
        answer.addProperty("nonceString", "");
        String answerSign = EncryptUtil.sm3Digest(timestamp + (answerSalt == null ? salt : answerSalt)
                + JsonUtils.getSortJson(answer));
        answer.addProperty("data", EncryptUtil.sm4Encrypt(data, key));
        answer.addProperty("nonceString", EncryptUtil.sm4Encrypt(answerSign, key));
    }

    public static void main(String[] args) throws IOException {
        GatewayStub gateway = new GatewayStub(Integer.parseInt(args[0]));
        System.out.println("gateway stand-in: " + gateway.url());
        System.out.println("public key: " + gateway.publicKey);
    }

}

/*
 * Runs RequestCreateDealUtil against a GatewayStub HTTP server on a free loopback port, started
 * once before all tests and stopped once after them. Each test builds a request aimed at that
 * server's URL and public key. It then checks either the encrypted path through sendRequestMessage
 * or the plain one through sendMessage.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.selvetro.fintech.jkbp.encrypt.stub.GatewayStub;
import com.selvetro.fintech.jkbp.encrypt.vo.RequestBaseVo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequestCreateDealUtilTest {

    private static GatewayStub gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the OS pick a free port, which url() then reports.
        gateway = new GatewayStub(0);
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    private static RequestBaseVo request(JsonObject data) {
        RequestBaseVo vo = new RequestBaseVo();
        vo.setUrl(gateway.url());
        vo.setPublicKey(gateway.publicKey);
        vo.setTrToken("token-1");
        vo.setAppId("app-1");
        vo.setTrCode("T001");
        vo.setParamData(data);
        return vo;
    }

    private static JsonObject data() {
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", "订单-A001");
        data.addProperty("amount", 100);
        JsonObject payer = new JsonObject();
        payer.addProperty("name", "张三");
        payer.addProperty("account", "6222");
        data.add("payer", payer);
        return data;
    }

    @Test
    public void encryptedRequestGetsItsDataBackDecryptedAndChecked() {
        // On success the result is the decrypted data object itself, equal to what was sent.
        assertEquals(data(), new RequestCreateDealUtil().sendRequestMessage(request(data())));
    }

    @Test
    public void answerWhoseSignatureFailsIsReportedAsAFailureWithoutItsData() {
        // The server then signs its answer with a different salt, so the client's signature check
        // must fail.
        gateway.answerSalt = "another-salt";
        try {
            JsonObject answer = new RequestCreateDealUtil().sendRequestMessage(request(data()));
            assertNotEquals("0000", answer.get("resCode").getAsString());
            assertFalse(answer.has("data"));
        } finally {
            // The server is shared by all tests, so the salt is reset even when an assertion
            // fails.
            gateway.answerSalt = null;
        }
    }

    @Test
    public void plainRequestGetsItsDataBack() {
        // sendMessage returns the whole answer with resCode and data, unlike sendRequestMessage on
        // success.
        JsonObject answer = new RequestCreateDealUtil().sendMessage(request(data()));
        assertEquals("0000", answer.get("resCode").getAsString());
        assertEquals(data(), answer.get("data"));
    }

}

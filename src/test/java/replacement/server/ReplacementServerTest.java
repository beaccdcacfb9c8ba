/*
 * Tests the login, account, upload, statistics and configure endpoints of the replacement server
 * with requests built as the app builds them. Every protobuf call goes through ServerCalls.post,
 * which always expects HTTP 200, so an error shows up only as the errCode in the envelope's common
 * result. Codes that the server sends to a phone or e-mail, and image codes, are read straight
 * from the server object after the request that issues them. The upload and statistics tests
 * instead send plain HTTP forms through the same proxy and check the HTTP status or a JSON status.
 */
package replacement.server;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import callara.client.android.library.http.gpb.FYPB;

import org.junit.Rule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The replacement server at the envelope level: requests framed and encrypted as ProtoConverter
 * does, sent through an HTTP proxy to the host names the app uses.
 */
public class ReplacementServerTest {

    /**
     * Used only as a URL prefix; the proxy sends every request to the local server whatever host
     * the URL names.
     */
    private static final String LOGIN = "http://login.release.example";
    @Rule
    public final ServerCalls calls = new ServerCalls();

    @Test
    public void guestLoginOpensAVisitorSessionAndPointsEveryHostHere() throws Exception {
        // The guest login takes no session, so the common request carries an empty one.
        FYPB.FY_CLIENT answer = calls.post(LOGIN + "/login/guestLogin", common("", "{\"lat\":0,\"lng\":0}"));

        FYPB.COMMON_RESULT result = answer.getCommonResp().getCommonResult();
        assertEquals(200, result.getErrCode());
        JsonObject bean = json(answer.getCommonResp().getResult());
        // The business URL the client is handed must be plain HTTP, so the app's later calls also
        // reach this server through the proxy.
        assertTrue(bean.getAsJsonObject("urls").get("business").getAsString().startsWith("http://"));
        // the visitor session counts as a session, but not as a user
        assertEquals(200, code(calls.post(LOGIN + "/login/logout", common(result.getNewSessionId(), "{}"))));
        // The first logout ended the visitor session, so the same id is now refused with 100.
        assertEquals(100, code(calls.post(LOGIN + "/login/logout", common(result.getNewSessionId(), "{}"))));
    }

    @Test
    public void phoneRegistrationNeedsTheIssuedCodeAndLoginTheRightPassword() throws Exception {
        assertEquals(200, calls.post(LOGIN + "/login/getSmsCode", getSms("13800000001", 1))
                .getGetSmsResp().getCommonResult().getErrCode());
        // Only read after getSmsCode, which issues the code for this country code and number.
        String code = calls.server.phoneCode("86", "13800000001");

        // wrongCode always gives a code that differs from the one issued, so this registration has
        // to fail with 4106.
        FYPB.FY_CLIENT wrong = calls.post(LOGIN + "/login/reg", register(1, "13800000001", "pw1", wrongCode(code)));
        assertEquals(4106, wrong.getRegistrResp().getCommonResult().getErrCode());
        FYPB.FY_CLIENT reg = calls.post(LOGIN + "/login/reg", register(1, "13800000001", "pw1", code));
        assertEquals(200, reg.getRegistrResp().getCommonResult().getErrCode());
        long uid = json(reg.getRegistrResp().getResult()).getAsJsonObject("user").get("uid").getAsLong();

        assertEquals(4102, calls.post(LOGIN + "/login/login", login(1, "13800000001", "bad"))
                .getLoginResp().getCommonResult().getErrCode());
        FYPB.FY_CLIENT ok = calls.post(LOGIN + "/login/login", login(1, "13800000001", "pw1"));
        assertEquals(200, ok.getLoginResp().getCommonResult().getErrCode());
        // The login must find the same user the registration created, so the uid from both beans
        // has to match.
        assertEquals(uid, json(ok.getLoginResp().getResult()).getAsJsonObject("user").get("uid").getAsLong());
        // A number that never registered gets 4105, which is a different code from the 4102 for a
        // wrong password.
        assertEquals(4105, calls.post(LOGIN + "/login/login", login(1, "13800000002", "pw1"))
                .getLoginResp().getCommonResult().getErrCode());
    }

    @Test
    public void repeatedWrongPasswordsRequireTheImageCode() throws Exception {
        String session = registerEmail("a@b.example", "pw");
        assertFalse(session.isEmpty());
        // Two wrong passwords give 4102, and the third gives 4120. From then on the account is
        // locked behind the image code.
        assertEquals(4102, loginCode(login(7, "a@b.example", "x")));
        assertEquals(4102, loginCode(login(7, "a@b.example", "x")));
        assertEquals(4120, loginCode(login(7, "a@b.example", "x")));
        // now even the right password needs the image code
        assertEquals(4119, loginCode(login(7, "a@b.example", "pw")));

        // The image code has to be requested before captcha() is read, so that the server holds
        // one for this account.
        FYPB.FY_CLIENT image = calls.post(LOGIN + "/login/getVerifyCode", common("", "{\"account\":\"a@b.example\"}"));
        assertFalse(json(image.getCommonResp().getResult()).get("verifyCode").getAsString().isEmpty());
        // The login param is the only place the image code travels, so this uses loginRequest with
        // a custom JSON param instead of login().
        FYPB.FY_CLIENT withCode = loginWithParam(7, "a@b.example", "pw",
                "{\"loginType\":1,\"verifyCode\":\"" + calls.server.captcha("a@b.example") + "\"}");
        assertEquals(200, withCode.getLoginResp().getCommonResult().getErrCode());
    }

    @Test
    public void passwordResetEndsOldSessionsAndChangesTheLogin() throws Exception {
        String session = registerEmail("r@b.example", "old");
        // Type 2 asks for a reset code, and the code it issues is read back by emailCode below.
        calls.post(LOGIN + "/login/getEmailCode", common("", "{\"type\":2,\"account\":\"r@b.example\"}"));
        String reset = "{\"mobile\":\"r@b.example\",\"password\":\"new\",\"verifyCode\":\"%s\",\"countryCode\":\"86\",\"type\":7}";

        // "0" is sent as a code that does not match, and the refusal is 4119.
        assertEquals(4119, code(calls.post(LOGIN + "/login/resetPassword", common("", String.format(reset, "0")))));
        assertEquals(200, code(calls.post(LOGIN + "/login/resetPassword",
                common("", String.format(reset, calls.server.emailCode("r@b.example"))))));

        // The session from before the reset now gets 100, so the reset has ended it.
        assertEquals(100, code(calls.post(LOGIN + "/account/bindList", common(session, "{}"))));
        assertEquals(4102, loginCode(login(7, "r@b.example", "old")));
        assertEquals(200, loginCode(login(7, "r@b.example", "new")));
    }

    @Test
    public void expiredSessionGets100AndVisitorGets101OnUserPaths() throws Exception {
        String user = registerEmail("e@b.example", "pw");
        String visitor = calls.post(LOGIN + "/login/guestLogin", common("", "{}"))
                .getCommonResp().getCommonResult().getNewSessionId();

        // The visitor session is valid but has no user behind it, so a user path gives 101. The
        // expired user session gives 100.
        assertEquals(101, code(calls.post(LOGIN + "/account/bindList", common(visitor, "{}"))));
        assertEquals(200, code(calls.post(LOGIN + "/account/bindList", common(user, "{}"))));
        calls.server.sessions().expire(user);
        assertEquals(100, code(calls.post(LOGIN + "/account/bindList", common(user, "{}"))));
    }

    @Test
    public void theLastLoginCannotBeUnbound() throws Exception {
        String session = registerEmail("u@b.example", "pw");
        FYPB.FY_CLIENT list = calls.post(LOGIN + "/account/bindList", common(session, "{}"));
        long accountId = json(list.getCommonResp().getResult()).getAsJsonArray("accounts")
                .get(0).getAsJsonObject().get("accountId").getAsLong();

        // The newly registered user has only the e-mail login. Removing it is refused with 4109,
        // even on the business host.
        assertEquals(4109, code(calls.post("http://biz.petstar.local/account/cancelBind",
                common(session, "{\"accountId\":" + accountId + "}"))));
    }

    @Test
    public void uploadWithTheTokenIsServedBackWithRange() throws Exception {
        String session = registerEmail("f@b.example", "pw");
        FYPB.FY_CLIENT tokenAnswer = calls.post(LOGIN + "/upload/getToken", common(session, "{\"type\":1,\"serviceType\":0}"));
        JsonObject token = json(tokenAnswer.getCommonResp().getResult());
        byte[] data = "0123456789".getBytes("UTF-8");

        // A token with one extra character must be refused with HTTP 401; the upload host answers
        // with plain HTTP statuses, not envelopes.
        HttpURLConnection forged = formPost(token.get("token").getAsString() + "x", token.get("fileId").getAsString(), data);
        assertEquals(401, forged.getResponseCode());
        HttpURLConnection put = formPost(token.get("token").getAsString(), token.get("fileId").getAsString(), data);
        assertEquals(200, put.getResponseCode());
        assertNotNull(put.getHeaderField("X-Reqid"));
        // The JSON answer carries the hash of the stored bytes, and it must equal Files.etag of
        // the data that was sent.
        assertEquals(Files.etag(data), json(ByteString.copyFrom(readAll(put.getInputStream()))).get("hash").getAsString());

        HttpURLConnection get = (HttpURLConnection) new URL(token.get("url").getAsString()).openConnection(calls.proxy);
        // "bytes=4-" asks for everything from offset 4 on, so "0123456789" comes back as "456789"
        // with status 206.
        get.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, get.getResponseCode());
        assertArrayEquals("456789".getBytes("UTF-8"), readAll(get.getInputStream()));
    }

    @Test
    public void statisticsChecksTheSignature() throws Exception {
        String content = "{\"code\":10001,\"openUuid\":\"dev-1\"}";
        // The signature is the MD5 of content + "@" + time + "@". With time "5" that is content +
        // "@5@".
        String good = StatisticsEndpoint.md5Hex(content + "@5@");

        assertEquals(200, json(ByteString.copyFrom(stats(content, "5", good))).get("status").getAsInt());
        // The same signature sent with time "6" no longer matches, so the status becomes 300.
        assertEquals(300, json(ByteString.copyFrom(stats(content, "6", good))).get("status").getAsInt());
    }

    @Test
    public void theConfigureAnswerCarriesALaunchAdTheServerServes() throws Exception {
        JsonObject configure = json(calls.post(LOGIN + "/login/getConfigure", common("", "{}")).getCommonResp().getResult());
        // picture() asserts HTTP 200, and a non-null result means the bytes decode as an image.
        assertNotNull(calls.picture(configure.getAsJsonArray("ads").get(0).getAsString()));
    }

    // --- helpers: requests built as HttpStoreManager and ProtoConverter build them ---

    private String registerEmail(String address, String password) throws Exception {
        // Type 1 asks for a registration code, which is then read from emailCode. The register
        // call uses type 7, the type these tests use for e-mail accounts.
        calls.post(LOGIN + "/login/getEmailCode", common("", "{\"type\":1,\"account\":\"" + address + "\"}"));
        FYPB.FY_CLIENT reg = calls.post(LOGIN + "/login/reg", register(7, address, password, calls.server.emailCode(address)));
        assertEquals(200, reg.getRegistrResp().getCommonResult().getErrCode());
        // The session is the new one the registration answer hands out.
        return reg.getRegistrResp().getCommonResult().getNewSessionId();
    }

    private static String wrongCode(String code) {
        // Picks one of two fixed six-digit codes, whichever differs from the issued code.
        return code.equals("000000") ? "000001" : "000000";
    }

    private static FYPB.FY_CLIENT common(String session, String json) {
        return FYPB.FY_CLIENT.newBuilder().setCommonReq(FYPB.COMMON_REQ.newBuilder().setClientInfo(ServerCalls.info(session))
                .setParam(ByteString.copyFromUtf8(json))).build();
    }

    private static FYPB.FY_CLIENT getSms(String mobile, int type) {
        return FYPB.FY_CLIENT.newBuilder().setGetSmsReq(FYPB.GETSMSCODE_REQ.newBuilder().setClientInfo(ServerCalls.info(""))
                .setCountryCode("86").setMobile(mobile).setAccountId(0).setType(type)).build();
    }

    private static FYPB.FY_CLIENT register(int type, String name, String password, String code) {
        // A null code is sent as an empty string, because protobuf builders refuse null.
        return FYPB.FY_CLIENT.newBuilder().setRegistrReq(FYPB.REGISTR_REQ.newBuilder().setClientInfo(ServerCalls.info(""))
                .setType(type).setName(name).setPassword(password).setToken("").setExpireTime(0)
                .setVerifyCode(code == null ? "" : code).setCountryCode("86")
                .setParam(ByteString.copyFromUtf8("{\"nickName\":\"n\",\"gender\":1}"))).build();
    }

    private static FYPB.FY_CLIENT login(int type, String name, String password) {
        return loginRequest(type, name, password, "{\"loginType\":1}");
    }

    private FYPB.FY_CLIENT loginWithParam(int type, String name, String password, String json) throws Exception {
        return calls.post(LOGIN + "/login/login", loginRequest(type, name, password, json));
    }

    private static FYPB.FY_CLIENT loginRequest(int type, String name, String password, String json) {
        return FYPB.FY_CLIENT.newBuilder().setLoginReq(FYPB.LOGIN_REQ.newBuilder().setClientInfo(ServerCalls.info(""))
                .setType(type).setName(name).setPassword(password).setToken("").setExpireTime(0)
                .setCountryCode("86").setParam(ByteString.copyFromUtf8(json))).build();
    }

    private int loginCode(FYPB.FY_CLIENT request) throws Exception {
        return calls.post(LOGIN + "/login/login", request).getLoginResp().getCommonResult().getErrCode();
    }

    private static int code(FYPB.FY_CLIENT answer) {
        return answer.getCommonResp().getCommonResult().getErrCode();
    }

    private static JsonObject json(ByteString bytes) {
        return Call.parseObject(bytes.toStringUtf8());
    }

    /**
     * Builds the multipart body by hand with the fields token, key, crc32 and file, in that order.
     * The crc32 field is taken from UploadEndpoints.crc of the same bytes.
     */
    private HttpURLConnection formPost(String token, String key, byte[] data) throws Exception {
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"crc32\"\r\n\r\n" + UploadEndpoints.crc(data) + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        body.write(head.getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        // The connection is returned without reading, so the request is sent when the caller asks
        // for the response code.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + UploadEndpoints.UP_HOST + "/").openConnection(calls.proxy);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        return connection;
    }

    private byte[] stats(String content, String time, String sign) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://stats.example/interface").openConnection(calls.proxy);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the JSON content is URL-encoded; time and the hex signature need no encoding.
        String form = "content=" + java.net.URLEncoder.encode(content, "UTF-8") + "&time=" + time + "&sign=" + sign;
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return readAll(connection.getInputStream());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        return ReplacementServer.readAll(in);
    }
}

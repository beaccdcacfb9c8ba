package replacement.server;

import com.google.protobuf.ByteString;

import callara.client.android.library.http.gpb.FYPB;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement server (not the app's code): the HTTP envelope as ProtoConverter builds it.
 * A request is C1 80 + 4-byte big-endian length + FY_CLIENT encrypted with AES/ECB/PKCS5Padding
 * under the key libyourpetsign shares; an answer is C0 00 + length + plain FY_CLIENT.
 */
public final class Envelope {

    /** Same 16-byte key as YOURPETSIGN_KEY in src/main/c/yourpetsign.c. */
    public static final String SHARED_KEY = "PetstarLocalKey1";

    private static final byte REQUEST_HEAD = (byte) 0xC1;
    private static final byte ANSWER_HEAD = (byte) 0xC0;
    private static final int FLAG_ENCRYPTED = 0x80;
    private static final int FLAG_GZIP = 0x40;

    /** The five request kinds of HttpProtocolFactory.FYPBType. */
    public enum Kind { COMMON, LOGIN, REGISTER, GET_SMS, CHECK_SMS }

    private Envelope() {
    }

    /** Checks the request header and length, decrypts the payload and parses FY_CLIENT. */
    public static FYPB.FY_CLIENT open(byte[] body) throws Exception {
        if (body.length < 6) {
            throw new IOException("short envelope");
        }
        ByteBuffer buffer = ByteBuffer.wrap(body);
        byte head = buffer.get();
        int flags = buffer.get() & 0xFF;
        // bits 7 and 6 are the magic; the client sets bit 0 on requests
        if ((head & 0xC0) != 0xC0 || (head & 0x3E) != 0) {
            throw new IOException("bad head");
        }
        int length = buffer.getInt();
        if (length != buffer.remaining()) {
            throw new IOException("bad length");
        }
        byte[] payload = new byte[length];
        buffer.get(payload);
        if ((flags & FLAG_GZIP) != 0) {
            throw new IOException("gzip requests are not sent by the client");
        }
        if ((flags & FLAG_ENCRYPTED) != 0) {
            payload = aes(Cipher.DECRYPT_MODE, payload);
        }
        return FYPB.FY_CLIENT.parseFrom(payload);
    }

    /** Frames an answer plain (C0 00), so the client never runs its decryptor. */
    public static byte[] frame(FYPB.FY_CLIENT answer) {
        byte[] payload = answer.toByteArray();
        return ByteBuffer.allocate(6 + payload.length).put(ANSWER_HEAD).put((byte) 0)
                .putInt(payload.length).put(payload).array();
    }

    /** Builds a request the way the client does (for tests that talk to the server directly). */
    public static byte[] seal(FYPB.FY_CLIENT request) throws Exception {
        byte[] payload = aes(Cipher.ENCRYPT_MODE, request.toByteArray());
        return ByteBuffer.allocate(6 + payload.length).put(REQUEST_HEAD).put((byte) FLAG_ENCRYPTED)
                .putInt(payload.length).put(payload).array();
    }

    /** Reads an answer frame (for tests): checks C0, the length, and parses the plain payload. */
    public static FYPB.FY_CLIENT read(byte[] body) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        if (buffer.get() != ANSWER_HEAD) {
            throw new IOException("bad head");
        }
        int flags = buffer.get() & 0xFF;
        int length = buffer.getInt();
        if (length != buffer.remaining()) {
            throw new IOException("bad length");
        }
        byte[] payload = new byte[length];
        buffer.get(payload);
        if ((flags & FLAG_ENCRYPTED) != 0) {
            payload = aes(Cipher.DECRYPT_MODE, payload);
        }
        return FYPB.FY_CLIENT.parseFrom(payload);
    }

    public static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(SHARED_KEY.getBytes("UTF-8"), "AES"));
        return cipher.doFinal(data);
    }

    /** Which request field the client set. */
    public static Kind kindOf(FYPB.FY_CLIENT request) {
        if (request.hasLoginReq()) {
            return Kind.LOGIN;
        } else if (request.hasRegistrReq()) {
            return Kind.REGISTER;
        } else if (request.hasGetSmsReq()) {
            return Kind.GET_SMS;
        } else if (request.hasCheckSmsReq()) {
            return Kind.CHECK_SMS;
        }
        return Kind.COMMON;
    }

    /** Wraps an answer in the response field matching the request kind. */
    public static FYPB.FY_CLIENT answer(Kind kind, int errCode, String errMsg, String sessionId, String result) {
        FYPB.COMMON_RESULT.Builder common = FYPB.COMMON_RESULT.newBuilder().setErrCode(errCode);
        if (errMsg != null) {
            common.setErrMsg(errMsg);
        }
        if (sessionId != null) {
            common.setNewSessionId(sessionId);
        }
        ByteString bytes = ByteString.copyFromUtf8(result == null ? "" : result);
        FYPB.FY_CLIENT.Builder builder = FYPB.FY_CLIENT.newBuilder();
        switch (kind) {
            case LOGIN:
                builder.setLoginResp(FYPB.LOGIN_RESP.newBuilder().setCommonResult(common).setResult(bytes));
                break;
            case REGISTER:
                builder.setRegistrResp(FYPB.REGISTR_RESP.newBuilder().setCommonResult(common).setResult(bytes));
                break;
            case GET_SMS:
                builder.setGetSmsResp(FYPB.GETSMSCODE_RESP.newBuilder().setCommonResult(common).setResult(bytes));
                break;
            case CHECK_SMS:
                builder.setCheckSmsResp(FYPB.CHECKSMSCODE_RESP.newBuilder().setCommonResult(common));
                break;
            default:
                builder.setCommonResp(FYPB.COMMON_RESP.newBuilder().setCommonResult(common).setResult(bytes));
                break;
        }
        return builder.build();
    }
}

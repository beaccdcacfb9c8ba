/*
 * Robolectric tests that run ProtoConverter against EnvelopeServer's static helpers. toBody output
 * must decode with open, and fromBody must accept both the plain C0 00 and the encrypted C0 80
 * answer framings. Bad headers or lengths must raise ConversionException.
 */
package callara.client.android.library.http;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.mime.TypedInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The envelope framing of ProtoConverter, with the payload encrypted by libyourpetsign.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtoConverterTest {

    private final ProtoConverter converter = new ProtoConverter();
    private FYPB.FY_CLIENT envelope;

    @Before
    public void setUp() throws Exception {
        // ProtoConverter reads BaseApplication.app; the manifest's application normally sets it
        if (BaseApplication.app == null) {
            // Set only when still null, so an application set by an earlier test is kept.
            BaseApplication.app = RuntimeEnvironment.getApplication();
        }
        // A common answer with code 200 and a small JSON result, shared by all three tests.
        envelope = EnvelopeServer.commonAnswer(200, "", "{\"uid\":7}");
    }

    @Test
    public void requestIsFramedAndEncryptedWithTheSharedKey() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The written body is in request form, which open checks for C1 80 and an exact length
        // before decrypting.
        converter.toBody(envelope).writeTo(out);

        // the server's side: header C1 80, length, AES payload
        assertEquals(envelope, EnvelopeServer.open(out.toByteArray()));
    }

    @Test
    public void plainAndEncryptedAnswersAreRead() throws Exception {
        byte[] plain = EnvelopeServer.frame(envelope.toByteArray());
        assertEquals(envelope, converter.fromBody(input(plain), FYPB.FY_CLIENT.class));

        byte[] sealed = EnvelopeServer.aes(Cipher.ENCRYPT_MODE, envelope.toByteArray());
        // Built by hand like frame, but with 80 as the second byte to mark the payload as
        // AES-encrypted.
        byte[] encrypted = ByteBuffer.allocate(6 + sealed.length).put((byte) 0xC0).put((byte) 0x80)
                .putInt(sealed.length).put(sealed).array();
        assertEquals(envelope, converter.fromBody(input(encrypted), FYPB.FY_CLIENT.class));
    }

    @Test
    public void answerWithRequestMagicOrWrongLengthIsRejected() {
        byte[] good = EnvelopeServer.frame(envelope.toByteArray());
        byte[] requestMagic = good.clone();
        // C1 is the request header and is not valid on an answer.
        requestMagic[0] = (byte) 0xC1;
        byte[] shortLength = good.clone();
        // Index 5 is the low byte of the big-endian length stored at indexes 2 to 5. Lowering it
        // by one makes the declared length one short, e.g. 30 becomes 29; a low byte of 0 would
        // wrap to FF, which is still a mismatch.
        shortLength[5] = (byte) (shortLength[5] - 1);

        // Each bad body must throw ConversionException; returning normally reaches fail().
        for (byte[] body : new byte[][] {requestMagic, shortLength}) {
            try {
                converter.fromBody(input(body), FYPB.FY_CLIENT.class);
                fail();
            } catch (ConversionException expected) {
            }
        }
    }

    /** A body whose in() hands back one stream, as the adapter's does. */
    private static TypedInput input(final byte[] bytes) {
        // Created once, outside in(), so every call returns the same stream and a second read
        // continues where the first stopped.
        final InputStream in = new ByteArrayInputStream(bytes);
        return new TypedInput() {
            @Override
            public String mimeType() {
                return "application/x-protobuf";
            }

            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public InputStream in() {
                return in;
            }
        };
    }
}

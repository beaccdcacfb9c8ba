/*
 * Converts between protobuf messages and a framed wire format: a 2-byte header, a 4-byte payload
 * length, then the payload. toBody serializes a message, passes it through NativeLibUtil.sign1 and
 * marks the header as encrypted and uncompressed. fromBody checks the first header byte and the
 * length, un-gzips and passes the payload through sign2 as the second header byte's flags direct,
 * then parses the result as FYPB.FY_CLIENT. Failures are wrapped as ConversionException when
 * reading and as ClientException when writing.
 */
package callara.client.android.library.http;

import com.google.protobuf.AbstractMessageLite;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.BitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import dravidor.client.android.sign.NativeLibUtil;

public class ProtoConverter implements Converter {

    private static final String MIME_TYPE = "application/x-protobuf";

    /**
     * Every response is parsed as FY_CLIENT whatever type is requested; the type argument is not
     * consulted.
     */
    @Override
    public Object fromBody(TypedInput typedInput, Type type)
            throws ConversionException {
        try {
            // 2-byte header, 4-byte length, then the payload
            byte[] head = new byte[2];
            typedInput.in().read(head);
            // The first byte must have bits 7 and 6 set and bits 5 through 0 clear, as BitUtils
            // numbers them; any other value ends in the catch below as a ConversionException.
            // toBody also sets bit 0, so requests carry a different first byte from the one
            // accepted here.
            if (!BitUtils.checkBitValue(head[0], 7) ||
                !BitUtils.checkBitValue(head[0], 6) ||

                BitUtils.checkBitValue(head[0], 5) ||
                BitUtils.checkBitValue(head[0], 4) ||
                BitUtils.checkBitValue(head[0], 3) ||
                BitUtils.checkBitValue(head[0], 2) ||
                BitUtils.checkBitValue(head[0], 1) ||
                BitUtils.checkBitValue(head[0], 0)) {
                throw new Exception();
            }

            byte[] sizeBytes=new byte[4];
            typedInput.in().read(sizeBytes);
            // The declared length must exactly equal the number of bytes left after the 6-byte
            // prefix: a header claiming 120 is rejected when 119 or 121 bytes follow.
            int size= Helper.bytes2Int(sizeBytes);
            byte[] buffer = IoUtils.readAllBytes(typedInput.in());
            if(size!=buffer.length){
                throw new Exception();
            }

            boolean enc = BitUtils.checkBitValue(head[1], 7);
            boolean gzip = BitUtils.checkBitValue(head[1], 6);
            // Decompression runs before sign2, so when both flags are set the payload is
            // un-gzipped first and then passed to sign2.
            if(gzip) {
                buffer = ZipUtils.unGZip(buffer);
            }

            if (enc) {
                buffer = NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false, buffer, 1, 2);
            }

            FYPB.FY_CLIENT fyClient = FYPB.FY_CLIENT.parseFrom(buffer);
            LogUtils.d("ProtoBuff",fyClient.toString());
            return fyClient;
        } catch (Throwable e) {
            throw new ConversionException(e);
        }



    }

    private static int read(InputStream in, byte[] readBuf) throws IOException {
        int readBytes = readBuf.length;
        int leftBytes = readBytes;

        while (leftBytes > 0) {
            // pay attention to the offset
            int ret = in.read(readBuf, readBytes - leftBytes, leftBytes);
            if (ret <= 0) {
                break;
            }
            leftBytes -= ret;
        }

        readBytes -= leftBytes;
        return readBytes;
    }


    @Override
    public TypedOutput toBody(Object object) {
        try {
            LogUtils.d("ProtoBuff",object.toString());
            byte[] head = new byte[2];
            // Sets bits 7, 6 and 0 of the first byte and clears the rest.
            head[0] = BitUtils.setBitValue(head[0],7, (byte) 1);//head
            head[0] = BitUtils.setBitValue(head[0],6, (byte) 1);//head

            head[0] = BitUtils.setBitValue(head[0],5, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0],4, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0],3, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0],2, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0],1, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0],0, (byte) 1);

            // In the second byte, bit 7 set means encrypted and bit 6 clear means not gzipped;
            // these are the same two flags fromBody reads.
            head[1] = BitUtils.setBitValue(head[1],7, (byte) 1);//加密
            head[1] = BitUtils.setBitValue(head[1],6, (byte) 0);//不压缩

            // object must be a protobuf lite message; anything else fails the cast and surfaces as
            // ClientException.
            byte[] buffer = ((AbstractMessageLite) object).toByteArray();
            ByteBuffer bodyBuffer;
            if (buffer != null) {
                buffer = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false, buffer, 1, 1);
                // Sized for the header, the length field and the signed payload, so 30 signed
                // bytes give a 36-byte body; the length written is that of the signed bytes, not
                // of the raw message.
                bodyBuffer = ByteBuffer.allocate(2 + 4 + buffer.length);
            } else {
                bodyBuffer = ByteBuffer.allocate(2 + 4);
            }
            bodyBuffer.put(head);

            if (buffer != null) {
                bodyBuffer.put(Helper.int2Bytes(buffer.length));
                bodyBuffer.put(buffer);
            } else {
                bodyBuffer.put(Helper.int2Bytes(0));
            }

            return new TypedByteArray(MIME_TYPE, bodyBuffer.array());
        } catch (Throwable t) {
            throw new ClientException(t);
        }
    }

}

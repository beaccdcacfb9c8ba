/*
 * Converts between SocketMessage objects and a binary frame made of 2 header bytes, a 4-byte
 * message ID, a 4-byte body length, then the body. Encoding builds the whole frame in one array
 * and may pass the body through the native sign1 call and then gzip. Decoding reads each field
 * from a SocketChannel in turn and undoes those steps in reverse. Only bits 7 and 6 of the second
 * header byte are read back, as the encrypted and gzip flags, and every failure surfaces as
 * ClientException.
 */
package callara.client.android.library.socket;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import dravidor.client.android.sign.NativeLibUtil;

public class SocketMessageParser {
	public static byte[] parserSocketMessageToBytes(Context context, SocketMessage message) throws ClientException {
		try {
			byte[] head = new byte[2];
			// The first header byte always gets the same fixed bit pattern, and the decoder never
			// inspects it.
			head[0] = BitUtils.setBitValue(head[0], 7, (byte) 1);
			head[0] = BitUtils.setBitValue(head[0], 6, (byte) 1);
			head[0] = BitUtils.setBitValue(head[0], 5, (byte) 0);
			head[0] = BitUtils.setBitValue(head[0], 4, (byte) 0);
			head[0] = BitUtils.setBitValue(head[0], 3, (byte) 0);
			head[0] = BitUtils.setBitValue(head[0], 2, (byte) 0);
			head[0] = BitUtils.setBitValue(head[0], 1, (byte) 0);
			head[0] = BitUtils.setBitValue(head[0], 0, (byte) 1);

			byte[] data;
			if (!TextUtils.isEmpty(message.getContentBody())) {
				byte[] messageData = message.getContentBody().getBytes();
				// sign1 runs before compression here, so the decoder must ungzip before calling
				// sign2.
				if (message.isEncrypted()) {
					head[1] = BitUtils.setBitValue(head[1], 7, (byte) 1);
					messageData = NativeLibUtil.getInstance().sign1(context.getApplicationContext(), false, messageData, 1, 1);
				}
				
				if (message.isGzip()) {
					head[1] = BitUtils.setBitValue(head[1], 6, (byte) 1);
					messageData = ZipUtils.gZip(messageData);
				}

				// The length field holds the processed size: a body that ends up as 20 bytes gives
				// a 30-byte frame with 20 in bytes 6 to 9.
				data = new byte[messageData.length + 10];
				System.arraycopy(head, 0, data, 0, 2);
				System.arraycopy(Helper.int2Bytes(message.getMessageID()), 0, data, 2, 4);
				System.arraycopy(Helper.int2Bytes(messageData.length), 0, data, 6, 4);
				System.arraycopy(messageData, 0, data, 10, messageData.length);
			} else {
				data = new byte[10];
				System.arraycopy(head, 0, data, 0, 2);
				System.arraycopy(Helper.int2Bytes(message.getMessageID()), 0, data, 2, 4);
				System.arraycopy(Helper.int2Bytes(0), 0, data, 6, 4);
			}
			return data;
		} catch (ClientException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClientException(e);
		}
	}

	public static SocketMessage parserBytesToSocketMessage(Context context, SocketChannel socketChannel)
			throws ClientException {
		try {
			SocketMessage pushMessage = new SocketMessage();
			ByteBuffer fourBytesBuffer = ByteBuffer.allocate(4);
			ByteBuffer headByteBuffer = ByteBuffer.allocate(2);

			// Each field uses the same loop, reading until the expected byte count is consumed.
			// After every read the connection and network are checked, and a negative count (end
			// of stream) aborts. A zero-byte read just repeats the loop.
			int size = 2;
			while (size > 0) {
				int readSize = socketChannel.read(headByteBuffer);
				if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
					throw new ClientException();
				}

				if (readSize < 0) {
					throw new ClientException();
				}
				size -= readSize;
			}
			headByteBuffer.flip();
			byte[] head = headByteBuffer.array();
			pushMessage.setEncrypted(BitUtils.checkBitValue(head[1], 7));
			pushMessage.setGzip(BitUtils.checkBitValue(head[1], 6));

			size = 4;
			while (size > 0) {
				int readSize = socketChannel.read(fourBytesBuffer);
				if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
					throw new ClientException();
				}

				if (readSize < 0) {
					throw new ClientException();
				}
				size -= readSize;
			}
			fourBytesBuffer.flip();
			pushMessage.setMessageID(Helper.bytes2Int(fourBytesBuffer.array()));

			fourBytesBuffer.clear();
			size = 4;
			while (size > 0) {
				int readSize = socketChannel.read(fourBytesBuffer);
				if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
					throw new ClientException();
				}

				if (readSize < 0) {
					throw new ClientException();
				}
				size -= readSize;
			}
			fourBytesBuffer.flip();
			pushMessage.setContentLength(Helper.bytes2Int(fourBytesBuffer.array()));

			fourBytesBuffer.clear();
			// A zero or negative length skips the body read, so the message keeps its default
			// empty content.
			if (pushMessage.getContentLength() > 0) {
				ByteBuffer messageContentBuffer = ByteBuffer.allocate(pushMessage.getContentLength());
				size = pushMessage.getContentLength();
				while (size > 0) {
					int readSize = socketChannel.read(messageContentBuffer);
					if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context)) {
						throw new ClientException();
					}

					if (readSize < 0) {
						throw new ClientException();
					}
					size -= readSize;
				}
				messageContentBuffer.flip();
				byte[] encryMessageContentBuffer = messageContentBuffer.array();

				// Steps run in the opposite order from encoding: decompress, then sign2, then
				// decode as UTF-8.
				if (pushMessage.isGzip()) {
					encryMessageContentBuffer = ZipUtils.unGZip(encryMessageContentBuffer);
				}
				
				if (pushMessage.isEncrypted()) {
					encryMessageContentBuffer = NativeLibUtil.getInstance().sign2(context.getApplicationContext(), false, encryMessageContentBuffer, 1, 2);
				}

				String contentBody = new String(encryMessageContentBuffer, "UTF-8");

				// setContentBody recomputes the length from the decoded text, replacing the wire
				// length set above. A 40-byte compressed body that expands to 120 bytes ends with
				// length 120.
				pushMessage.setContentBody(contentBody);
			}
			return pushMessage;
		} catch (ClientException e) {
			throw e;
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}
}

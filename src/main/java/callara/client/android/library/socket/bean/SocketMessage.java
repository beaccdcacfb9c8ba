/*
 * Holds one socket message (its ID, gzip and encrypted flags, body length and text body) and
 * passes it between Android components as a Parcelable. Static factories build the outgoing
 * requests, each marked encrypted and never gzipped. getBytes hands the object to
 * SocketMessageParser, whose encoder computes its own length from the processed bytes and ignores
 * the stored one. The body setter keeps the stored length equal to the text's byte count. Parcel
 * writing and reading must keep the same field order.
 */
package callara.client.android.library.socket.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.support.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements Parcelable {

	private int mMessageID;//消息ID
	private boolean isGzip;
	private boolean isEncrypted;
	private int mContentLength;
	/**
	 * Starts empty, so a message given no body encodes as a 10-byte frame.
	 */
	private String mContentBody = "";//返回消息具体内容

	public SocketMessage() {

	}

	public int getMessageID() {
		return mMessageID;
	}

	public void setMessageID(int messageID) {
		mMessageID = messageID;
	}

	public boolean isGzip() {
		return isGzip;
	}

	public void setGzip(boolean isGzip) {
		this.isGzip = isGzip;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public int getContentLength() {
		return mContentLength;
	}

	public void setContentLength(int contentLength) {
		mContentLength = contentLength;
	}

	public String getContentBody() {
		return mContentBody;
	}

	/**
	 * Parses the stored body text as JSON into the given class through GsonUtils.
	 */
	public <T> T getContentBody(Class<T> clazz) {
		return GsonUtils.getInstance().parseIfNull(clazz, mContentBody);
	}

	public void setContentBody(String contentBody) {
		this.mContentBody = contentBody;

		// Empty or null text sets length 0; otherwise the length is the byte count, so the body
		// "abc" gives 3.
		if (TextUtils.isEmpty(mContentBody)) {
			mContentLength = 0;
		} else {
			mContentLength = this.mContentBody.getBytes().length;
		}
	}

	@Override
    public String toString() {
	    return "MessageID=" + mMessageID + "   isGzip=" + isGzip + "   isEncrypted=" + isEncrypted + "   ContentLength="
	            + mContentLength + "   ContentBody=" + mContentBody;
    }

	public byte[] getBytes(Context context) throws ClientException {
		return SocketMessageParser.parserSocketMessageToBytes(context, this);
	}

	/**
	 * The JSON body carries the key, fixed platform and version values, the channel code, the last
	 * login session time, and a type of 2 while the app is in the background or 1 otherwise.
	 */
	public static SocketMessage getLoginRequestMessage(String key) {// 注册登陆
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", key);
			jsonObject.put("plat", 1);
			jsonObject.put("version", 440);
			jsonObject.put("packet_id", BaseApplication.appLike.getPackageChannel().channelCode);
			jsonObject.put("loginSessionTime", BaseApplication.getLastLoginSessionTime());//登录时间戳
			jsonObject.put("type", BaseApplication.isBackground() ? 2 : 1);
		} catch (JSONException e) {

		}
		SocketMessage message = new SocketMessage();
		message.setMessageID(81001);
		message.setContentBody(jsonObject.toString());
		message.setEncrypted(true);
		return message;
	}

	/**
	 * Heartbeat and logout carry no body, so they always encode as 10-byte frames despite the
	 * encrypted flag.
	 */
	public static SocketMessage getHeartRequestMessage() {// 心跳
		SocketMessage message = new SocketMessage();
		message.setMessageID(81004);
		message.setEncrypted(true);
		return message;
	}

	public static SocketMessage getSendRequestMessage(SocketMessageBody body) {
		SocketMessage message = new SocketMessage();
		message.setMessageID(81002);
		message.setContentBody(GsonUtils.getInstance().parseIfNull(body));
		message.setEncrypted(true);
		return message;
	}

	public static SocketMessage getReceiveMessageResponseMessage(SocketMessageBody body) {// 返回结果
		SocketMessage message = new SocketMessage();
		message.setMessageID(81009);
		// The body text comes from toString() rather than the Gson conversion used by
		// getSendRequestMessage, so the sent text is whatever that method returns; the same holds
		// for the notice response below.
		message.setContentBody(body.toString());
		message.setEncrypted(true);
		return message;
	}

	public static SocketMessage getReceiveNoticeMessageResponseMessage(SocketMessageBody body) {// 提醒返回结果
		SocketMessage message = new SocketMessage();
		message.setMessageID(81018);
		message.setContentBody(body.toString());
		message.setEncrypted(true);
		return message;
	}

	public static SocketMessage getLogoutRequestMessage() {
		SocketMessage message = new SocketMessage();
		message.setMessageID(81005);
		message.setEncrypted(true);
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order int, byte, byte, int, string must match readFromParcel exactly, or values land
		// in the wrong fields.
		dest.writeInt(mMessageID);
		dest.writeByte((byte) (isGzip ? 1 : 0));
		dest.writeByte((byte) (isEncrypted ? 1 : 0));
		dest.writeInt(mContentLength);
		dest.writeString(mContentBody);
	}

	/**
	 * Used by CREATOR to rebuild a message from a Parcel.
	 */
	public SocketMessage(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		mMessageID = in.readInt();
		isGzip = in.readByte() != 0;
		isEncrypted = in.readByte() != 0;
		mContentLength = in.readInt();
		mContentBody = in.readString();
	}

	public static final Parcelable.Creator<SocketMessage> CREATOR = new Parcelable.Creator<SocketMessage>() {
		@Override
		public SocketMessage createFromParcel(Parcel in) {
			return new SocketMessage(in);
		}

		@Override
		public SocketMessage[] newArray(int size) {
			return new SocketMessage[size];
		}
	};
}

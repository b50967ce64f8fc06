/*
 * Holds one push message's id, app id and raw body, and serializes the id and body, but not the
 * app id, into a length-prefixed byte frame through toBytes.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.utils.QFormatUtil;

public class MessageData {

	private long messageId;

	private long appId;

	private byte[] body;

	public MessageData(long messageId, long appId, byte[] body) {
		this.messageId = messageId;
		this.appId = appId;
		this.body = body;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getBody() {
		return new String(body);
	}

	public long getAppId() {
		return appId;
	}

	public byte[] getBodyBytes() {
		return body;
	}

	public int getBodyLength() {
		return body.length;
	}

	public byte[] toBytes() {
		byte[] messageIdStream = QFormatUtil.long2Stream(messageId);
		byte[] messageLengthStream = QFormatUtil.int2Stream(body.length);

		// Frame layout is 8 bytes of message id, then 4 bytes of body length, then the body, so a
		// 10-byte body gives a 22-byte array.
		byte[] bytes = new byte[8 + 4 + body.length];
		
		int nCount = 0;
		// 包id
		for (int i = 0; i < messageIdStream.length; i++) {
			// Right-aligns the id bytes in the 8-byte slot, so a shorter stream leaves the leading
			// bytes zero.
			bytes[nCount + (8 - messageIdStream.length) + i] = messageIdStream[i];
		}
		nCount += 8;

		// 包体长度 4个字节,返回的是4个字节的byte[]类型
		for (int i = 0; i < 4; i++) {
			bytes[nCount + i] = messageLengthStream[i];
		}
		nCount += 4;

		// 包体
		for (int i = 0; i < body.length; i++) {
			bytes[nCount + i] = body[i];
		}

		return bytes;
	}

	@Override
	public String toString() {
		String str = "";
		str += "messageId:" + messageId + " ";
		str += "appId:" + appId + " ";
		str += "content:" + getBody() + " ";
		return str;
	}
}

/*
 * Reassembles push-protocol frames from socket reads and turns them into Message objects.
 * getBuffer appends each read to one static 5 MiB buffer, and parser then walks that buffer from
 * position 0, using the current position as its state. Position 0 reads a 2-byte version and a
 * 2-byte opcode, 4 reads a 2-byte property length, and 6 reads newline-separated key:value
 * properties, which are followed by a 4-byte data length and push records. After each complete
 * frame the buffer is compacted so the next frame starts at 0; when bytes run short the method
 * returns and the leftover waits for the next read.
 */
package com.qihoo.pushsdk.imp;

import android.text.TextUtils;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushStackParserImp implements PushStackParser<Message> {

    private static final String TAG = "PushStackParserAgent";
    /**
     * Static, so every parser instance shares one accumulator; the bytes from position 0 up to the
     * limit are the unparsed data kept between reads.
     */
    private static ByteBuffer preByteBuffer = ByteBuffer.allocate(5 * 1024 * 1024);
    static{
        // A zero limit marks the buffer as empty before the first read, so the first getBuffer
        // call writes at index 0.
        preByteBuffer.limit(0);
    }

    @Override
    public List<Message> parserMessage(ByteBuffer buffer ,int bytesRead) {
        // The merged buffer is parsed from its start, so a frame split across two reads is decoded
        // once its last bytes arrive.
        return parser(getBuffer(buffer ,bytesRead));
    }

    /**
     * Returns every frame completed so far, in stream order; an empty list means the buffered
     * bytes do not yet hold a full frame. State carries across loop passes: the header pass sets
     * version, opCode and message, case 4 sets proplen, and the same message is filled until its
     * frame ends.
     */
    private List<Message> parser(ByteBuffer buffer) {
        LogUtils.d(TAG ,String.format("parser buffer limit:%d" ,buffer.limit()));
        List<Message> messages = new ArrayList<>();
        LogUtils.d(TAG ,String.format("position:%d,length:%d" ,buffer.position() ,buffer.limit()));
        try {
            short proplen = 0;
            Message message = null;
            short opCode = 0;
            String id = UUID.randomUUID().toString();
            int count = 0;
            short version = Message.VERSION;
            int dataLen;
            // Dispatching on the position works only because every completed frame is compacted so
            // the next one begins at 0.
            while (buffer.hasRemaining()) {
                count++;
                LogUtils.v(TAG ,id + ": Loop again " + count);
                int position = buffer.position();
                switch (position) {
                    case 0://消息头: version + opCode
                        // Fewer than 4 bytes cannot hold the header; returning leaves the bytes in
                        // place, and getBuffer resets the position to 0, so the header is read
                        // again next time.
                        if (buffer.remaining() < 4) {
                            return messages;
                        }
                        LogUtils.v(TAG ,String.format("[case 0]  [new message] begin position:%d,limit:%d" ,buffer.position() ,buffer.limit()));
                        version = buffer.getShort();
                        LogUtils.v(TAG ,"[case 0] position:" + buffer.position());
                        opCode = buffer.getShort();
                        message = new Message(version, opCode);
                        LogUtils.v(TAG ,"[case 0] " + String.format("version:%d,opCode:%d" ,version ,opCode));
                        // An opcode outside 0..20 or a different protocol version means the stream
                        // is out of step, so everything buffered is dropped.
                        if (opCode < 0 || opCode > 20 || version != Message.VERSION) {
                            clearBuffer();//清空缓存
                            throw new IllegalArgumentException(String.format("opCode:%d is incorrect" ,opCode));
                        }
                        // A pong frame is only the 4-byte header, with no property or data
                        // section, so it is complete here.
                        if (opCode == Message.OP_PONG) {
                            LogUtils.d(TAG ,"[case 0] " + String.format("opcode:%d,position:%d,opCode:%d" ,opCode ,buffer.position() ,opCode));
                            message.addProperty("op" ,String.valueOf(Message.OP_PONG));
                            messages.add(message);
                            if (buffer.hasRemaining()) {
                                buffer.compact().flip(); // drop the parsed frames: what is left starts the buffer, so a partial frame is read again whole
                            } else {
                                clearBuffer();//清空缓存
                            }
                        }
                        break;
                    case 4://属性长度
                        if (buffer.remaining() < 2) {
                            return messages;
                        }
                        proplen = buffer.getShort();
                        LogUtils.d(TAG ,"[case 4] " + String.format("proplen:%d,position:%d" ,proplen ,buffer.position()));
                        // The length is a signed short, so a value above 32767 arrives negative;
                        // for example, the bytes 0x80 0x00 read as -32768 and the buffer is
                        // dropped.
                        if (proplen < 0) {
                            clearBuffer();//清空缓存
                            throw new IllegalArgumentException(String.format("proplen:%d is incorrect" ,proplen));
                        }
                        break;
                    case 6://属性内容
                        LogUtils.d(TAG ,"[case 6] " + String.format("position:%d,opCode:%d,proplen:%d,limit:%d" ,buffer.position() ,opCode ,proplen ,buffer.limit()));
                        if (message == null) {
                            message = new Message(version, opCode);
                        }
                        // Each message carries its opcode as the "op" property, just as pong
                        // frames do in case 0.
                        message.addProperty("op", String.valueOf(opCode));
                        // The property block is parsed only when all proplen bytes have arrived;
                        // otherwise the method returns, and the whole frame is reparsed from 0
                        // after the next read.
                        if (buffer.remaining() >= proplen) {
                            byte[] propData = new byte[proplen];
                            buffer.get(propData);
                            StringBuilder propDataLog = new StringBuilder();
                            propDataLog.append("propData:[");
                            for (byte propByte : propData) {
                                propDataLog.append(propByte);
                                propDataLog.append(",");
                            }
                            LogUtils.v(TAG ,"[case 6] " + propDataLog.append("]").toString());
                            String propContent = new String(propData ,0 ,proplen ,"UTF-8");
                            LogUtils.v(TAG ,"[case 6] propContent : " + propContent + " system default charset:" + Charset.defaultCharset());
                            if (TextUtils.isEmpty(propContent)) {
                                LogUtils.v(TAG ,"[case 6] propContent is null !!!!!!!!");
                            }
                            // The block is decoded as UTF-8 and split on newlines, one key:value
                            // pair per line; an empty block yields one empty line that adds
                            // nothing.
                            String[] propLines = propContent.split("\n");
                            for (int i = 0; i < propLines.length; i++) {
                                String propLine;
                                try {
                                    // propLine is used only for the log line below; the property
                                    // itself is parsed from propLines[i].
                                    propLine = new String(propLines[i].getBytes() ,"UTF-8");
                                } catch (Exception e) {
                                    propLine = new String(propLines[i].getBytes());
                                }
                                LogUtils.v(TAG ,"[case 6] " + String.format("push message proprety:%s" ,propLine));
                                // Keys starting with addr keep a value that holds one colon by
                                // rejoining the two parts after the key, so "addr1:host:80" gives
                                // the value "host:80". Other lines need exactly one colon, and
                                // lines with none or with more are skipped.
                                String[] prop = propLines[i].split(":");
                                if (prop[0].startsWith("addr")) {
                                    if (prop.length == 3) {
                                        message.addProperty(prop[0], prop[1] + ":" + prop[2]);
                                    }
                                } else {
                                    if (prop.length == 2) {
                                        message.addProperty(prop[0], prop[1]);
                                    }
                                }
                            }
                        } else {
                            LogUtils.d(TAG ,"[case 6] " + String.format("proplen:%d,buffer.remaining():%d" ,proplen ,buffer.remaining()));
                            return messages;
                        }
                        //以下 opCode 不会携带pushMessage，直接返回
                        if (opCode == Message.OP_UNBIND_ACK || opCode == Message.OP_PUSH_ACK || opCode == 9 || opCode == Message.OP_BIND_ACK) {
                            messages.add(message);
                            if (message != null) {
                                if (buffer.hasRemaining()) {
                                    LogUtils.d(TAG ,"[case 6] hasRemaining");
                                    buffer.compact().flip(); // drop the parsed frames
                                    continue;
                                } else {
                                    clearBuffer();//清空缓存
                                    continue;
                                }
                            }
                        }
                        // Other opcodes need a 4-byte data length after the properties; without it
                        // the method returns and waits for more bytes.
                        if (buffer.remaining() < 4) {
                            return messages;
                        }
                        // falls through to the data length, which follows the properties (still at 6 when they are empty)
                    case 10:
                    // Reached by fall-through from case 6, or directly when a pass starts at any
                    // other position; the position check keeps a pass sitting at the header or the
                    // property length from being read as a data length.
                    default://消息数据
                        if (buffer.position() >= 6 && buffer.remaining() >= 4) {
                            dataLen = buffer.getInt();
                            LogUtils.v(TAG ,"[case default] " + String.format("position:%d,datalen:%d,remaining:%d" ,buffer.position() ,dataLen ,buffer.remaining()));
                        } else {
                            return messages;
                        }
                        if (dataLen < 0) {
                            clearBuffer();//清空缓存
                            throw new IllegalArgumentException(String.format("dataLen:%d is incorrect" ,dataLen));
                        }
                        // When nothing follows, compacting leaves a limit of 0, which ends the
                        // loop and leaves the shared buffer empty.
                        if (dataLen == 0) {
                            messages.add(message); // a frame without records ends at its data length
                            buffer.compact().flip(); // drop the parsed frames
                            continue;
                        }
                        // Records are read only once the whole data section is buffered; otherwise
                        // the method returns and the frame is reparsed after the next read.
                        if (dataLen > 0 && buffer.remaining() >= dataLen) {
                            long messageId;
                            int appId;
                            int pushDataLen;
                            byte[] pushData;
                            int readLen = 0;
                            while (true) {
                                // Each record is an 8-byte message id, a 4-byte app id, a 4-byte
                                // payload length and then the payload. The loop stops once readLen
                                // reaches dataLen or once 16 or fewer bytes remain; for example,
                                // dataLen 21 with one 5-byte payload gives readLen 16 + 5 = 21,
                                // and the loop ends.
                                if (buffer.remaining() <= Long.BYTES + Integer.BYTES + Integer.BYTES || readLen >= dataLen) {
                                    break;
                                }
                                messageId = buffer.getLong();
                                appId = buffer.getInt();
                                pushDataLen = buffer.getInt();
                                readLen += (Long.BYTES + Integer.BYTES + Integer.BYTES);

                               LogUtils.v(TAG ,"[case default] " +  String.format("messageid:%d,appid:%d,bodylen:%d,remaining:%d" ,messageId ,appId ,pushDataLen ,buffer.remaining()));
                                // A record whose length is zero or negative, or whose payload is
                                // longer than the buffered bytes, ends record reading; the records
                                // already added stay in the message.
                                if (buffer.remaining() >= pushDataLen && pushDataLen > 0) {
                                    pushData = new byte[pushDataLen];
                                    buffer.get(pushData);
                                    message.addMessageData(new MessageData(messageId, appId, pushData));
                                    readLen += pushDataLen;
                                } else {
                                    break;
                                }
                            }
                            // The following frame is moved to position 0 before the next pass, so
                            // the switch sees it as a new header.
                            if (buffer.hasRemaining()) {
                                LogUtils.d(TAG ,"[case default] hasRemaining position:" + buffer.position());
                                buffer.compact().flip(); // drop the parsed frames
                                messages.add(message);
                            } else {
                                // No bytes remain, so the shared buffer is emptied and parsing
                                // ends with this message as the last one.
                                if (message != null) {
                                    clearBuffer();//清空缓存
                                    messages.add(message);
                                }
                                return messages;
                            }
                        } else {
                            return messages;
                        }
                }
            }
        } catch (Exception e) {
            // Any failure, including the IllegalArgumentException thrown above for bad fields, is
            // logged rather than passed on; the caller gets the messages collected so far, and the
            // stream restarts with the next read.
            LogUtils.e(TAG ,e.getMessage() ,e);
            clearBuffer();//清空缓存
        }
        return messages;
    }

    @Override
    public synchronized void clearBuffer() {
        // A position and limit of 0 make the next getBuffer call write at index 0, discarding any
        // partial frame.
        preByteBuffer.position(0);
        preByteBuffer.limit(0);
    }

    /**
     * Appends bytesRead bytes after the unparsed data and returns the shared buffer, positioned at
     * 0 with its limit at the end of the data.
     */
    private synchronized ByteBuffer getBuffer(ByteBuffer buffer, int bytesRead) {
        // If the new bytes do not fit after the kept ones, the kept bytes are dropped; for
        // example, a limit of 5242000 leaves 880 free bytes, so a read of 1000 clears the buffer
        // first.
        if (bytesRead > preByteBuffer.capacity() - preByteBuffer.limit()) {
            LogUtils.d(TAG ,String.format("buffer capacity exceeded, limit:%d,bytesRead:%d" ,preByteBuffer.limit() ,bytesRead));
            clearBuffer();//清空缓存
        }
        // Writing starts at the old limit so the new bytes follow a leftover partial frame; the
        // limit is raised first to give put room.
        preByteBuffer.position(preByteBuffer.limit());
        preByteBuffer.limit(preByteBuffer.limit() + bytesRead);
        // Copies from index 0 of the caller's backing array, so the read bytes must start there,
        // and array() needs a heap buffer with an accessible array.
        preByteBuffer.put(buffer.array(), 0, bytesRead);
        preByteBuffer.position(0);
        byte[] array = preByteBuffer.array();
        LogUtils.v(TAG ,"!===========================!");
        StringBuilder data = new StringBuilder();
        data.append("[");
        // Logs every buffered byte on each read, so the cost grows with the amount of unparsed
        // data.
        for(int index = 0;index < preByteBuffer.limit();index++){
            data.append((array[index]) + ",");
        }
        LogUtils.v(TAG ,data.append("]").toString());
        LogUtils.v(TAG ,"!===========================!");
        return preByteBuffer;
    }
}

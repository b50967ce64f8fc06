/*
 * Unit tests of PushStackParserImp.parserMessage. Frames built with Message.toByteBuffer are
 * joined, cut or hand-assembled and fed through read, which pads each chunk so that only its given
 * length should count. setUp clears the parser's buffer before each test, because leftover partial
 * bytes would be joined to the next read; the split test clears it again for every cut. The
 * assertions check op codes, properties, and the id and body of data records.
 */
package com.qihoo.pushsdk.imp;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The frames the push server sends, read back as they arrive from the socket (whole, several at once, in pieces). */
public class PushStackParserImpTest {

    private final PushStackParserImp parser = new PushStackParserImp();

    @Before
    public void setUp() {
        parser.clearBuffer();
    }

    private static byte[] bytes(Message message) {
        ByteBuffer buffer = message.toByteBuffer();
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    /**
     * Concatenates the parts in order; with no parts it returns an empty array.
     */
    private static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    /**
     * The 16 zero bytes past chunk.length must be ignored, or they would be parsed as the start of
     * another frame.
     */
    private List<Message> read(byte[] chunk) {
        // the socket reads into a larger buffer; only bytesRead of it count
        return parser.parserMessage(ByteBuffer.wrap(Arrays.copyOf(chunk, chunk.length + 16)), chunk.length);
    }

    /**
     * A push frame whose ack property and single data record both carry id, with 60009 as the
     * record's other field.
     */
    private static Message push(long id, String body) {
        Message m = new Message(Message.VERSION, Message.OP_PUSH);
        m.addProperty("ack", String.valueOf(id));
        m.addMessageData(new MessageData(id, 60009, body.getBytes(StandardCharsets.UTF_8)));
        return m;
    }

    private static Message bindAck() {
        Message m = new Message(Message.VERSION, Message.OP_BIND_ACK);
        m.addProperty("appId", "60009");
        m.addProperty("result", "0");
        return m;
    }

    @Test
    public void severalFramesInOneRead() {
        // Three different frames arrive in one read and must come back in order as three messages.
        List<Message> got = read(join(bytes(bindAck()), bytes(new Message(Message.VERSION, Message.OP_PONG)),
                bytes(push(7, "{\"devType\":3}"))));
        assertEquals(3, got.size());
        assertEquals(Message.OP_BIND_ACK, got.get(0).getOpCode());
        assertEquals("60009", got.get(0).getPropery("appId"));
        assertEquals("0", got.get(0).getPropery("result"));
        assertEquals(Message.OP_PONG, got.get(1).getOpCode());
        Message p = got.get(2);
        assertEquals(Message.OP_PUSH, p.getOpCode());
        assertEquals("7", p.getPropery("ack"));
        assertEquals(1, p.getMessageDatas().size());
        assertEquals(7, p.getMessageDatas().get(0).getMessageId());
        assertEquals("{\"devType\":3}", p.getMessageDatas().get(0).getBody());
        // nothing is left over to be delivered again
        assertTrue(read(new byte[0]).isEmpty());
    }

    @Test
    public void framesSplitAcrossReadsAreDeliveredOnceWhole() {
        byte[] first = bytes(push(1, "first report"));
        byte[] second = bytes(push(2, "second report, longer than the first"));
        byte[] all = join(first, second);
        // every cut: inside the header, the properties, the data length, a record, the next frame
        for (int cut = 1; cut < all.length; cut++) {
            parser.clearBuffer();
            List<Message> a = read(Arrays.copyOfRange(all, 0, cut));
            List<Message> b = read(Arrays.copyOfRange(all, cut, all.length));
            // Whatever the cut, the two reads together must yield both messages exactly once.
            assertEquals("cut at " + cut, 2, a.size() + b.size());
            Message m1 = a.isEmpty() ? b.get(0) : a.get(0);
            Message m2 = b.get(b.size() - 1);
            assertEquals("cut at " + cut, "first report", m1.getMessageDatas().get(0).getBody());
            assertEquals("cut at " + cut, "second report, longer than the first", m2.getMessageDatas().get(0).getBody());
            // The first read returns the first message only when the cut is at or past its end.
            // For example, cut = first.length gives 1, and cut = first.length - 1 gives 0.
            assertEquals("cut at " + cut, cut >= first.length ? 1 : 0, a.size());
        }
    }

    @Test
    public void framesWithEmptyPropertiesOrNoRecordsAreReadInTurn() {
        // Six bytes: version 5 at index 1 (the byte the bad-frame test changes), the op code at
        // index 3, and zeros for the empty properties.
        byte[] ackWithoutProperties = {0, 5, 0, Message.OP_BIND_ACK, 0, 0};
        Message noRecords = new Message(Message.VERSION, Message.OP_PUSH);
        noRecords.addProperty("ack", "8");
        byte[] pushWithoutRecords = join(bytes(noRecords), new byte[4]); // data length 0
        byte[] withProperties = bytes(push(9, "no properties"));
        // 13 is the UTF-8 length of "no properties". The copied tail therefore holds only what the
        // comment names, with no properties before it.
        int cut = withProperties.length - 16 - 13 - 4; // the data length and the record
        byte[] pushWithoutProperties = join(new byte[]{0, 5, 0, Message.OP_PUSH, 0, 0},
                Arrays.copyOfRange(withProperties, cut, withProperties.length));
        List<Message> got = read(join(ackWithoutProperties, pushWithoutRecords, pushWithoutProperties,
                bytes(push(10, "last"))));
        // All four frames come back from one read, in order, so none of these empty cases stops
        // the parser.
        assertEquals(4, got.size());
        assertEquals(Message.OP_BIND_ACK, got.get(0).getOpCode());
        assertEquals("8", got.get(1).getPropery("ack"));
        assertTrue(got.get(1).getMessageDatas().isEmpty());
        assertEquals("no properties", got.get(2).getMessageDatas().get(0).getBody());
        assertEquals("last", got.get(3).getMessageDatas().get(0).getBody());
    }

    @Test
    public void aBadFrameIsDroppedAndTheNextReadStartsAfresh() {
        byte[] bad = bytes(push(3, "x"));
        bad[1] = 9; // not version 5
        // The bad frame yields no message.
        assertTrue(read(bad).isEmpty());
        // The next read parses normally, so the bad bytes were discarded rather than kept in the
        // buffer.
        List<Message> got = read(bytes(push(4, "after")));
        assertEquals(1, got.size());
        assertEquals("after", got.get(0).getMessageDatas().get(0).getBody());
    }
}

package fnb.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fnb.session.NamedSession;
import iax.element.Codec;
import iax.element.TokenElement;
import org.junit.Test;

public class FrameRoundTripTest {

    /** Parses the bytes placed after 5 bytes of other data, as a receive buffer may hold them. */
    private static Frame reparse(byte[] wire) {
        byte[] buf = new byte[wire.length + 5];
        System.arraycopy(wire, 0, buf, 5, wire.length);
        return Frame.parseFrame(buf, 5, wire.length);
    }

    @Test
    public void framesBuiltFromASessionParseBackToTheSameFields() {
        NamedSession session = new NamedSession(7, 300, CodecType.GSM);
        session.unackedCount = 3;
        session.expectedSequence = 2;

        byte[] wire = new NewMessage(session, "alice", "0800", new TokenElement("tk"), Codec.ULAW).serialize();
        NewMessage parsed = (NewMessage) reparse(wire);
        assertEquals(7, parsed.srcCallNo);
        assertEquals(300, parsed.dstCallNo);
        assertEquals(3, parsed.oSeqNo);
        assertEquals(2, parsed.iSeqNo);
        assertEquals("alice", parsed.callingNumber.number);

        byte[] hangupWire = new HangupFrame(session, "bye", iax.element.CauseValue.NORMAL_CALL_CLEARING).serialize();
        HangupFrame hangup = (HangupFrame) reparse(hangupWire);
        assertArrayEquals(hangupWire, hangup.serialize());
        assertEquals("bye", hangup.cause.text);
        assertEquals(iax.element.CauseValue.NORMAL_CALL_CLEARING, hangup.causeCode.causeCode);

        ControlFrame answer = (ControlFrame) reparse(new Answer(session).serialize());
        assertTrue(answer instanceof Answer);
        assertEquals(300, answer.dstCallNo);

        DtmfFrame dtmf = (DtmfFrame) reparse(new DtmfFrame(session, (byte) '#').serialize());
        assertEquals('#', dtmf.digit);

        byte[] audio = new byte[33];
        audio[0] = 0x11;
        audio[32] = 0x22;
        VoiceFrame voice = (VoiceFrame) reparse(new VoiceFrame(session, audio, 40).serialize());
        assertEquals(CodecType.GSM, voice.codec);
        assertEquals(40, voice.timestamp);
        assertArrayEquals(audio, voice.payload);

        byte[] transferId = {iax.element.IeType.TRANSFERID.code, 4, 0, 0, 1, 2};
        assertArrayEquals(transferId, iax.element.Element.parseElement(transferId, 0, transferId.length).encode());

        byte[] mini = new EntryBlock(7, audio, 60, (byte) 0).encoded;
        EntryBlock[] blocks = EntryBlock.parseBlocks(mini, 0, mini.length);
        assertEquals(1, blocks.length);
        assertEquals(60, blocks[0].offset);
        assertArrayEquals(audio, blocks[0].payload);
    }
}

/*
 * Base class for IAX-type frames. parse turns a received byte range into a typed frame, and
 * encodeElements turns an outgoing frame back into bytes. Parsing reads the 12-byte header with
 * FrameHeader and collects the information elements that follow it. It then dispatches on the
 * header's subclass to a per-subclass parser, which picks out the elements it needs. Encoding
 * writes the same 12-byte layout followed by each non-null element's encoding, and subclasses call
 * it from serialize.
 */
package fnb.frame;

import iax.element.Element;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class IaxFrame extends Frame {
  private static final String TAG = IaxFrame.class.getSimpleName();

  public final FrameSubclass subclass;
  public final int timestamp;

  /**
   * Set only to false, so encodeElements always writes a zero top bit before the destination call
   * number.
   */
  public final boolean retransmit;

  public IaxFrame(
      FrameSubclass subclass,
      int sourceCallNumber,
      int destCallNumber,
      byte inSeqNo,
      byte outSeqNo,
      int timestamp) {
    super(FrameType.IAX, sourceCallNumber, destCallNumber, inSeqNo, outSeqNo);
    // A null subclass becomes UNKNOWN, so encodeElements can read subclass.code without a null
    // check.
    this.subclass = (subclass != null) ? subclass : FrameSubclass.UNKNOWN;
    this.timestamp = timestamp;
    retransmit = false;
  }

  /**
   * Returns null when the data is shorter than 12 bytes or the subclass has no case below, such as
   * AUTHREP or UNKNOWN.
   */
  public static IaxFrame parse(byte[] frame, int offset, int length) {
    assert (frame != null) : "Invalid byte array";
    assert (offset >= 0) : "Invalid offset";
    assert (offset + length <= frame.length) : "Invalid length";
    IaxFrame parsedFrame = null;

    if (length >= 12) {
      FrameHeader header = new FrameHeader(frame, offset);
      final List<Element> elements = new ArrayList<Element>();
      // Elements start right after the header and each takes two bytes plus its data length, so an
      // element of length 5 read at n = 12 moves n to 19.
      int n = offset + 12;
      while (n < offset + length) {
        Element e = Element.parseElement(frame, n, offset + length);
        // Parsing stops at the first element parseElement cannot read, and the elements already
        // collected are kept.
        if (e == null) {
          break;
        }
        elements.add(e);
        n += 2 + e.length;
      }
      switch (header.subclass) {
        case AUTHREQ:
          parsedFrame = AuthReq.parse(header, elements);
          break;
        case NEW:
          parsedFrame = NewMessage.parse(header, elements);
          break;
        case ACK:
          // ACK and the other header-only subclasses ignore the collected elements.
          parsedFrame = AckFrame.fromHeader(header);
          break;
        case HANGUP:
          parsedFrame = HangupFrame.parse(header, elements);
          break;
        case CALL_TOKEN:
          parsedFrame = CallToken.parse(header, elements);
          break;
        case PING:
          parsedFrame = PingMessage.parse(header);
          break;
        case PONG:
          parsedFrame = PongMessage.parse(header);
          break;
        case VNAK:
          parsedFrame = Vnak.fromHeader(header);
          break;
        case LAGRQ:
          parsedFrame = LagRequestMessage.parse(header);
          break;
        case POKE:
          parsedFrame = PokeMessage.parse(header);
          break;
        case REJECT:
          parsedFrame = Reject.parse(header, elements);
          break;
        case ACCEPT:
          parsedFrame = AcceptMessage.parse(header, elements);
          break;
        case REGACK:
          parsedFrame = RegAckMessage.parse(header, elements);
          break;
        case REGAUTH:
          parsedFrame = RegAuthMessage.parse(header, elements);
          break;
        case REGREJ:
          parsedFrame = RegRejectMessage.parse(header, elements);
          break;
      }
    }
    return parsedFrame;
  }

  protected final byte[] encodeElements(Element... elements) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      // The source call number always gets its top bit set and keeps only its low 15 bits, e.g.
      // 258 is written as 0x81,0x02.
      int scallno = srcCallNo;
      b.write((byte) (((scallno >>> 8) & 0x7f) | 0x80));
      b.write((byte) (scallno & 0xff));
      int dcallno = dstCallNo;
      b.write((byte) (((dcallno >>> 8) & 0x7f) | (retransmit ? 0x80 : 0)));
      b.write((byte) (dcallno & 0xff));
      // The timestamp goes out big-endian, in the same byte order FrameHeader decodes.
      b.write((byte) (timestamp >>> 24));
      b.write((byte) (timestamp >>> 16));
      b.write((byte) (timestamp >>> 8));
      b.write((byte) (timestamp & 0xff));
      // oSeqNo then iSeqNo fill bytes 8 and 9, the positions FrameHeader reads as outSeqNo and
      // inSeqNo.
      b.write(oSeqNo);
      b.write(iSeqNo);
      b.write(FrameType.IAX.code);
      b.write(subclass.code);
      for (Element e : elements) {
        if (e != null) {
          b.write(e.encode());
        }
      }
    } catch (final Throwable t) {}
    return b.toByteArray();
  }
}

/*
 * Models an ACCEPT frame that carries a single Format element, either built for sending from a
 * Session's counters and a Codec or rebuilt by parse from a received header and element list;
 * serialize encodes only that element.
 */
package fnb.frame;

import fnb.session.Session;
import iax.element.Codec;
import iax.element.Element;
import iax.element.Format;

import java.util.List;

public class AcceptMessage extends IaxFrame {
	private static final String TAG7 = AcceptMessage.class.getSimpleName();
	public final Format formatElement;

	public AcceptMessage(final Session session, final Codec format) {
		super(FrameSubclass.ACCEPT, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
		this.formatElement = new Format(format);
	}

	private AcceptMessage(FrameHeader header, Format formatElement) {
		super(FrameSubclass.ACCEPT, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
		this.formatElement = formatElement;
	}

	public static AcceptMessage parse(FrameHeader header, List<Element> elements) {
		Format formatElement = null;
		for (final Element element : elements) {
			switch (element.type) {
			case FORMAT:
				formatElement = (Format) element;
				break;
			default:
				break;
			}
		}

		// Other element types are skipped and a later FORMAT replaces an earlier one; with no
		// FORMAT at all, parse returns null instead of a frame.
		return formatElement != null ? new AcceptMessage(header, formatElement) : null;
	}

	@Override
	public final byte[] serialize() {
		return encodeElements(this.formatElement);
	}
}

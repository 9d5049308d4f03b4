/*
 * Models a received REGREJ frame holding a Cause and a CauseCode, built only through parse.
 */
package fnb.frame;

import iax.element.Cause;
import iax.element.CauseCode;
import iax.element.Element;

import java.util.List;

public class RegRejectMessage extends IaxFrame {
	private static final String TAG17 = RegRejectMessage.class.getSimpleName();
	public final Cause cause;
	public final CauseCode causeCode;

	private RegRejectMessage(FrameHeader header, Cause cause, CauseCode causeCode) {
		super(FrameSubclass.REGREJ, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
		this.cause = cause;
		this.causeCode = causeCode;
	}

	public static RegRejectMessage parse(FrameHeader header, List<Element> elements) {
		Cause cause = null;
		CauseCode causeCode = null;
		// Other element types are ignored, and a repeated CAUSE or CAUSECODE keeps its last value.
		for (final Element element : elements) {
			switch(element.type) {
				case CAUSE:
                    cause = (Cause) element;
                    break;
				case CAUSECODE:
                    causeCode = (CauseCode) element;
                    break;
				default:
					break;
			}
		}

		// Both elements are required: a frame with a Cause but no CauseCode, or the reverse,
		// parses to null.
		return (cause == null || causeCode == null) ? null : new RegRejectMessage(header, cause, causeCode);
	}
}

/*
 * Models a NEW frame that carries caller, callee, codec and token elements. The public constructor
 * derives every element from two numbers, a Codec and a token for sending. parse rebuilds a
 * received frame from whatever elements arrive. serialize hands the same fields to encodeElements
 * in one fixed order, so both paths share one field layout.
 */
package fnb.frame;

import fnb.session.Session;
import iax.element.AdsiCpeElement;
import iax.element.CalledNumberElement;
import iax.element.CallingName;
import iax.element.CallingNumber;
import iax.element.CallingNumberTypeElement;
import iax.element.CallingPresElement;
import iax.element.CallingPresentation;
import iax.element.CallingTransitNetworkElement;
import iax.element.Capabilities;
import iax.element.Codec;
import iax.element.CodecList;
import iax.element.DateTime;
import iax.element.Dnid;
import iax.element.Element;
import iax.element.Format;
import iax.element.NetworkIdPlan;
import iax.element.NetworkIdType;
import iax.element.NumberType;
import iax.element.TokenElement;
import iax.element.UsernameElement;
import iax.element.VersionElement;

import java.util.List;

public class NewMessage extends IaxFrame {
	private static final String TAG9 = NewMessage.class.getSimpleName();
	private final VersionElement version;
	private final CalledNumberElement calledNumber;
	private final CodecList codecPrefs;
	private final CallingPresElement callingPres;
	/**
	 * This is the only element visible outside the class; the rest are reachable only through
	 * serialize.
	 */
	public final CallingNumber callingNumber;
	private final CallingNumberTypeElement callingTon;
	private final CallingTransitNetworkElement callingTns;
	private final CallingName callingName;
	private final Dnid dnid;
	private final UsernameElement username;
	private final Format format;
	private final Capabilities capability;
	private final AdsiCpeElement adsicpe;
	private final DateTime datetime;
	private final TokenElement token;

	/**
	 * The calling number fills three elements (calling number, calling name and username), and the
	 * called number fills two (called number and DNID); the one Codec sets both Format and
	 * Capabilities. Session id, status, expected sequence, unacked count and elapsed time go where
	 * the header constructor puts the source and destination call numbers, the sequence numbers
	 * and the timestamp.
	 */
	public NewMessage(final Session session, final String callingNumber, final String calledNumber, final TokenElement token, final Codec format) {
		super(FrameSubclass.NEW, session.id, session.status, session.expectedSequence, session.unackedCount, session.elapsedMillis());
		this.version = new VersionElement();
		this.calledNumber = new CalledNumberElement(calledNumber);
		// No codec preference list or ADSI CPE element is built for outgoing calls; both stay null
		// and are still handed to encodeElements.
		this.codecPrefs = null;
		// Presentation, number type and transit network use fixed defaults rather than caller
		// input.
		this.callingPres = new CallingPresElement(CallingPresentation.ALLOWED_USER_NUMBER_PASSED_SCREEN);
		this.callingNumber = new CallingNumber(callingNumber);
		this.callingTon = new CallingNumberTypeElement(NumberType.UNKNOWN);
		this.callingTns = new CallingTransitNetworkElement(NetworkIdPlan.UNKNOWN, NetworkIdType.USER_SPECIFIED);
		this.callingName = new CallingName(callingNumber);
		this.dnid = new Dnid(calledNumber);
		this.username = new UsernameElement(callingNumber);
		this.format = new Format(format);
		this.capability = new Capabilities(format);
		this.adsicpe = null;
		this.datetime = new DateTime();
		// The token object is stored as passed, so the caller supplies a ready TokenElement.
		this.token = token;
	}

	/**
	 * Takes every element already cast by parse and keeps the header values as received.
	 */
	private NewMessage(FrameHeader header, VersionElement version,
					   CalledNumberElement calledNumber, CodecList codecPrefs, CallingPresElement callingPres,
					   CallingNumber callingNumber, CallingNumberTypeElement callingTon,
					   CallingTransitNetworkElement callingTns, CallingName callingName,
					   Dnid dnid, UsernameElement username, Format format, Capabilities capability,
					   AdsiCpeElement adsicpe, DateTime datetime, TokenElement token) {
		super(FrameSubclass.NEW, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
		this.version = version;
		this.calledNumber = calledNumber;
		this.codecPrefs = codecPrefs;
		this.callingPres = callingPres;
		this.callingNumber = callingNumber;
		this.callingTon = callingTon;
		this.callingTns = callingTns;
		this.callingName = callingName;
		this.dnid = dnid;
		this.username = username;
		this.format = format;
		this.capability = capability;
		this.adsicpe = adsicpe;
		this.datetime = datetime;
		this.token = token;
	}

	/**
	 * Unlike AcceptMessage.parse, this never returns null: nothing is required, and any element
	 * that did not arrive stays null in the built frame.
	 */
	public static NewMessage parse(FrameHeader header, List<Element> elements) {
		VersionElement version = null;
		CalledNumberElement calledNumber = null;
		CodecList codecPrefs = null;
		CallingPresElement callingPres = null;
		CallingNumber callingNumber = null;
		CallingNumberTypeElement callingTon = null;
		CallingTransitNetworkElement callingTns = null;
		CallingName callingName = null;
		Dnid dnid = null;
		UsernameElement username = null;
		Format format = null;
		Capabilities capability = null;
		AdsiCpeElement adsicpe = null;
		DateTime datetime = null;
		TokenElement token = null;

		// When an element type repeats, the last occurrence wins, because each case overwrites its
		// variable.
		for (final Element element : elements) {
			switch (element.type) {
				case VERSION:
					version = (VersionElement) element;
					break;
				case CALLED_NUMBER:
                    calledNumber = (CalledNumberElement) element;
                    break;
				case CODEC_PREFS:
                    codecPrefs = (CodecList) element;
                    break;
				case CALLINGPRES:
                    callingPres = (CallingPresElement) element;
                    break;
				case CALLING_NUMBER:
                    callingNumber = (CallingNumber) element;
                    break;
				case CALLINGTON:
                    callingTon = (CallingNumberTypeElement) element;
                    break;
				case CALLINGTNS:
                    callingTns = (CallingTransitNetworkElement) element;
                    break;
				case CALLING_NAME:
                    callingName = (CallingName) element;
                    break;
				case DNID:
                    dnid = (Dnid) element;
                    break;
				// LANGUAGE is recognised but dropped, so it is absent when a parsed frame is
				// serialized again; unlisted types fall through to default and are dropped too.
				case LANGUAGE:
					break;
				case USERNAME:
                    username = (UsernameElement) element;
                    break;
				case FORMAT:
                    format = (Format) element;
                    break;
				case CAPABILITY:
                    capability = (Capabilities) element;
                    break;
				case ADSICPE:
                    adsicpe = (AdsiCpeElement) element;
                    break;
				case DATETIME:
                    datetime = (DateTime) element;
                    break;
				case TOKEN:
                    token = (TokenElement) element;
                    break;
				default:
					break;
			}
		}

		return new NewMessage(header, version,
				calledNumber, codecPrefs, callingPres, callingNumber, callingTon,
				callingTns, callingName, dnid, username, format, capability,
				adsicpe, datetime, token);
	}

	@Override
	public final byte[] serialize() {
		// The argument order here fixes the element order handed to encodeElements; null fields,
		// such as codecPrefs and adsicpe from the sending constructor, are passed as they are.
		return this.encodeElements(
				this.version, this.calledNumber,
				this.codecPrefs, this.callingPres, this.callingNumber,
				this.callingTon, this.callingTns, this.callingName,
				this.dnid, this.username, this.format,
				this.capability, this.adsicpe, this.datetime,
				this.token);
	}
}

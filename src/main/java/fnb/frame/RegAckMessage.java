/*
 * Models a received REGACK frame. parse collects the username, date-time, apparent address,
 * message count, calling number and name, and refresh elements from a decoded element list and
 * exposes them as public fields. The constructor is private, so instances come only from parse.
 */
package fnb.frame;

import iax.element.ApparentAddressElement;
import iax.element.CallingName;
import iax.element.CallingNumber;
import iax.element.DateTime;
import iax.element.Element;
import iax.element.MsgCountElement;
import iax.element.RefreshElement;
import iax.element.UsernameElement;

import java.util.List;

public class RegAckMessage extends IaxFrame {
	private static final String TAG15 = RegAckMessage.class.getSimpleName();
	/**
	 * Username and datetime are never null on a built instance; the other five fields are null
	 * when their element was absent.
	 */
	public final UsernameElement username;
	public final DateTime datetime;
	public final ApparentAddressElement apparentAddress;
	public final MsgCountElement msgCount;
	public final CallingNumber callingNumber;
	public final CallingName callingName;
	public final RefreshElement refresh;

	private RegAckMessage(FrameHeader header, UsernameElement username,
						  DateTime datetime, ApparentAddressElement apparentAddress,
						  MsgCountElement msgCount, CallingNumber callingNumber,
						  CallingName callingName, RefreshElement refresh) {
		// Header fields pass straight to IaxFrame, with the subclass fixed to REGACK.
		super(FrameSubclass.REGACK, header.sourceCallNumber, header.destCallNumber, header.inSeqNo, header.outSeqNo, header.timestamp);
		this.username = username;
		this.datetime = datetime;
		this.apparentAddress = apparentAddress;
		this.msgCount = msgCount;
		this.callingNumber = callingNumber;
		this.callingName = callingName;
		this.refresh = refresh;
	}

	public static RegAckMessage parse(FrameHeader header, List<Element> elements) {
		UsernameElement username = null;
		DateTime datetime = null;
		ApparentAddressElement apparentAddress = null;
		MsgCountElement msgCount = null;
		CallingNumber callingNumber = null;
		CallingName callingName = null;
		RefreshElement refresh = null;
		// Each case overwrites its variable, so a repeated element keeps its last value; unknown
		// types are ignored.
		for (final Element element : elements) {
			switch (element.type) {
				case USERNAME:
                    username = (UsernameElement) element;
                    break;
				case DATETIME:
                    datetime = (DateTime) element;
                    break;
				case APPARENT_ADDRESS:
                    apparentAddress = (ApparentAddressElement) element;
                    break;
				case MSGCOUNT:
                    msgCount = (MsgCountElement) element;
                    break;
				case CALLING_NUMBER:
                    callingNumber = (CallingNumber) element;
                    break;
				case CALLING_NAME:
                    callingName = (CallingName) element;
                    break;
				case REFRESH:
					refresh = (RefreshElement) element;
					break;
				default:
					break;
			}
		}

		// Only username and datetime are required, and missing either yields null: a REGACK
		// carrying a refresh but no DATETIME is rejected as a whole.
		return (username == null || datetime == null) ? null : new RegAckMessage(header, username, datetime, apparentAddress, msgCount, callingNumber, callingName, refresh);
	}
}

package za.co.selvevo.connect.itt.net.packets;

/**
 * A packet class which encapsulates ping information.<br/>
 * A ping packet is:<br/>
 * {@code <event type="ping" value="ping" />}
 */
public class PingPacket implements Packet{

	private static final String tag = PingPacket.class.getSimpleName();

	private final String payload;

	/**
	 * The payload is fixed and set only here, so every ping sends identical bytes and the null
	 * branches below never apply.
	 */
	public PingPacket() {
		payload = "<event type=\"ping\" value=\"ping\" />";
	}

	@Override
	public final byte[] getBytes2(){
		return payload == null ? new byte[0] : payload.getBytes();
	}

	@Override
	public final int getLength(){
		return getBytes2().length;
	}

	@Override
	public String toString(){
		return payload == null ? "" : payload;
	}

}

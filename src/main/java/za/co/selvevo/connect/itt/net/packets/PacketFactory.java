package za.co.selvevo.connect.itt.net.packets;

import android.content.Context;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import fnb.cache.SecureStore;
import fnb.location.LocationProvider;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.Beacon;
import za.co.selvevo.connect.itt.entity.Bluetooth;
import za.co.selvevo.connect.itt.entity.ContextElement;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.Fingerprint;
import za.co.selvevo.connect.itt.entity.GeofenceInfo;
import za.co.selvevo.connect.itt.entity.HceInfo;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.NfcInfo;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.SignalStrength;
import za.co.selvevo.connect.itt.entity.VersionInfo;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import com.pelvinex.cbp.external.common.Base64;

/**
 * The {@code PacketFactory} produces XML packets that are used in server communications.
 */
public final class PacketFactory {

	private final VersionInfo					profile;
	public Device								identity;
	private final ContextElement				config;
	private final Fingerprint					settings;
	public final LocationProvider				location;
	private final SecureStore					environment; // credential producer
	private final Context						context;
	private final WatchDevice					watchDevice; // for sharing the WatchDevice

	/**
	 * cachedEnvironment holds a clone of the last key that loaded, and cachedDigest holds its
	 * SHA-1. Both stay null until a non-null key loads.
	 */
	private byte[]								cachedEnvironment;
	private byte[]								cachedDigest;

	/**
	 * Initializes a new {@code PacketFactory}
	 * 
	 * @param context
	 *            the context used to gather device information.
	 * @param profile
	 *            version information written into the packets.
	 * @param identity
	 *            user information which is used to identify and verify the running application.
	 * @param location
	 *            location information of the running device/application.
	 * @param settings
	 *            fingerprint information written into requests.
	 * @param config
	 *            context information written into requests.
	 * @param environment
	 *            credentials for signing requests.
	 * @param watchDevice
	 *            the watch device used when copying requests.
	 */
	public PacketFactory(Context context, VersionInfo profile, Device identity, LocationProvider location, Fingerprint settings, ContextElement config, SecureStore environment, WatchDevice watchDevice) {
		// Only these three are checked. Profile, identity, settings and config may be null here,
		// but request building dereferences them, so with any of them null the create methods
		// return null.
		if(context == null)
			throw new IllegalArgumentException("Invalid Context");
		if(location == null)
			throw new IllegalArgumentException("Invalid GPS");
		if(environment == null)
			throw new IllegalArgumentException("Invalid environment");

		this.context = context;
		this.profile = profile;
		this.identity = identity;
		this.location = location;
		this.config = config;
		this.settings = settings;
		this.environment = environment;
		this.watchDevice = watchDevice;
	}

	// utility method
	private static byte[] sha1(byte[] data){
		// Returns null instead of throwing if SHA1 is unavailable. That leaves cachedDigest null
		// and forces a reload on every call.
		try{
			return java.security.MessageDigest.getInstance("SHA1").digest(data);
		}catch(Throwable ignore){
			return null;
		}
	}

	/**
	 * Creates a ping to use for keeping the network connection alive.
	 */
	public static PingPacket createPingPacket() {
		try {
			return new PingPacket();
		} catch (Throwable ignore) {
			return null;
		}
	}

	// loads the signing key, reusing the cached copy while the stored digest still matches
	private final byte[] getEnvironmentBytes(){
		if(cachedEnvironment != null){
			byte[] oldDigest = this.cachedDigest;
			byte[] newEnv = environment.getKey();
			if(oldDigest != null && newEnv != null){
				// The cached bytes are reused only when getKey() equals the stored SHA-1 digest
				// byte for byte. Otherwise loadKey runs again.
				if(Arrays.equals(oldDigest, newEnv))
					return cachedEnvironment;// no need to reload the stuff
			}
		}
		byte[] temp = this.environment.loadKey(this.context);
		// A null load keeps the previous cache, so an earlier key is still returned when a later
		// load fails.
		if(temp != null){
			cachedEnvironment = temp.clone();
			cachedDigest = sha1(cachedEnvironment);
		}

		return cachedEnvironment;
	}

	/**
	 * Encrypts challenge plus newDeviceId with the device public key and stores the Base64 result
	 * in identity.deviceId. The challenge is returned unchanged, and any failure leaves deviceId
	 * as it was.
	 */
	public final String encrypt(String challenge){
		Device deviceInfo = identity;
		try{
			String toEncrypt = challenge + deviceInfo.newDeviceId;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deviceInfo.publicKey);

			byte[] cipherText = cipher.doFinal(toEncrypt.getBytes());
			deviceInfo.deviceId = new String(Base64.encode(cipherText));
		}catch(Throwable ignore){
		}
		return challenge;
	}

	/**
	 * Creates an auth packet that can be used by protocol implementations for authenticating connections.
	 * 
	 * @param user
	 *            username
	 * @param password
	 *            password
	 * @param customerID
	 *            optional customer identifier.
	 * @return an auth packet, or null if it could not be built.
	 */
	public final EventPacket createEventPacket(String user, String password, String customerID) {
		try {
			return new EventPacket(user, password, customerID, profile, identity, location);
		} catch (Throwable ignore) {
			return null;
		}
	}

	/**
	 * Creates a pong packet.<br/>
	 * A pong is the response for a ping.
	 */
	public final PongPacket createPongPacket() {
		try {
			return new PongPacket(profile, identity, location);
		} catch (Throwable ignore) {
			return null;
		}
	}

	/**
	 * Creates a request packet carrying a token, key and parent, signed when requested and a signing key is available.
	 * 
	 * @param action
	 *            the request type.
	 * @param watchRequest
	 *            whether this is a watch request.
	 * @param device
	 *            the watch device, only written for watch requests.
	 * @param watchData
	 *            the watch data, only written for watch requests.
	 * @param signed
	 *            Whether to sign the request or not
	 * @param token
	 *            optional token, may be null.
	 * @param key
	 *            optional key, may be null.
	 * @param parent
	 *            optional parent, may be null.
	 * @param children
	 *            The list of children to be added. Has to be compatible with the requests.
	 * @return
	 *         A new RequestPacket. If something goes wrong, null is returned.
	 */
	public final RequestPacket createTaggedRequest(String action, boolean watchRequest, WatchDevice device, WatchData watchData, boolean signed, String token, Key key, Parent parent, BaseEntity... children) {
		RequestPacket rp = null;
		try {
			// Signal, Bluetooth, geofence, beacon, NFC and HCE snapshots are taken fresh for each
			// request. A failure in any of them, or in the XML build, makes this return null.
			rp = new RequestPacket(signed, action, watchRequest, token, this.profile, this.identity, this.location, this.settings, this.config, device, new SignalStrength(context), new Bluetooth(context), new GeofenceInfo(context), new Beacon(), new NfcInfo(context), new HceInfo(context), watchData, key, parent, children);
			byte[] pemKey = this.getEnvironmentBytes();
			if(signed && pemKey != null){
				// A signing failure is swallowed and the packet is returned with a null signature,
				// exactly like an unsigned one.
				try{
					PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(pemKey);
					PrivateKey env = KeyFactory.getInstance("RSA").generatePrivate(ks);
					Signature ss = Signature.getInstance("SHA1withRSA");
					ss.initSign(env);
					// The signed bytes are the same encoding of xml that getBytes2 sends ahead of
					// the signature.
					ss.update(rp.xml.getBytes());

					rp.signature = new String(Base64.encode(ss.sign()));
				}catch(Throwable ignore){
				}
			}
		} catch (Throwable ignore) {
			rp = null;
		}
		return rp;
	}

	/**
	 * Same as createRequest but with no token. It signs only when the loaded key is non-empty.
	 */
	public final RequestPacket createSubmitRequest(String action, boolean watchRequest, WatchDevice device, WatchData watchData, boolean signed, Key key, Parent parent, BaseEntity... children) {
		RequestPacket rp = null;
		try {
			rp = new RequestPacket(signed, action, watchRequest, null, this.profile, this.identity, this.location, this.settings, this.config, device, new SignalStrength(context), new Bluetooth(context), new GeofenceInfo(context), new Beacon(), new NfcInfo(context), new HceInfo(context), watchData, key, parent, children);
			byte[] pemKey = this.getEnvironmentBytes();
			if(signed && pemKey != null && pemKey.length > 0){
				try{
					PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(pemKey);
					PrivateKey env = KeyFactory.getInstance("RSA").generatePrivate(ks);
					Signature ss = Signature.getInstance("SHA1withRSA");
					ss.initSign(env);
					ss.update(rp.xml.getBytes());

					rp.signature = new String(Base64.encode(ss.sign()));
				}catch(Throwable ignore){
				}
			}
		} catch (Throwable ignore) {
			rp = null;
		}
		return rp;
	}

	/**
	 * Uses the constructor without token, key and parent, so none of them are written.
	 */
	public final RequestPacket createBasicRequest(String action, boolean watchRequest, WatchDevice device, WatchData watchData, boolean signed, BaseEntity... children) {
		RequestPacket rp = null;
		try {
			rp = new RequestPacket(signed, action, watchRequest, this.profile, this.identity, this.location, this.settings, this.config, device, new SignalStrength(context), new Bluetooth(context), new GeofenceInfo(context), new Beacon(), new NfcInfo(context), new HceInfo(context), watchData, children);
			byte[] pemKey = this.getEnvironmentBytes();
			if(signed && pemKey != null && pemKey.length > 0){
				try{
					PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(pemKey);
					PrivateKey env = KeyFactory.getInstance("RSA").generatePrivate(ks);
					Signature ss = Signature.getInstance("SHA1withRSA");
					ss.initSign(env);
					ss.update(rp.xml.getBytes());

					rp.signature = new String(Base64.encode(ss.sign()));
				}catch(Throwable ignore){
				}
			}
		} catch (Throwable ignore) {
			rp = null;
		}

		return rp;
	}

	/**
	 * A basic, non-watch request with no device and no watch data.
	 */
	public final RequestPacket createPlainRequest(String action, boolean signed, BaseEntity... children) {
		return createBasicRequest(action, false, null, null, signed, children);
	}

	/**
	 * Never signed, and carries no token, key or parent.
	 */
	public final RequestPacket createDefaultRequest(String action, BaseEntity... children) {
		return createSubmitRequest(action, false, null, null, false, null, null, children);
	}

	/**
	 * Creates a new RequestPacket with the same basic information and children as the original request, rebuilt with fresh device information.
	 * 
	 * @param original
	 *            The original request whose basic information will be copied over to the new request.
	 * @return RequestPacket A new RequestPacket with the same basic information as the original, or null if it could not be built.
	 */
	public final RequestPacket refreshRequest(RequestPacket original) {
		RequestPacket rp = null;
		try {
			// Uses this factory's watchDevice instead of the device the original was built with.
			// It reuses the original's extras array, and the copy gets a new time-based id.
			// Signing follows original.signed.
			rp = new RequestPacket(original.signed, original.requestType, original.watchRequest, original.token, this.profile, this.identity, this.location, this.settings, this.config, this.watchDevice, new SignalStrength(context), new Bluetooth(context), new GeofenceInfo(context), new Beacon(), new NfcInfo(context), new HceInfo(context), original.watchData, original.key, original.parent, original.extras);
			byte[] pemKey = this.getEnvironmentBytes();
			if(original.signed && pemKey != null && pemKey.length > 0){
				try{
					PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(pemKey);
					PrivateKey env = KeyFactory.getInstance("RSA").generatePrivate(ks);
					Signature ss = Signature.getInstance("SHA1withRSA");
					ss.initSign(env);
					ss.update(rp.xml.getBytes());

					rp.signature = new String(Base64.encode(ss.sign()));
				}catch(Throwable ignore){
				}
			}
		} catch (Throwable ignore) {
			rp = null;
		}
		return rp;
	}

}

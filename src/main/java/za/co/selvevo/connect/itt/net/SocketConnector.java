/*
 * Runs one blocking client session. connect() loops over handshake(), which registers through a
 * FesterRegistrar, opens a TLS tunnel to the returned endpoint and takes the system time from its
 * welcome message. connect() then sends the requested packet, reads messages until the link ends
 * and decides whether to retry. disconnect() may run on another thread: it sets stopped and closes
 * whichever of the registrar socket, the half-built tunnel or the live session exists. send()
 * queues packets for the current session.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import javax.net.ssl.SSLSocket;

import fnb.error.ServerFault;
import fnb.errors.ServerUnavailableException;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.RegistrationEndpoint;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.packets.Packet;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.util.CloseUtil;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class SocketConnector {
	private static final String CONNECT_FAILED = "Unable to connect to Example Bank!<br/><br/>Please check your network settings and try again...";

	String host;
	int port;
	/**
	 * Set by disconnect() and PacketSendTask on other threads; once it is true, connect()
	 * schedules no retry and ends with CM.onDisconnected.
	 */
	volatile boolean stopped = false;

	final CM manager;
	private final PacketFactory requestFactory;

	private ExecutorService executor = Executors.newFixedThreadPool(1, DaemonThreadFactory.getInstance());

	boolean connected = false;
	// fields used by the registrar
	private final AtomicReference<FesterRegistrar> discoveryRef = new AtomicReference<FesterRegistrar>();
	// handle to the "communication" socket channel and related stream readers / writers
	private final AtomicReference<FesterConnection> sessionRef = new AtomicReference<FesterConnection>();
	/**
	 * Set after each successful handshake; send() and isConnected() read it from other threads.
	 */
	volatile FesterConnection session;

	SocketConnector(CM manager, final PacketFactory requestFactory) {
		super();
		assert manager != null : "Invalid CM";
		assert requestFactory != null : "Invalid Request.Factory";
		this.manager = manager;
		this.requestFactory = requestFactory;
	}

	/**
	 * Connects to the given host, sends the requested packet and reads incoming messages until the link drops,
	 * reconnecting where retries are allowed
	 */
	final void connect(final String host, final int port, final String requestId, final String username,
			final String credential, final String value, final int requestType, final String firstOption,
			final String secondOption, final String thirdOption, final boolean watchLogin, final WatchDevice device,
			final WatchData data, final String responseName, final String responseValue) {
		this.host = host;
		this.port = port;
		// Passed into each handshake, so a welcome message whose match sets neither group keeps
		// the previous value.
		final AtomicReference<String> systemTime = new AtomicReference<String>(null);
		String detail = CM.cmHtml;
		int nextDelay = 0;
		// For request type 1550, a host that never resolves is tried six times before the loop
		// gives up. After the first successful handshake the count is set to Integer.MAX_VALUE and
		// no longer limits retries.
		int attemptsLeft = 6;
		// Marks the start of the current outage; it is cleared on each successful handshake and
		// checked with CM.isExpired before every attempt.
		Long firstFailure = null;
		boolean everConnected = false;
		boolean errorReported = false;
		final HeartbeatMonitor heartbeat = new HeartbeatMonitor(manager);
		WifiManager.WifiLock wifiLock = null;
		manager.connecting = true;
		CM.onConnecting(manager, this);
		boolean rejected;
		String message;
		while (true) {
			final int remaining = attemptsLeft - 1;
			if (attemptsLeft <= 0) {
				rejected = false;
				message = CONNECT_FAILED;
				break;
			}
			connected = false;
			manager.connecting = true;
			CM.onOffline(manager, this);
			Process.setThreadPriority(-1);
			boolean unknownHost = false;
			int delayIndex = nextDelay;
			attemptsLeft = remaining;
			try {
				if (CM.isExpired(firstFailure)) {
					rejected = false;
					message = CONNECT_FAILED;
					break;
				}
				final Object[] result = handshake(host, port, systemTime.get());
				session = (FesterConnection) result[0];
				attemptsLeft = Integer.MAX_VALUE;
				firstFailure = null;
				delayIndex = 0;
				connected = true;
				errorReported = false;
				everConnected = true;
				// Request type 1550 sends the UI request on every connection, including
				// reconnects: through CM.dispatchUiGet for a watch login, or through sendUiRequest
				// otherwise.
				if (1550 == requestType) {
					if (watchLogin)
						CM.dispatchUiGet(manager, watchLogin, device, data, systemTime.get(), username, credential);
					else
						manager.sendUiRequest(this, username, credential, systemTime.get(), watchLogin, device, data);
					CM.onOnline(manager);
				} else if (!ViewUtils.isBlankOrNull(requestId)) {
					switch (requestType) {
						case 1551:
							manager.sendPushAck(requestId, credential);
							break;
						case 1552:
							CM.dispatchParentEvent(manager, requestId, credential);
							break;
						case 1553:
							manager.sendGeofenceTrigger(requestId, credential, value);
							break;
						case 1554:
							CM.dispatchBeaconTrigger(manager, requestId, credential, value, firstOption, secondOption, thirdOption);
							break;
						case 1555:
							manager.sendHceTokenReplenish(requestId, credential, responseName, responseValue);
							break;
						default:
							break;
					}
					CM.onOnline(manager);
				}
				manager.connecting = false;
				// Stored only now, after the request above used the previous value; the next
				// handshake receives it.
				systemTime.set((String) result[1]);
				((FNBApp) manager.getApplication()).label = systemTime.get();
				// keep the wifi radio awake while connected over wifi
				try {
					final ConnectivityManager connectivity = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
					final WifiManager wifi = (WifiManager) manager.getSystemService(Context.WIFI_SERVICE);
					final NetworkInfo network = connectivity.getActiveNetworkInfo();
					// The lock is taken only on wifi and is released in the finally block of the
					// same attempt.
					if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
						wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "CM");
						if (wifiLock != null)
							wifiLock.acquire();
					}
				} catch (Throwable ignored) {
					// the wifi lock is optional
				}
				heartbeat.start(session);
				String received;
				// Each message refreshes lastActivity, which HeartbeatTask compares with
				// ping.timeout. A null from receive() ends the loop as a lost connection, which
				// can be retried for request type 1550.
				while ((received = session.receive()) != null) {
					heartbeat.lastActivity = System.currentTimeMillis();
					CM.onReceived(manager, this, received);
					CM.sendPendingRequest(manager);
				}
				CM.onOffline(manager, this);
				connected = false;
				session.close();
			} catch (ServerFault e) {
				// Fault code 99 ends in CM.onUnavailable and any other code in CM.onFailed, unless
				// stopped is set; neither case is retried.
				rejected = e.code == 99;
				message = e.getMessage();
				break;
			} catch (ServerUnavailableException e) {
				detail = e.detail;
				message = CONNECT_FAILED;
				rejected = false;
				break;
			} catch (UnknownHostException e) {
				// An unresolved host is retried like a lost connection but posts no
				// connectivity-lost event.
				unknownHost = true;
			} catch (Throwable t) {
				detail = CM.cmHtml;
				if (session != null)
					session.close();
			} finally {
				CM.releaseWifiLock(wifiLock);
				heartbeat.cancel();
			}
			// retry only login requests, after a lost connection or an unresolved host
			if ((everConnected || unknownHost) && !stopped && 1550 == requestType) {
				// Delays step through CM.retryDelays one entry per retry, then repeat the last
				// entry: with three entries the indices used are 0, 1, 2, 2, 2.
				final long delay;
				if (delayIndex < CM.retryDelays.length) {
					delay = CM.retryDelays[delayIndex];
					nextDelay = delayIndex + 1;
				} else {
					delay = CM.retryDelays[CM.retryDelays.length - 1];
					nextDelay = delayIndex;
				}
				if (firstFailure == null)
					firstFailure = System.currentTimeMillis();
				if (!errorReported && !unknownHost) {
					errorReported = true;
					EventBus.getInstance()
							.post(new Event(EventType.CM_ERROR).putInt("code", 999)
							.putString("message", CM.connectivityLostMessage));
				}
				try {
					Thread.sleep(delay);
					continue;
				} catch (InterruptedException e) {
					// An interrupt restores the flag and ends the loop as a failed connection
					// instead of retrying.
					Thread.currentThread().interrupt();
				}
			}
			// Reached when no retry applies: a type other than 1550, a stopped connector, or a
			// first failure other than an unknown host.
			message = CONNECT_FAILED;
			rejected = false;
			break;
		}
		if (stopped)
			CM.onDisconnected(manager, this);
		else if (rejected)
			CM.onUnavailable(manager, this);
		else
			CM.onFailed(manager, this, message, detail);
	}

	/**
	 * Attempts to connect to the tunnel
	 * 
	 * @return the established tunnel and the (possibly updated) system time
	 * @throws Exception
	 *             an exception object describing any connectivity failure
	 */
	final Object[] handshake(final String host, final int port, String systemTime) throws Exception {
		assert !ViewUtils.isBlankOrNull(host) : "Invalid GOMEZ host address";
		assert port > 0 && port < 65536 : "Invalid GOMEZ host port";
		try {
			final FesterRegistrar registrar = new FesterRegistrar(manager, host, port);
			// The registrar and tunnel are published here while the handshake runs, so
			// disconnect() can close them; the outer finally clears both whether the handshake
			// succeeds or throws.
			discoveryRef.set(registrar);
			requestFactory.encrypt("");
			final RegistrationEndpoint endpoint = registrar.register(requestFactory); // perform registration
			// connect to the host and port returned by the registration
			final FesterConnection tunnel = new FesterConnection(endpoint.host, endpoint.port);
			sessionRef.set(tunnel);
			// attach the device details for secure endpoints
			if (endpoint.secure)
				manager.packetFactory.identity = new Device(manager);
			try {
				// open the tunnel
				tunnel.socket = (SSLSocket) tunnel.factory.createSocket(tunnel.host, tunnel.port);
				tunnel.socket.setSoLinger(false, 0);
				tunnel.socket.setKeepAlive(true);
				// A read that waits over 35 seconds, including the welcome read below, throws
				// SocketTimeoutException; the catch below then closes the tunnel.
				tunnel.socket.setSoTimeout(35000);
				tunnel.output = new DataOutputStream(tunnel.socket.getOutputStream());
				tunnel.input = new DataInputStream(tunnel.socket.getInputStream());
				// wait for the length-prefixed welcome message
				final int length = tunnel.input.readInt();
				if (length < 0)
					throw new Exception("Invalid 'welcome' message");
				final byte[] buffer = readMessage(tunnel.input, length);
				final String confirm = new String(buffer);
				// Group 1 of the first match is used if set, else group 2, and the chosen text is
				// returned after requestFactory.encrypt; with neither set, systemTime passes
				// through unchanged.
				final Matcher matcher = CM.systemTimePattern.matcher(confirm);
				if (!matcher.find())
					throw new Exception("Invalid 'welcome' message");
				if (matcher.group(1) != null)
					systemTime = requestFactory.encrypt(matcher.group(1));
				else if (matcher.group(2) != null)
					systemTime = requestFactory.encrypt(matcher.group(2));
			} catch (Exception e) {
				tunnel.close();
				throw e;
			}
			return new Object[]{tunnel, systemTime};
		} finally {
			discoveryRef.set(null);
			sessionRef.set(null);
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192. A length of 20000 takes at least three
	 * reads, of up to 8192, 8192 and 3616 bytes, and more when read returns fewer. An early end of
	 * stream throws EOFException.
	 */
	private static byte[] readMessage(final DataInputStream input, final int length) throws IOException {
		final byte[] chunk = new byte[8192];
		final ByteArrayOutputStream message = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			final int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read < 0)
				throw new EOFException();
			message.write(chunk, 0, read);
			remaining -= read;
		}
		return message.toByteArray();
	}

	/**
	 * Setting stopped first keeps the connect loop from retrying once its current attempt ends.
	 */
	public final void disconnect() {
		stopped = true;
		final FesterRegistrar registrar = discoveryRef.get();
		if (registrar != null) {
			CloseUtil.closeQuietly(registrar.socket);
			registrar.socket = null;
		}
		final FesterConnection tunnel = sessionRef.get();
		if (tunnel != null)
			tunnel.close();
		if (session != null)
			session.close();
	}

	public final void send(final Packet packet, final boolean disconnectAfter) {
		PacketSendTask request = new PacketSendTask(this, disconnectAfter, packet);
		executor.submit(request);
	}

	/**
	 * True only when a session with a connected socket exists and the connected flag is set; the
	 * flag is cleared when the receive loop ends.
	 */
	public final boolean isConnected() {
		return (session != null) ? (session.socket == null ? false : session.socket.isConnected()) && connected : false;
	}
}

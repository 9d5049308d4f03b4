/*
 * Runs one IAX client over a single IaxConnection, handling registration, outgoing and incoming
 * calls, DTMF and the audio path. Incoming datagrams reach handlePacket, which finds or creates a
 * Session in the SessionTable, acknowledges most frames and forwards voice payloads into
 * audioSink. Outgoing frames go through sendPacket or sendRequest, which record the frame on its
 * session before serializing it onto the connection. Call state is shared in inCall, answered,
 * activeCall and lastActivity. The RecordingSession in mediaStream is started, resumed and stopped
 * as calls are accepted, answered and ended. startSession must run before frames are actually
 * transmitted.
 */
package app.call;

import android.content.Context;

import app.audio.AudioPlayer;
import app.codec.CodecIds;

import fnb.recording.AudioRecorder;
import fnb.buffer.PacketQueue;
import fnb.control.RecorderFactory;
import fnb.control.RecordingSession;
import iax.element.Cause;
import iax.element.CauseCode;
import iax.element.CauseValue;
import iax.element.Codec;
import iax.element.TokenElement;
import fnb.frame.AcceptMessage;
import fnb.frame.AckFrame;
import fnb.frame.Answer;
import fnb.frame.AuthRep;
import fnb.frame.AuthReq;
import fnb.frame.CallToken;
import fnb.frame.CodecType;
import fnb.frame.ControlFrame;
import fnb.frame.DtmfFrame;
import fnb.frame.Frame;
import fnb.frame.HangupFrame;
import fnb.frame.IaxFrame;
import fnb.frame.EntryBlock;
import fnb.frame.LagReplyFrame;
import fnb.frame.LagRequestMessage;
import fnb.frame.NewMessage;
import fnb.frame.PingMessage;
import fnb.frame.PongMessage;
import fnb.frame.RegAuthMessage;
import fnb.frame.RegRelMessage;
import fnb.frame.RegRequest;
import fnb.frame.Reject;
import fnb.frame.Ringing;
import fnb.frame.VoiceFrame;
import fnb.session.CallType;
import fnb.session.InitialSession;
import fnb.session.NamedSession;
import fnb.session.Session;
import fnb.session.SessionTable;

import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Call controller that talks IAX to an Asterisk server.
 */
public class AsteriskCallController implements CallController {
    private static final String tag = AsteriskCallController.class.getSimpleName();

    /**
     * Keypad characters mapped to DTMF byte values. The map is shared by all instances and read
     * only by sendDtmf.
     */
    private static final HashMap<String, Byte> dtmfCodes = new DtmfCodeMap();

    /**
     * The current connection, replaced by startSession and cleared by shutdown. While it is null,
     * outgoing frames are still passed to their session but are not transmitted.
     */
    public final AtomicReference<IaxConnection> session = new AtomicReference<IaxConnection>();

    /**
     * Replaced by startSession and cleared by shutdown, and the previous timer is cancelled each
     * time.
     */
    final AtomicReference<Timer> timer = new AtomicReference<Timer>();

    /**
     * Holds all sessions. Incoming full frames are matched by call numbers, and root sessions are
     * created per call type for registration, pings, unregistration and dialing.
     */
    final SessionTable callFactory = new SessionTable();
    /**
     * Media session created in the constructor. notifyCall starts it, an answer resumes it, and
     * finishing, a remote reject and shutdown stop it.
     */
    final AtomicReference<RecordingSession> mediaStream = new AtomicReference<RecordingSession>();

    final String host;
    final int port;
    final String username;
    final String password;

    final CallListener listener;

    /**
     * The call currently being handled. It is set by dial, by an accepted NEW and by answer2, and
     * cleared when a call is finished or rejected locally.
     */
    CallParty activeCall = null;

    /**
     * Flag to check if the user is in a call
     */
    boolean inCall = false;

    /**
     * Flag to check if the call has been answered
     */
    boolean answered = false;

    /**
     * Reference to a queue of audio packets
     */
    final PacketQueue audioSink;

    /**
     * Wall-clock milliseconds of the last call activity. It is set on ACCEPT, on full voice
     * frames, on parsed mini frames and in answer2.
     */
    long lastActivity = 0L;

    /**
     * Codec that was chosen
     */
    CodecType codecType;
    /**
     * Element form of the chosen codec, sent in NEW and ACCEPT frames. setCodec keeps it in step
     * with codecType.
     */
    Codec codecFormat;


    public AsteriskCallController(String host, int port,
                                  String name, String pass,
                                  PacketQueue mediaSink,
                                  int codecOption, int bufSize, int gainLevel, CallListener listener) {
        // GSM defaults are assigned first, so both codec fields are set even when setCodec leaves
        // them unchanged for option 0.
        this.codecType = CodecType.GSM;
        this.codecFormat = Codec.GSM;
        if (ViewUtils.isBlankOrNull(host)) {
            throw new IllegalArgumentException("Invalid Asterisk host address");
        }
        // Accepts only ports 1 to 65535.
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Invalid Asterisk host port");
        }
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.username = ViewUtils.nullToEmpty(name);
        this.password = ViewUtils.nullToEmpty(pass);
        this.audioSink = mediaSink;
        // setCodec runs before mediaStream is filled, so here it only updates the controller's
        // codec fields. The recording session receives codecOption directly from createSession.
        setCodec(codecOption);
        new RecorderFactory();
        RecordingSession ms = this.mediaStream.getAndSet(
                RecorderFactory.createSession(this, mediaSink, codecOption, bufSize, gainLevel));
        if (ms != null) {
            ms.stop();
        }

        AudioRecorder.reset();
        AudioPlayer.prepare();
    }

    /**
     * Starts the recording session for the given call, and does nothing once shutdown has cleared
     * it.
     */
    private void notifyCall(NamedSession session) {
        RecordingSession stream = mediaStream.get();
        if (stream != null) {
            stream.start(session);
        }
    }

    /**
     * Hands an IAX frame to its session and sends it over the connection
     */
    private void sendRequest(Frame iaxFrame, Session callSession) {
        // The session sees the frame before transmission. If onSend or serialization throws,
        // nothing is sent and the error is ignored.
        try {
            callSession.onSend(iaxFrame);
            IaxConnection localSession = session.get();
            if (localSession != null) {
                IaxConnection.send(localSession, iaxFrame.serialize());
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Handles one received datagram: full frames (high bit set) go through their session,
     * mini frames only carry audio.
     */
    static void handlePacket(AsteriskCallController controller, byte[] data, int offset, int length) {
        // Any exception, including a parse error or a frame cast to the wrong type, is swallowed,
        // so a bad datagram is simply dropped.
        try {
            if (length > 0) {
                // A first byte of 0x85 has the high bit set and is parsed as a full frame, while
                // 0x05 goes to the mini-frame branch below.
                if ((data[offset] & 0x80) == 128) {
                    Frame frame = Frame.parseFrame(data, offset, length);
                    if (frame != null) {
                        int sourceCallNo = frame.srcCallNo;
                        int destCallNo = frame.dstCallNo;
                        // Destination and source call numbers select an existing session or create
                        // one, using the current codecType.
                        Session session = controller.callFactory.findOrCreateSession(destCallNo, sourceCallNo, frame,
                                controller.codecType);
                        if (session != null || destCallNo == 0) {
                            // Every received frame is passed to its session before dispatch, ahead
                            // of any reply built from session.status and session.unackedCount.
                            session.onReceive(frame);
                            switch (frame.frameType) {
                                case IAX: {
                                    IaxFrame iaxFrame = (IaxFrame) frame;
                                    if (session != null && iaxFrame != null) {
                                        switch (iaxFrame.subclass) {
                                            // Answers a call token by resending the request with
                                            // the received token: a registration for REGISTER
                                            // sessions, or a NEW carrying the call's name and
                                            // codec for CALL sessions.
                                            case CALL_TOKEN:
                                                if (session.kind == CallType.REGISTER) {
                                                    controller.sendPacket(new RegRequest(session, controller.username,
                                                            ((CallToken) iaxFrame).tokenIe), session);
                                                    break;
                                                }
                                                if (session.kind == CallType.CALL) {
                                                    controller.sendPacket(new NewMessage(session, controller.username,
                                                            ((CallParty) session).getName(),
                                                            ((CallToken) iaxFrame).tokenIe, controller.codecFormat),
                                                            session);
                                                }
                                                break;
                                            // Answers an authentication challenge with the stored
                                            // username and password.
                                            case AUTHREQ:
                                                controller.sendPacket(new AuthRep(session, controller.username,
                                                        controller.password, (AuthReq) iaxFrame), session);
                                                break;
                                            // The same REGAUTH challenge is answered with a
                                            // registration or a registration release, depending on
                                            // the kind of root session it arrived on.
                                            case REGAUTH:
                                                if (session.kind == CallType.REGISTER) {
                                                    controller.sendPacket(new RegRequest(session, controller.username,
                                                            controller.password, (RegAuthMessage) iaxFrame), session);
                                                    break;
                                                }
                                                if (session.kind == CallType.UNREGISTER) {
                                                    controller.sendPacket(new RegRelMessage(session,
                                                            controller.username, controller.password,
                                                            (RegAuthMessage) iaxFrame), session);
                                                }
                                                break;
                                            case REGACK:
                                                if (session.kind == CallType.REGISTER) {
                                                    // Acknowledgements carry the received sequence
                                                    // number plus one, truncated to a byte, so 255 wraps
                                                    // to 0.
                                                    controller.sendPacket(new AckFrame(session.id,
                                                            session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                            session.unackedCount, iaxFrame.timestamp), session);
                                                    break;
                                                }
                                                if (session.kind == CallType.UNREGISTER) {
                                                    controller.sendPacket(new AckFrame(session.id,
                                                            session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                            session.unackedCount, iaxFrame.timestamp), session);
                                                }
                                                break;
                                            case UNSUPPORT:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                break;
                                            // After acknowledging ACCEPT, recording starts for the
                                            // call and the controller marks itself as in a call.
                                            case ACCEPT:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                controller.notifyCall((NamedSession) session);
                                                controller.lastActivity = System.currentTimeMillis();
                                                controller.inCall = true;
                                                break;
                                            case NEW: {
                                                NamedSession call = (NamedSession) session;
                                                // An incoming call is accepted only when the
                                                // listener is not busy and no call is active;
                                                // otherwise a busy Reject is sent. Accepting starts
                                                // recording, sends ACCEPT and then RINGING, and
                                                // names the call after the caller's number, or ""
                                                // when none came.
                                                if (!controller.listener.isBusy() && !controller.inCall) {
                                                    controller.notifyCall((NamedSession) session);
                                                    controller.sendPacket(new AcceptMessage(call, controller.codecFormat),
                                                            call);
                                                    controller.sendPacket(new Ringing(call), call);
                                                    NewMessage newMessage = (NewMessage) iaxFrame;
                                                    call.setName(newMessage.callingNumber != null
                                                            && newMessage.callingNumber.number != null
                                                            ? newMessage.callingNumber.number : "");
                                                    controller.inCall = true;
                                                    controller.activeCall = call;
                                                    controller.listener.onCallStarted(controller, call);
                                                    break;
                                                }
                                                controller.sendPacket(new Reject(call, "Busy", CauseValue.USER_BUSY),
                                                        call);
                                                break;
                                            }
                                            case HANGUP:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                // After acknowledging the hangup, finishCall clears
                                                // the call state and stops recording on a separate
                                                // thread.
                                                controller.finishCall((CallParty) session);
                                                break;
                                            case LAGRQ:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                // Lag requests are acknowledged and then answered
                                                // with the request's own timestamp.
                                                controller.sendPacket(new LagReplyFrame(session,
                                                        ((LagRequestMessage) iaxFrame).timestamp), session);
                                                break;
                                            case PING:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                controller.sendPacket(new PongMessage(session), session);
                                                break;
                                            case REGREJ:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                // A registration rejection is reported to the
                                                // listener along with the session's current status.
                                                controller.listener.onStatusChanged(session.status);
                                                break;
                                            case REJECT: {
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (iaxFrame.oSeqNo + 1),
                                                        session.unackedCount, iaxFrame.timestamp), session);
                                                CallParty party = (CallParty) session;
                                                Cause cause = ((Reject) iaxFrame).causeIe;
                                                CauseCode causeCode = ((Reject) iaxFrame).causeCodeIe;
                                                // A rejected call is reported through onCallDialing,
                                                // and recording is stopped on a CallReleaseThread.
                                                controller.listener.onCallDialing(controller, party);
                                                new CallReleaseThread(controller).start();
                                                break;
                                            }
                                            // POKE is answered with a PONG only, with no
                                            // acknowledgement.
                                            case POKE:
                                                controller.sendPacket(new PongMessage(session), session);
                                                break;
                                            case INVAL:
                                                // INVAL sets the session's unacknowledged count to
                                                // the received sequence number.
                                                session.unackedCount = iaxFrame.oSeqNo;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                case CONTROL: {
                                    ControlFrame controlFrame = (ControlFrame) frame;
                                    if (session != null && controlFrame != null) {
                                        switch (controlFrame.controlType) {
                                            case RINGING:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (controlFrame.oSeqNo + 1),
                                                        session.unackedCount, controlFrame.timestamp), session);
                                                // Remote ringing is acknowledged and reported to the
                                                // listener as ready.
                                                controller.listener.onReady();
                                                break;
                                            case BUSY:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (controlFrame.oSeqNo + 1),
                                                        session.unackedCount, controlFrame.timestamp), session);
                                                controller.listener.onHangup();
                                                break;
                                            case ANSWER: {
                                                // answered is set before the acknowledgement goes
                                                // out. The listener is then told through
                                                // onCallIncoming, and the recording session is
                                                // resumed.
                                                controller.answered = true;
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (controlFrame.oSeqNo + 1),
                                                        session.unackedCount, controlFrame.timestamp), session);
                                                controller.listener.onCallIncoming(controller, (CallParty) session);
                                                RecordingSession stream = controller.mediaStream.get();
                                                if (stream != null) {
                                                    stream.resume();
                                                }
                                                break;
                                            }
                                            case PROCEEDING:
                                            case PROGRESS:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (controlFrame.oSeqNo + 1),
                                                        session.unackedCount, controlFrame.timestamp), session);
                                                break;
                                            case CONGESTION:
                                                controller.sendPacket(new AckFrame(session.id,
                                                        session.status, (byte) (controlFrame.oSeqNo + 1),
                                                        session.unackedCount, controlFrame.timestamp), session);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                // Full voice frames are acknowledged one by one, and their payload
                                // is queued on audioSink.
                                case VOICE: {
                                    VoiceFrame voiceFrame = (VoiceFrame) frame;
                                    if (session != null && voiceFrame != null) {
                                        controller.lastActivity = System.currentTimeMillis();
                                        controller.sendPacket(new AckFrame(session.id, session.status,
                                                (byte) (voiceFrame.oSeqNo + 1), session.unackedCount,
                                                voiceFrame.timestamp), session);
                                        controller.audioSink.put(voiceFrame.payload);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // Mini frames are not acknowledged. Every parsed payload is queued on
                    // audioSink and refreshes lastActivity, and a null parse result drops the
                    // datagram.
                    EntryBlock[] miniFrames = EntryBlock.parseBlocks(data, offset, length);
                    if (miniFrames != null) {
                        controller.lastActivity = System.currentTimeMillis();
                        for (EntryBlock miniFrame : miniFrames) {
                            controller.audioSink.put(miniFrame.payload);
                        }
                    }
                }
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Disconnects and then closes, each step guarded, so a failing disconnect still lets close
     * run. A null socket is a no-op.
     */
    static void closeSocket(DatagramSocket socket) {
        if (socket != null) {
            try {
                socket.disconnect();
            } catch (Throwable localThrowable) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable localThrowable) {
            }
        }
    }

    /**
     * Send call packets through to the relevant session
     */
    public final void sendPacket(Frame packet, Session session) {
        try {
            // onSend runs first. If it or serialization throws, nothing is transmitted and the
            // error is ignored.
            session.onSend(packet);
            IaxConnection localSession = this.session.get();
            if (localSession != null) {
                IaxConnection.send(localSession, packet.serialize());
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Handles most of the operations once the call has been completed
     */
    final void finishCall(CallParty callParty) {
        // The listener is told through onCallConnected. Call flags are then cleared, and recording
        // is stopped on a new CallEndThread so this method returns without waiting.
        listener.onCallConnected(this, callParty);
        answered = false;
        inCall = false;
        activeCall = null;
        new CallEndThread(this).start();
    }

    static void sendRegistration(AsteriskCallController controller) {
        // Registration runs on the REGISTER root session. A CALL_TOKEN reply is answered in
        // handlePacket with a RegRequest carrying the received token.
        InitialSession registration =
                (InitialSession) controller.callFactory.findOrCreateRootSession(CallType.REGISTER, null);
        controller.sendPacket(new RegRequest(registration, controller.username, new TokenElement("")), registration);
    }

    static void sendPing(AsteriskCallController controller) {
        // Pings go out on the PING root session and pass through the session like any other frame.
        Session pingSession = controller.callFactory.findOrCreateRootSession(CallType.PING, null);
        controller.sendPacket(new PingMessage(pingSession), pingSession);
    }

    /**
     * Start the connection and wait briefly for it to come up.
     */
    @Override
    public final int startSession(Context context, boolean initialize, int connectionSpeed) {
        // The previous timer is cancelled and replaced before a new connection is built.
        Timer curTimer = timer.getAndSet(new Timer());
        if (curTimer != null) {
            curTimer.cancel();
        }
        CountDownLatch latch = new CountDownLatch(1);

        // The registration and keep-alive tasks are passed only when initialize is true. The new
        // connection is installed before the old one is closed.
        IaxConnection oldSession = session.getAndSet(new IaxConnection(this,
                initialize ? new RegisterTask(this) : null,
                initialize ? new KeepAliveTask(this) : null,
                latch, connectionSpeed));
        if (oldSession != null) {
            oldSession.close();
        }
        try {
            // Waits at most 500 ms on the latch handed to the connection. The method returns 0
            // whether or not the latch was counted down in time, and an interrupt is restored
            // rather than thrown.
            latch.await(500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    @Override
    public final CallParty dial(String phoneNo) {
        NamedSession callSession = null;
        if (!ViewUtils.isBlankOrNull(phoneNo)) {
            // Non-digits are stripped, so "+1 (234) 567" becomes "1234567". A blank or null number
            // creates nothing, and the method returns null.
            phoneNo = phoneNo.replaceAll("\\D+", "");
            callSession = (NamedSession) callFactory.findOrCreateRootSession(CallType.CALL, codecType);
            callSession.setName(phoneNo);
            // The NEW goes out with a TokenElement built from "". A CALL_TOKEN reply is answered
            // in handlePacket with a NEW that carries the received token.
            sendRequest(new NewMessage(callSession, username, phoneNo, new TokenElement(""), codecFormat), callSession);
            activeCall = callSession;
        }
        return callSession;
    }

    @Override
    public final void hold() {
        // Sends a registration release on the UNREGISTER root session. A REGAUTH challenge on that
        // session is answered with credentials in handlePacket.
        Session callSession = callFactory.findOrCreateRootSession(CallType.UNREGISTER, null);
        sendRequest(new RegRelMessage(callSession, username), callSession);
    }

    @Override
    public final void shutdown(Context context) {
        // Stops recording, then cancels the timer, then closes the connection. Each reference is
        // cleared first, so a second call finds nothing to stop.
        RecordingSession stream = mediaStream.getAndSet(null);
        if (stream != null) {
            stream.stop();
        }

        Timer curTimer = timer.getAndSet(null);
        if (curTimer != null) {
            curTimer.cancel();
        }

        IaxConnection curSession = session.getAndSet(null);
        if (curSession != null) {
            curSession.close();
        }
    }

    /**
     * Set the user's selected codec
     */
    @Override
    public final void setCodec(int option) {
        // option is a 1-based index into CodecIds.values(); 0 keeps the current codec, and a
        // negative option or one beyond the enum's size throws ArrayIndexOutOfBoundsException. Any
        // entry other than ULAW or ALAW falls back to GSM, and option is rewritten to GSM's
        // 1-based index before being stored on the recording session.
        if (option != 0) {
            switch (CodecIds.values()[option - 1]) {
                case ULAW:
                    codecType = CodecType.ULAW;
                    codecFormat = Codec.ULAW;
                    break;
                case ALAW:
                    codecType = CodecType.ALAW;
                    codecFormat = Codec.ALAW;
                    break;
                default:
                    codecType = CodecType.GSM;
                    codecFormat = Codec.GSM;
                    option = CodecIds.GSM.ordinal() + 1;
                    break;
            }
            RecordingSession mStream = mediaStream.get();
            if (mStream != null) {
                mStream.codecType = option;
            }
        }
    }

    @Override
    public final void answer2(CallParty callParty) {
        // Only NamedSession parties can be answered; others are ignored. The call flags are set
        // before the ANSWER frame is sent, then recording resumes and the listener is told.
        if ((callParty != null) && (callParty instanceof NamedSession)) {
            lastActivity = System.currentTimeMillis();
            answered = true;
            inCall = true;
            activeCall = callParty;
            sendRequest(new Answer((NamedSession) callParty), (NamedSession) callParty);
            RecordingSession mStream = mediaStream.get();
            if (mStream != null) {
                mStream.resume();
            }
            listener.onCallIncoming(this, callParty);
        }
    }

    @Override
    public final void sendDtmf(CallParty callParty, String tone) {
        if ((callParty != null) && (callParty instanceof NamedSession) && (tone != null)) {
            // Only the twelve single-key strings "0"–"9", "*" and "#" have codes. Any other tone
            // sends nothing.
            Byte value = dtmfCodes.get(tone);
            if (value != null) {
                sendRequest(new DtmfFrame((NamedSession) callParty, value), (NamedSession) callParty);
            }
        }
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void transfer(String phoneNo) {
    }

    @Override
    public final void reject(CallParty callParty) {
        if ((callParty != null) && (callParty instanceof NamedSession)) {
            // The listener is told through onCallConnected, and the call flags are cleared as in
            // finishCall.
            sendRequest(new Reject((NamedSession) callParty, "Declined", CauseValue.CALL_REJECTED), (NamedSession) callParty);
            listener.onCallConnected(this, callParty);
            answered = false;
            inCall = false;
            activeCall = null;
        }
    }

    @Override
    public final void setMicGain(int gainLevel) {
        RecordingSession mStream = mediaStream.get();
        if (mStream != null) {
            // Stores the level on the session and applies it to the session's recorder straight
            // away.
            mStream.gainLevel = gainLevel;
            mStream.recorder.setLevel(gainLevel);
        }
    }

    @Override
    public final void hangUp(CallParty callParty) {
        if ((callParty != null) && (callParty instanceof NamedSession)) {
            // The HANGUP frame is sent before finishCall clears the call state. Parties that are
            // not a NamedSession are ignored.
            sendRequest(new HangupFrame((NamedSession) callParty, "User call hangup",
                    CauseValue.NORMAL_CALL_CLEARING), (NamedSession) callParty);
            finishCall(callParty);
        }
    }

    @Override
    public final void setSpeakerGain(int frameSize) {
        RecordingSession mStream = mediaStream.get();
        if (mStream != null) {
            // The value is stored in the session's frameSize field and passed to buffer.setBufferLevel.
            mStream.frameSize = frameSize;
            mStream.buffer.setBufferLevel(frameSize);
        }
    }
}

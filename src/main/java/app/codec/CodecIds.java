package app.codec;

/**
 * Codec ids of the recorder and controller; an id is the 1-based position here.
 */
public enum CodecIds {
    GSM,
    ULAW,
    ALAW
}

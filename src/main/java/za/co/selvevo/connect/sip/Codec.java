/*
 * Codec choices for PJSIP, each carrying the string passed to the native start call; PJSIP's
 * default is GSM.
 */
package za.co.selvevo.connect.sip;

enum Codec {

    SPEEX_16K("speex/16000/1"),
    SPEEX_8K("speex/8000/1"),
    SPEEX_32K("speex/32000/1"),
    ILBC("iLBC/8000/1"),
    GSM("GSM/8000/1"),
    PCMU("PCMU/8000/1"),
    PCMA("PCMA/8000/1");

    public final String sdpName;

    Codec(String sdpName) {
        this.sdpName = sdpName;
    }
}

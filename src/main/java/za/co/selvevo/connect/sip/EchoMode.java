/*
 * Echo-cancellation settings; PJSIP passes the chosen value to start as its aecTail argument. From
 * 0x10 up, each value is a single bit outside the low-nibble mask 0xF.
 */
package za.co.selvevo.connect.sip;

enum EchoMode {

    PJMEDIA_ECHO_DEFAULT(0),
    PJMEDIA_ECHO_SPEEX(1),
    PJMEDIA_ECHO_SIMPLE(2),
    PJMEDIA_ECHO_ALGO_MASK(0xF), //15
    PJMEDIA_ECHO_NO_LOCK(0x10), //16 (dec)
    PJMEDIA_ECHO_USE_SIMPLE_FIFO(0x20), //32
    PJMEDIA_ECHO_USE_SW_ECHO(0x40); //64

    final int value;

    EchoMode(int value) {
        this.value = value;
    }
}

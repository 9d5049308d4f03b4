package za.co.selvevo.connect.sip;

import app.call.CallParty;

/**
 * Fixed call info for AndroidSip, where getNumber returns the call id rather than a phone number
 * and getName returns the caller name.
 */
public final class SimpleCallInfo implements CallParty {

    private String callId;

    private String name;

    public SimpleCallInfo(String callId, String name) {
        this.callId = callId;
        this.name = name;
    }

    @Override
    public String getNumber() {
        return this.callId;
    }

    @Override
    public String getName() {
        return this.name;
    }

}

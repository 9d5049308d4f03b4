// Stands in for android.net.sip.SipProfile (gone from the API 35 jar): a user at a server.
package android.net.sip;

public class SipProfile {
    final String userName;
    final String domain;
    int port = 5060;
    String password = "";

    SipProfile(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getUserName() {
        return userName;
    }

    public static class Builder {
        private final SipProfile profile;

        public Builder(String userName, String serverDomain) {
            profile = new SipProfile(userName, serverDomain);
        }

        /** Takes "sip:user@host[:port]". */
        public Builder(String uriString) {
            // No parse check: a URI without @ gives an empty user name, unlike Android, whose
            // constructor throws ParseException.
            String s = uriString.startsWith("sip:") ? uriString.substring(4) : uriString;
            int at = s.indexOf('@');
            String host = s.substring(at + 1);
            int colon = host.indexOf(':');
            profile = new SipProfile(s.substring(0, Math.max(at, 0)), colon < 0 ? host : host.substring(0, colon));
            if (colon >= 0) {
                profile.port = Integer.parseInt(host.substring(colon + 1));
            }
        }

        public Builder setPort(int port) {
            profile.port = port;
            return this;
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }
}

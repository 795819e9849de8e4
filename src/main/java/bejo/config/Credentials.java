/*
 * The shop's signing credentials: A_K is the public key id sent as sign_port, A_C the shared secret
 * that only goes into signatures and response keys.
 */
package bejo.config;

public class Credentials {
    private final String A_K;
    private final String A_C;

    /**
     * The secret is the one for an SSL shop when ssl is set, else the plain one.
     */
    public Credentials(boolean ssl, String keyId, String secret, String sslSecret) {
        this.A_K = keyId;
        this.A_C = ssl ? sslSecret : secret;
    }

    public String getA_C() {
        return A_C;
    }

    public String getA_K() {
        return A_K;
    }
}

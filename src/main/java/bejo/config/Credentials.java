/*
 * The shop's signing credentials: the public key id sent as sign_port and the shared secret that
 * only goes into signatures and response keys.
 */
package bejo.config;

public class Credentials {
    private final String keyId;
    private final String secret;

    /**
     * The secret is the one for an SSL shop when ssl is set, else the plain one.
     */
    public Credentials(boolean ssl, String keyId, String secret, String sslSecret) {
        this.keyId = keyId;
        this.secret = ssl ? sslSecret : secret;
    }

    public String getSecret() {
        return secret;
    }

    public String getKeyId() {
        return keyId;
    }
}

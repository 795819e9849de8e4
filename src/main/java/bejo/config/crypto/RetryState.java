/*
 * Counts the attempts within one ApiTask retry chain, with a fixed limit of 5.
 */
package bejo.config.crypto;

public class RetryState {
    public final int maxRetries;
    public int retries;

    public RetryState() {
        this.maxRetries = 5;
        this.retries = 0;
    }
}

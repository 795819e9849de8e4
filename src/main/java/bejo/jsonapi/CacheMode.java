/*
 * ApiTask reads the cache for ALWAYS and OFFLINE_READ, writes it for ALWAYS and OFFLINE_WRITE, and
 * does neither for OFF_CACHE.
 */
package bejo.jsonapi;

public enum CacheMode {
    OFFLINE_WRITE,
    OFFLINE_READ,
    ALWAYS,
    OFF_CACHE
}

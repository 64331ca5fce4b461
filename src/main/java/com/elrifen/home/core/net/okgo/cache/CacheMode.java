package com.elrifen.home.core.net.okgo.cache;

/**
 * Cache policy of the shared HTTP client; responses are never cached.
 */
public enum CacheMode {
    NO_CACHE
}

/*
 * A key-value store with optional expiry in seconds, bulk reads, deletes, a counter operation and
 * full clearing, used as the web app's cache.
 */
package com.esri.gw.cache;

import java.util.Collection;
import java.util.Map;

/** The web app's cache. */
public interface MemoryCache {

    void set(String key, int expirationInSeconds, Object object);

    void set(String key, Object object);

    Object get(String key);

    Map<String, Object> getBulk(Collection<String> keys);

    void delete(String key);

    long incr(String key, int v, long defaultV, int expireTime);

    void clear();
}

/*
 * Keeps named in-memory caches in concurrent maps, one map per name, created on the first put
 * under that name; reads of an unknown name or key return null instead of creating anything.
 */
package com.adventnet.me.opmanager.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named in-memory caches of the server.
 */
public class ITOMCacheUtil {

    private static ITOMCacheUtil cacheUtil = null;

    /**
     * Both the outer map and each cache are ConcurrentHashMaps, so callers on different threads
     * can share them without their own locking.
     */
    private final Map<String, Map<Object, Object>> caches = new ConcurrentHashMap<>();

    public static synchronized ITOMCacheUtil getInstance() {
        if (cacheUtil == null) {
            cacheUtil = new ITOMCacheUtil();
        }
        return cacheUtil;
    }

    /** The value under the key in the named cache, or null. */
    public Object get(String cacheName, Object key) {
        Map<Object, Object> cache = caches.get(cacheName);
        return cache == null ? null : cache.get(key);
    }

    public void put(String cacheName, Object key, Object value) {
        // computeIfAbsent creates a missing cache exactly once even under concurrent puts; a null
        // key or value throws NullPointerException, as ConcurrentHashMap does.
        caches.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<>()).put(key, value);
    }
}

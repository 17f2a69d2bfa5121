/*
 * A ConcurrentHashMap that fills a missing key from its builder through computeIfAbsent, so
 * concurrent first requests for one key get the same value.
 */
package so.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * LazyMap на ConcurrentHashMap: builder вызывается один раз на ключ.
 */
public class LazyConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> implements LazyMap<K, V> {

    private final transient Builder<K, V> builder;

    public LazyConcurrentHashMap(Builder<K, V> builder) {
        this.builder = builder;
    }

    @Override
    public V getAndCreateIfAbsent(K key) {
        return computeIfAbsent(key, builder::make);
    }
}

package so.util.concurrent;

/**
 * Отображение, значения которого создаются при первом обращении.
 */
public interface LazyMap<K, V> {

    /**
     * Возвращает значение для key, создавая его, если его еще нет.
     */
    public V getAndCreateIfAbsent(K key);
}

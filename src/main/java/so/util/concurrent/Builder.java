package so.util.concurrent;

/**
 * Создает значение для ключа.
 */
public interface Builder<K, V> {

    public V make(K key);
}

package so.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Блокировка таблицы, которую вызывающий берет на время транзакции.
 */
public class Mutex extends ReentrantLock {
}

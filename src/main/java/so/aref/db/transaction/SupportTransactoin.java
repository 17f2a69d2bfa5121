package so.aref.db.transaction;

import so.util.Mutex;

/**
 * Поддержка транзакций.
 */
public interface SupportTransactoin {

    /**
     * Блокировка, которую берут на время транзакции.
     */
    public Mutex getMutex();

    public boolean startTransaction();

    public boolean commitTransaction();

    /**
     * Возвращает строки, какими они были при startTransaction.
     */
    public void rollbackTransaction();

    /**
     * Вызывается после успешного commitTransaction.
     */
    public void commited();

    /**
     * Вызывается после rollbackTransaction.
     */
    public void rollbacked();
}

package so.aref.mem;

import so.aref.ArefObject;
import so.aref.db.TableAdapter;
import so.util.concurrent.LazyConcurrentHashMap;

/**
 * Кэш таблиц в памяти: одна MemTable на адаптер; создает страницы своих таблиц.
 */
public class MemFacade {

    private static final MemFacade HT_INSTANCE = new MemFacade();

    private final LazyConcurrentHashMap<TableAdapter, MemTable> tables = new LazyConcurrentHashMap<>(adapter -> new MemTable(this, adapter));

    /**
     * Кэш таблиц теплой памяти.
     */
    public static MemFacade getHTInstance() {
        return HT_INSTANCE;
    }

    /**
     * Представление таблицы, отсортированной по column; для той же пары всегда одно и то же.
     */
    public ArefObject getArefObject(TableAdapter adapter, int column) {
        return tables.getAndCreateIfAbsent(adapter).getConnection(column).getArefObject();
    }

    /**
     * Сбрасывает страницы таблицы адаптера и сообщает представлениям "refresh".
     */
    public void reset(TableAdapter adapter) {
        MemTable table = tables.get(adapter);
        if (table != null) {
            table.reset();
        }
    }

    MemPage createMemPage(MemTableConnection connection) {
        return new MemPage(connection);
    }
}

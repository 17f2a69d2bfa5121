package so.aref.mem;

import so.aref.TableDef;
import so.aref.db.TableAdapter;
import so.util.concurrent.LazyConcurrentHashMap;

/**
 * Таблица в кэше: по одному MemTableConnection на колонку сортировки и общие для них строки,
 * по идентификатору хранимой строки.
 */
public class MemTable {

    private final MemFacade factory;
    private final TableAdapter dbTable;
    private final LazyConcurrentHashMap<Integer, MemTableConnection> connections = new LazyConcurrentHashMap<>(column -> new MemTableConnection(this, column));
    private final LazyConcurrentHashMap<Integer, MemRow> rows = new LazyConcurrentHashMap<>(rowId -> new MemRow());

    MemTable(MemFacade factory, TableAdapter dbTable) {
        this.factory = factory;
        this.dbTable = dbTable;
    }

    public TableAdapter getDBTable() {
        return dbTable;
    }

    public TableDef getTableDef() {
        return dbTable.getTableDef();
    }

    public int getColumnCount() {
        return dbTable.getColumnCount();
    }

    MemFacade getFactory() {
        return factory;
    }

    public int getRevision() {
        return dbTable.getRevision();
    }

    /**
     * Строка с идентификатором rowId, одна на все колонки сортировки.
     */
    MemRow getGlobalRow(int rowId) {
        return rows.getAndCreateIfAbsent(rowId);
    }

    public MemTableConnection getConnection(int column) {
        return connections.getAndCreateIfAbsent(column);
    }

    /**
     * Забывает строки и страницы всех колонок, затем каждая колонка сообщает "refresh".
     */
    void reset() {
        synchronized (this) {
            rows.clear();
            for (MemTableConnection connection : connections.values()) {
                connection.reset();
            }
        }
        for (MemTableConnection connection : connections.values()) {
            connection.refresh();
        }
    }
}

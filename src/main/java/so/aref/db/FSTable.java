/*
 * Bundles a table's structure, its nativeSearch flag and one reentrant Mutex created with the
 * table, which callers lock around a transaction.
 */
package so.aref.db;

import so.aref.TableDef;
import so.util.Mutex;

/**
 * Таблица: структура, блокировка и признак поиска на стороне хранилища.
 */
public class FSTable {

    private final TableDef tableDef;
    private final boolean nativeSearch;
    private final Mutex mutex = new Mutex();

    public FSTable(TableDef tableDef, boolean nativeSearch) {
        this.tableDef = tableDef;
        this.nativeSearch = nativeSearch;
    }

    public Mutex getMutex() {
        return mutex;
    }

    public TableDef getTableDef() {
        return tableDef;
    }

    public boolean nativeSearch() {
        return nativeSearch;
    }
}

/*
 * Keeps a table's rows as value arrays in a list whose index is the row id, and guards every
 * change with the object's own monitor. Each change bumps modCount, which makes FSLoaderWrapper
 * rebuild its sorted index on next use. Update and delete translate a position in column 0 order
 * into a row id through that index. A transaction is a shallow copy of the list taken at start,
 * restored on rollback and dropped on commit.
 */
package so.aref.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.aref.DateInterval;
import so.aref.TableRow;
import so.util.concurrent.LazyConcurrentHashMap;
import so.util.concurrent.LazyMap;

/**
 * Таблица в теплой памяти: строки хранятся в списке, номер в списке - идентификатор строки.
 */
public class HTFSTableView implements FSDataTableView {

    private final String name;
    private final FSTable fsTable;
    private DateInterval dateInterval;
    private List<Object[]> rows = new ArrayList<>();
    /**
     * Строки на момент startTransaction; null вне транзакции.
     */
    private List<Object[]> saved;
    /**
     * Растет с каждым изменением строк; загрузчики по нему перестраивают индекс.
     */
    private int modCount;
    /**
     * One loader per sorted column, created on first request and kept afterwards.
     */
    private final LazyMap<Integer, FSLoaderWrapper> loaders = new LazyConcurrentHashMap<>(column -> new FSLoaderWrapper(this, column));

    public HTFSTableView(String name, FSTable fsTable, DateInterval dateInterval) {
        this.name = name;
        this.fsTable = fsTable;
        this.dateInterval = dateInterval;
    }

    @Override
    public FSTable getFSTable() {
        return fsTable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized int getRowCount() {
        return rows.size();
    }

    synchronized List<Object[]> getRows() {
        return rows;
    }

    synchronized int getModCount() {
        return modCount;
    }

    public synchronized DateInterval getDateInterval() {
        return dateInterval;
    }

    @Override
    public FSLoaderWrapper getLoader(int sortedColumn) {
        return loaders.getAndCreateIfAbsent(sortedColumn);
    }

    /**
     * false, если транзакция уже начата: тогда сохраненные строки остаются прежними.
     */
    @Override
    public synchronized boolean startTransaction() {
        boolean started = saved == null;
        if (started) {
            // Row arrays are shared with the copy, which is enough because changes replace or
            // remove arrays and never write into them.
            saved = new ArrayList<>(rows);
        }
        return started;
    }

    @Override
    public synchronized boolean commitTransaction() {
        boolean open = saved != null;
        saved = null;
        return open;
    }

    @Override
    public synchronized void rollbackTransaction() {
        if (saved != null) {
            rows = saved;
            saved = null;
            ++modCount;
        }
    }

    @Override
    public synchronized void deleteAll() {
        // Clears only the live list; an open transaction's saved copy is separate, so a rollback
        // still brings the rows back.
        rows.clear();
        ++modCount;
    }

    private Object[] values(TableRow row) {
        // Takes exactly as many values as the table has columns: extra values in the TableRow are
        // dropped, and too few make row.get throw.
        Object[] values = new Object[fsTable.getTableDef().getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return values;
    }

    @Override
    public synchronized boolean insertRow(TableRow row) {
        rows.add(values(row));
        ++modCount;
        return true;
    }

    @Override
    public synchronized boolean updateRow(TableRow row, int index0) {
        if (index0 < 0 || index0 >= rows.size()) {
            return false;
        }
        // Example: ids 2, 1, 3 stored in that order give column 0 order ids 1, 0, 2, so index0 1
        // replaces stored row 0, the one with id 2.
        rows.set(getLoader(0).getIndex().getRowId(index0), values(row));
        ++modCount;
        return true;
    }

    @Override
    public synchronized boolean deleteRow(TableRow row, int index0) {
        if (index0 < 0 || index0 >= rows.size()) {
            return false;
        }
        rows.remove(getLoader(0).getIndex().getRowId(index0));
        ++modCount;
        return true;
    }

    /**
     * Расширяет промежуток дат таблицы так, чтобы он включал timestamp.
     */
    @Override
    public synchronized void updateTimestamp(Date timestamp) {
        Date start = dateInterval.getStart();
        Date end = dateInterval.getEnd();
        dateInterval = new DateInterval(start.before(timestamp) ? start : timestamp, end.after(timestamp) ? end : timestamp);
    }
}

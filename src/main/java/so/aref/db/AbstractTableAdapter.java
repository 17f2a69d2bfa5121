/*
 * Implements the table-adapter operations shared by subclasses by forwarding them to one
 * FSDataTableView and the FSTable it belongs to. Structure (column count, names and types) is read
 * from the table's TableDef, and locking uses the table's mutex. Row count, paging, transactions
 * and row edits go to the view. Searches take a sort column, fetch that column's loader from the
 * view and query its index. Per-column FSSColumnTableView objects are kept in a lazy map whose
 * builder calls the abstract createTableView, so each subclass decides how a column view is made.
 */
package so.aref.db;

import java.util.Date;

import so.aref.Page;
import so.aref.TableDef;
import so.aref.TableRow;
import so.util.Mutex;
import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentHashMap;
import so.util.concurrent.LazyMap;

/**
 * Базовый адаптер таблицы поверх FSDataTableView.
 */
public abstract class AbstractTableAdapter implements TableAdapter {

    protected final FSTable fsTable;
    protected final FSDataTableView fsTableView;

    /**
     * This is an inner class rather than a static one so that make can call the subclass's
     * createTableView for the key column.
     */
    class BuilderImpl implements Builder<Integer, FSSColumnTableView> {

        @Override
        public FSSColumnTableView make(Integer key) {
            return createTableView(key);
        }
    }
    /**
     * Вью, создаваемые по требованию для каждой сортируемой колонки.
     */
    protected final LazyMap<Integer, FSSColumnTableView> view = new LazyConcurrentHashMap<Integer, FSSColumnTableView>(new BuilderImpl());

    protected AbstractTableAdapter(FSDataTableView fsTableView) {
        this.fsTableView = fsTableView;
        // The table is taken from the view, so both final fields refer to the same table for the
        // adapter's whole life.
        this.fsTable = fsTableView.getFSTable();
    }

    protected abstract FSSColumnTableView createTableView(Integer sortedColumn);

    @Override
    public Mutex getMutex() {
        return fsTable.getMutex();
    }

    @Override
    public String getName() {
        return fsTableView.getName();
    }

    @Override
    public int getRowsCount() {
        return fsTableView.getRowCount();
    }

    @Override
    public void loadPage(Page page, int sortedColumn) {
        fsTableView.getLoader(sortedColumn).loadPage(page);
    }

    @Override
    public TableDef getTableDef() {
        return fsTable.getTableDef();
    }

    @Override
    public int getColumnCount() {
        return fsTable.getTableDef().getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return fsTable.getTableDef().getColumnName(column);
    }

    @Override
    public int getColumnType(int column) {
        return fsTable.getTableDef().getColumnType(column);
    }

    @Override
    public boolean startTransaction() {
        return fsTableView.startTransaction();
    }

    @Override
    public boolean commitTransaction() {
        return fsTableView.commitTransaction();
    }

    @Override
    public void rollbackTransaction() {
        fsTableView.rollbackTransaction();
    }

    @Override
    public void reset() {
        // Resetting empties the table by deleting every row through the view.
        fsTableView.deleteAll();
    }

    @Override
    public boolean insertRow(TableRow row) {
        return fsTableView.insertRow(row);
    }

    @Override
    public boolean updateRow(TableRow row, int index0) {
        return fsTableView.updateRow(row, index0);
    }

    @Override
    public boolean deleteRow(TableRow row, int index0) {
        return fsTableView.deleteRow(row, index0);
    }

    @Override
    public void updateTimestamp(Date timestamp) {
        fsTableView.updateTimestamp(timestamp);
    }

    @Override
    public boolean nativeSearch() {
        return fsTable.nativeSearch();
    }

    @Override
    public int indexOf(int scolumn, Object target) {
        // Every search resolves the loader for scolumn anew on each call and then asks that
        // loader's index. The column is chosen here because FSIndex methods take only the value.
        return fsTableView.getLoader(scolumn).getIndex().indexOf(target);
    }

    @Override
    public int firstIndexOf(int scolumn, Object target, int from) {
        return fsTableView.getLoader(scolumn).getIndex().firstIndexOf(target, from);
    }

    @Override
    public int findLE(int scolumn, Object value) {
        return fsTableView.getLoader(scolumn).getIndex().findLE(value);
    }

    @Override
    public int findGE(int scolumn, Object value) {
        return fsTableView.getLoader(scolumn).getIndex().findGE(value);
    }
}

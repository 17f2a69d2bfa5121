/*
 * Gives a view of one FSDataTableView ordered by a single fixed column, built from the table, the
 * view and the loader that the view returns for that column. Paging, row loading and every search
 * go through that loader. The row count comes from the whole view, and the table definition comes
 * from the table.
 */
package so.aref.db;

import so.aref.Page;
import so.aref.Row;
import so.aref.TableDef;

/**
 * Вью на базе файловой систем, сортируемой по заданной колонке.
 */
public class FSSColumnTableViewImpl implements FSSColumnTableView {

    private final int sortedColumn;
    private final FSTable fsTable;
    private final FSDataTableView tableView;
    private final FSLoaderWrapper loader;

    FSSColumnTableViewImpl(FSTable fsTable, FSDataTableView fsTableView, int sortedColumn) {
        this.sortedColumn = sortedColumn;
        this.fsTable = fsTable;
        this.tableView = fsTableView;
        // The loader is fetched once here, but its index is requested on each call, so searches
        // use whatever index the loader holds at that moment.
        this.loader = fsTableView.getLoader(sortedColumn);
    }

    @Override
    public TableDef getTableDef() {
        return fsTable.getTableDef();
    }

    @Override
    public FSDataTableView getDataTableView() {
        return tableView;
    }

    @Override
    public FSTable getFSTable() {
        return fsTable;
    }

    @Override
    public void loadPage(Page page) {
        loader.loadPage(page);
    }

    @Override
    public int getSortedColumn() {
        return sortedColumn;
    }

    @Override
    public int getRowCount() {
        return tableView.getRowCount();
    }

    @Override
    public int getRowId(int pos) {
        return loader.getIndex().getRowId(pos);
    }

    @Override
    public int indexOf(Object value) {
        return loader.getIndex().indexOf(value);
    }

    @Override
    public int firstIndexOf(Object value, int from) {
        return loader.getIndex().firstIndexOf(value, from);
    }

    @Override
    public int findGE(Object value) {
        return loader.getIndex().findGE(value);
    }

    @Override
    public int findLE(Object value) {
        return loader.getIndex().findLE(value);
    }

    @Override
    public FSIndex getIndex() {
        return loader.getIndex();
    }

    @Override
    public boolean loadRow(int pos, Row row) {
        // Row loading goes one level deeper, to the loader held inside the FSLoaderWrapper.
        return loader.getLoader().loadRow(pos, row);
    }
}

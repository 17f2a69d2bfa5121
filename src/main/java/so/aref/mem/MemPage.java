package so.aref.mem;

import java.util.Arrays;

import so.aref.Page;

/**
 * Страница MemTableConnection: loadPage ставит на позиции строки таблицы, forseLoading загружает
 * значения одной из них.
 */
public class MemPage implements Page {

    private final MemTableConnection connection;
    private int column;
    private int start;
    private MemRow[] rows = new MemRow[0];

    MemPage(MemTableConnection connection) {
        this.connection = connection;
    }

    void setPageInfo(int column, int start, int len) {
        this.column = column;
        this.start = start;
        this.rows = new MemRow[len];
    }

    @Override
    public int getStartRow() {
        return start;
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public void setRowId(int pos, int rowId) {
        rows[pos - start] = connection.getGlobalRow(rowId);
    }

    MemRow getRow(int pos) {
        return rows[pos - start];
    }

    /**
     * Загружает значения строки на позиции pos, если они еще не загружены.
     */
    void forseLoading(int pos) {
        MemRow row = getRow(pos);
        if (row != null && !row.isLoaded()) {
            connection.getTable().getDBTable().getConnection(column).loadRow(pos, row);
        }
    }

    void clear() {
        Arrays.fill(rows, null);
    }
}

/*
 * Exposes a MemTableConnection as an ArefObject. Row count, cell values and lookups are read from
 * the connection, and column names and count come from its table's definition. Every call that can
 * throw IOException catches it, logs it through Logger.throwing and returns a fallback: null for a
 * value and -1 for a position. Callers therefore never see the IOException itself.
 */
package so.aref.mem;

import java.io.IOException;
import java.util.logging.Logger;

import so.aref.AbstractArefObject;

/**
 * Обертка для access к таблицам.
 */
public class MemArefObject extends AbstractArefObject {

    private static final Logger LOGGER = Logger.getLogger(MemArefObject.class.getName());

    private final MemTableConnection tableConnection;

    public MemArefObject(MemTableConnection tableConnection) {
        this.tableConnection = tableConnection;
    }

    @Override
    public boolean supportSort(int column) {
        // Sort support is read from the definition of the DB table behind the connection's table,
        // not from the table definition used for column names.
        return tableConnection.getTable().getDBTable().getTableDef().isSortable(column);
    }

    @Override
    public int getSortedColumn() {
        return tableConnection.getIndexField();
    }

    @Override
    public int getColumnCount() {
        return tableConnection.getTable().getTableDef().getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableConnection.getTable().getTableDef().getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        return tableConnection.getSize();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            return tableConnection.getValue(rowIndex, columnIndex);
        } catch (IOException ex) {
            // Logger.throwing records at FINER level, so with default logging settings these
            // failures leave no visible trace and getValueAt simply yields null.
            LOGGER.throwing(MemArefObject.class.getName(), "getValueAt", ex);
            return null;
        }
    }

    @Override
    protected int indexOfImpl(Object value, int column) {
        try {
            return tableConnection.indexOf(value, column);
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "indexOfImpl", ex);
            return -1;
        }
    }

    @Override
    protected int firstIndexOfImpl(Object value, int column, int from) {
        try {
            return tableConnection.firstIndexOf(value, column, from);
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "firstIndexOfImpl", ex);
            return -1;
        }
    }

    @Override
    protected int whereInsertImpl(Object value, int column) {
        try {
            // For the column the connection is indexed on, the connection's bigger(value) is used;
            // any other column falls back to the plain indexOf lookup.
            if (column == getSortedColumn()) {
                return tableConnection.bigger(value);
            }
            return tableConnection.indexOf(value, column);
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "whereInsertImpl", ex);
            return -1;
        }
    }

    @Override
    protected boolean isReady() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void addTask(Runnable task) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

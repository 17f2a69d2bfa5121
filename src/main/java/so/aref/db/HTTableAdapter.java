package so.aref.db;

import so.aref.AbstractArefObject;
import so.aref.ArefObject;
import so.aref.DateInterval;
import so.aref.TableRow;
import so.aref.mem.MemFacade;

/**
 * Адаптер к таблицам, сохраненным в теплой памяти.
 */
public class HTTableAdapter extends AbstractTableAdapter {

    /**
     * Конструктор.
     *
     * @param fsTableView таблица
     */
    public HTTableAdapter(HTFSTableView fsTableView) {
        super(fsTableView);
    }

    @Override
    protected FSSColumnTableView createTableView(Integer sortedColumn) {
        return new FSSColumnTableViewImpl(fsTable, fsTableView, sortedColumn);
    }

    public DateInterval getDateInterval() {
        return ((HTFSTableView) fsTableView).getDateInterval();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRevision() {
        // Revision is fixed at 0.
        return 0;
    }

    @Override
    public FSSColumnTableView getConnection(int sortedColumn) {
        // One view per sorted column is kept in the lazy map and reused on later calls.
        return view.getAndCreateIfAbsent(sortedColumn);
    }

    @Override
    public Object getRow(TableRow row) {
        int keysCount = row.getTableDef().getKeysCount();
        ArefObject aobj = MemFacade.getHTInstance().getArefObject(this, 0);
        // The search uses only the first key column; the other key columns are checked in the loop
        // below.
        int index = aobj.firstIndexOf(row.get(0), 0);
        int rows = aobj.getRowCount();
        if (index < 0) {
            ++index;
        } else if (index >= rows) {
            index = rows;
        }

        boolean eq = false;
        // If the first key there is still smaller, step one row forward to reach the first row not
        // smaller than the key.
        if (index < rows && AbstractArefObject.COMP.compare(aobj.getValueAt(index, 0), row.get(0)) < 0) {
            ++index;
        }
        // перебор строк с тем же первым ключом до совпадения всех ключевых колонок
        for (; !eq && index < rows && AbstractArefObject.COMP.compare(aobj.getValueAt(index, 0), row.get(0)) == 0; ++index) {
            boolean b = true;
            // Column 0 already matched in the loop condition, so only key columns 1 to keysCount-1
            // are compared. With a single key column, the first equal row wins.
            for (int i = 1; b && i < keysCount; ++i) {
                b = AbstractArefObject.COMP.compare(aobj.getValueAt(index, i), row.get(i)) == 0;
            }
            eq = b;
            if (eq) {
                break;
            }
        }

        // Returns the boxed position, or null when no row matches all key columns.
        return eq ? Integer.valueOf(index) : null;
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void commited() {
        // After a commit, this adapter's state in the HT facade is reset. A rollback does nothing.
        MemFacade.getHTInstance().reset(this);
    }

    @Override
    public void rollbacked() {
    }
}

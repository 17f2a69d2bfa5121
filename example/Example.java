/*
 * Builds a two-column people table held in warm memory and inserts three rows in one transaction
 * while holding the table's mutex. It then prints the rows side by side, in id order through the
 * cache view and in name order through a sorted wrapper, and finally prints where the adapter
 * finds the row with id 2.
 */
import java.sql.Types;
import java.util.Date;

import so.aref.ArefObject;
import so.aref.DateInterval;
import so.aref.SortArefObject;
import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.db.FSTable;
import so.aref.db.HTFSTableView;
import so.aref.db.HTTableAdapter;
import so.aref.mem.MemFacade;

/**
 * A warm-memory table: rows written in a transaction, read through the cache view and a sorted wrapper.
 */
public class Example {

    public static void main(String[] args) {
        // There is one key column, id, which comes first, so keysCount is 1.
        TableDef def = new TableDef(new String[]{"id", "name"}, new int[]{Types.INTEGER, Types.VARCHAR}, 1);
        HTFSTableView view = new HTFSTableView("people", new FSTable(def, false), new DateInterval(new Date(), new Date()));
        HTTableAdapter adapter = new HTTableAdapter(view);

        // The mutex is held for the whole transaction, and the finally block releases it even if
        // an insert throws.
        adapter.getMutex().lock();
        try {
            adapter.startTransaction();
            adapter.insertRow(new TableRow(def, 3, "Carol"));
            adapter.insertRow(new TableRow(def, 1, "Bob"));
            adapter.insertRow(new TableRow(def, 2, "Alice"));
            adapter.commitTransaction();
            adapter.commited();
        } finally {
            adapter.getMutex().unlock();
        }

        ArefObject byId = MemFacade.getHTInstance().getArefObject(adapter, 0);
        SortArefObject byName = new SortArefObject(byId, 1, false);
        for (int row = 0; row < byId.getRowCount(); row++) {
            System.out.println("by id: " + byId.getValueAt(row, 0) + " " + byId.getValueAt(row, 1)
                    + "    by name: " + byName.getValueAt(row, 0) + " " + byName.getValueAt(row, 1));
        }
        System.out.println("row with id 2 is at " + adapter.getRow(new TableRow(def, 2, null)));
    }
}

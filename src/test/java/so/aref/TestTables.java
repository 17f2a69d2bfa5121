/*
 * Offers a single factory that makes an HTTableAdapter over a fresh HTFSTableView named t and
 * inserts the given rows inside one committed transaction.
 */
package so.aref;

import java.util.Date;
import java.util.stream.IntStream;

import so.aref.db.FSTable;
import so.aref.db.HTFSTableView;
import so.aref.db.HTTableAdapter;

/**
 * Builds a committed warm-memory table for tests; columns are named c0, c1, ...
 */
public final class TestTables {

    private TestTables() {
    }

    public static HTTableAdapter adapter(boolean nativeSearch, int keysCount, Object[]... rows) {
        // The first row fixes the column count, so at least one row is required.
        int columns = rows[0].length;
        // Every column type is 0, from the new int array.
        TableDef def = new TableDef(IntStream.range(0, columns).mapToObj(i -> "c" + i).toArray(String[]::new), new int[columns], keysCount);
        HTTableAdapter adapter = new HTTableAdapter(new HTFSTableView("t", new FSTable(def, nativeSearch), new DateInterval(new Date(0), new Date(0))));
        adapter.startTransaction();
        for (Object[] row : rows) {
            adapter.insertRow(new TableRow(def, row));
        }
        adapter.commitTransaction();
        return adapter;
    }
}

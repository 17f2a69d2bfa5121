/*
 * Exercises HTTableAdapter over a HTFSTableView: metadata, transaction flags, position-based
 * update and delete, reset followed by rollback, widening of the date range, and search on a view
 * sorted by a column holding repeats and a null.
 */
package so.aref.db;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.Date;

import org.junit.Test;

import so.aref.DateInterval;
import so.aref.Row;
import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.TestTables;

public class HTTableAdapterTest {

    /**
     * The rows in the view's order, as "c0 c1" joined by commas; stops where loadRow says false.
     */
    private static String rows(FSSColumnTableView view) {
        StringBuilder sb = new StringBuilder();
        // One Row is reused; each loadRow replaces its values.
        Row row = new Row();
        for (int pos = 0; view.loadRow(pos, row); pos++) {
            sb.append(pos == 0 ? "" : ", ").append(row.get(0)).append(' ').append(row.get(1));
        }
        return sb.toString();
    }

    @Test
    public void writesInTransactionsRollsBackAndResets() {
        TableDef def = new TableDef(new String[]{"id", "name"}, new int[]{Types.INTEGER, Types.VARCHAR}, 1);
        HTTableAdapter adapter = new HTTableAdapter(new HTFSTableView("people", new FSTable(def, false), new DateInterval(new Date(100), new Date(200))));
        assertEquals("people", adapter.getName());
        assertEquals(2, adapter.getColumnCount());
        assertEquals("name", adapter.getColumnName(1));
        assertEquals(Types.VARCHAR, adapter.getColumnType(1));
        assertSame(def, adapter.getTableDef());
        assertNotNull(adapter.getMutex());

        assertTrue(adapter.startTransaction());
        assertFalse(adapter.startTransaction());
        adapter.insertRow(new TableRow(def, 2, "b"));
        adapter.insertRow(new TableRow(def, 1, "a"));
        adapter.insertRow(new TableRow(def, 3, "c"));
        // Column 0 order is ids 1, 2, 3, so position 1 is the row with id 2.
        assertTrue(adapter.updateRow(new TableRow(def, 2, "B"), 1));
        assertTrue(adapter.deleteRow(new TableRow(def, 1, "a"), 0));
        // Only two rows remain, so position 2 is out of range.
        assertFalse(adapter.deleteRow(new TableRow(def, 9, "z"), 2));
        assertTrue(adapter.commitTransaction());
        assertFalse(adapter.commitTransaction());
        assertEquals(2, adapter.getRowsCount());
        assertEquals("2 B, 3 c", rows(adapter.getConnection(0)));

        adapter.startTransaction();
        adapter.insertRow(new TableRow(def, 4, "d"));
        // Empties the live rows; the rollback then restores the two rows saved at start, dropping
        // row 4 as well.
        adapter.reset();
        assertEquals(0, adapter.getRowsCount());
        adapter.rollbackTransaction();
        assertEquals("2 B, 3 c", rows(adapter.getConnection(0)));

        // Starting from 100..200, 50 moves the start, 150 changes nothing, and 300 moves the end.
        adapter.updateTimestamp(new Date(50));
        adapter.updateTimestamp(new Date(150));
        adapter.updateTimestamp(new Date(300));
        assertEquals(new Date(50), adapter.getDateInterval().getStart());
        assertEquals(new Date(300), adapter.getDateInterval().getEnd());
    }

    @Test
    public void sortedColumnViewsSearchWithRepeatsAndNulls() {
        HTTableAdapter adapter = TestTables.adapter(false, 1,
                new Object[]{0, "b"}, new Object[]{1, null}, new Object[]{2, "a"},
                new Object[]{3, "b"}, new Object[]{4, "d"}, new Object[]{5, "b"});
        FSSColumnTableView byName = adapter.getConnection(1);
        assertSame(byName, adapter.getConnection(1));
        // Equal names keep stored order, and the null sorts after every value.
        assertEquals("2 a, 0 b, 3 b, 5 b, 4 d, 1 null", rows(byName));
        assertEquals("0 b, 1 null, 2 a, 3 b, 4 d, 5 b", rows(adapter.getConnection(0)));
        assertEquals(6, byName.getRowCount());
        // Position 0 holds stored row 2, the third row inserted.
        assertEquals(2, byName.getRowId(0));
        assertFalse(byName.loadRow(6, new Row()));

        assertEquals(1, byName.indexOf("b"));
        assertEquals(-1, byName.indexOf("c"));
        assertEquals(5, byName.indexOf(null));
        assertEquals(2, byName.firstIndexOf("b", 2));
        // The last b is at position 3, so a search from 4 finds none.
        assertEquals(-1, byName.firstIndexOf("b", 4));
        assertEquals(1, byName.findLE("b"));
        assertEquals(3, byName.findLE("c"));
        // The string 0 sorts before a, so no value is smaller or equal.
        assertEquals(-1, byName.findLE("0"));
        assertEquals(3, byName.findGE("b"));
        assertEquals(4, byName.findGE("c"));
        // Nothing equals z and no string exceeds it, but null sorts after every value, so the null
        // row at 5 is the first greater.
        assertEquals(5, byName.findGE("z"));

        // The adapter forms take the column first, then the value, and agree with the view.
        assertEquals(1, adapter.indexOf(1, "b"));
        assertEquals(2, adapter.firstIndexOf(1, "b", 2));
        assertEquals(3, adapter.findLE(1, "c"));
        assertEquals(4, adapter.findGE(1, "c"));
    }
}

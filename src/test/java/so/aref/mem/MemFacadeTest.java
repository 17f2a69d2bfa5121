/*
 * Tests the paged in-memory views that MemFacade.getHTInstance() builds over TestTables adapters.
 * The views are read and searched on their sorted column and on other columns, both with the
 * adapter's own search and with the view scanning its own pages. Other tests check the range
 * bounds of connection searches, check that a search and a read on two threads can both complete,
 * and check how a commit or a rollback reaches a view. Each test builds its own adapter from row
 * arrays.
 */
package so.aref.mem;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import so.aref.ArefObject;
import so.aref.TableRow;
import so.aref.TestTables;
import so.aref.db.HTTableAdapter;

public class MemFacadeTest {

    private static final int ROWS = 650;

    /**
     * ROWS rows (id, id * 7 % 50) inserted in descending id order: each of 0..49 stands 13 times
     * in column 1, and the 7 pages of 100 rows are more than the cache holds.
     */
    private static void readsAndSearchesPagedView(boolean nativeSearch) {
        Object[][] rows = new Object[ROWS][];
        for (int i = 0; i < ROWS; i++) {
            // The index i counts up while the id counts down: i = 0 gives id 649, whose column 1
            // value is 649*7%50 = 43. The views must therefore reorder the rows.
            rows[i] = new Object[]{ROWS - 1 - i, (ROWS - 1 - i) * 7 % 50};
        }
        HTTableAdapter adapter = TestTables.adapter(nativeSearch, 1, rows);
        ArefObject byId = MemFacade.getHTInstance().getArefObject(adapter, 0);
        ArefObject byValue = MemFacade.getHTInstance().getArefObject(adapter, 1);
        // Asking again for the same adapter and column returns the identical view object.
        assertSame(byId, MemFacade.getHTInstance().getArefObject(adapter, 0));
        assertEquals(ROWS, byId.getRowCount());
        assertEquals(2, byId.getColumnCount());
        assertEquals("c1", byId.getColumnName(1));
        assertTrue(byId.supportSort(1));
        assertEquals(1, byValue.getSortedColumn());
        for (int pos = 0; pos < ROWS; pos++) {
            assertEquals(pos, byId.getValueAt(pos, 0));
            assertEquals(pos * 7 % 50, byId.getValueAt(pos, 1));
            // Sorting on column 1 groups the 13 copies of each value together, so position pos
            // holds pos/13; for example, position 27 holds 2.
            assertEquals(pos / 13, byValue.getValueAt(pos, 1));
        }

        assertEquals(123, byId.indexOf(123, 0));
        assertEquals(123, byId.firstIndexOf(123, 0));
        assertEquals(123, byId.whereInsert(123, 0));
        // Ids run from 0 to 649, so ROWS is absent and the search gives -1.
        assertEquals(-1, byId.indexOf(ROWS, 0));
        // The value 20 fills positions 260 to 272 (20*13 up to 20*13+12): firstIndexOf gives the
        // start of that run and whereInsert gives its last position.
        assertEquals(260, byValue.firstIndexOf(20, 1));
        assertEquals(272, byValue.whereInsert(20, 1));
        assertEquals(20, byValue.getValueAt(byValue.indexOf(20, 1), 1));
        // Column 1 only holds 0..49, so 50 is absent.
        assertEquals(-1, byValue.indexOf(50, 1));
        // another column than the sorted one
        assertEquals(20, byId.getValueAt(byId.indexOf(20, 1), 1));
        assertEquals(20, byId.getValueAt(byId.firstIndexOf(20, 1), 1));
        // byValue is sorted on column 1, so finding this id cannot rely on the sort order.
        assertEquals(321, byValue.getValueAt(byValue.indexOf(321, 0), 0));
    }

    @Test
    public void pagedViewWithNativeSearch() {
        readsAndSearchesPagedView(true);
    }

    @Test
    public void pagedViewSearchingItsOwnPages() {
        readsAndSearchesPagedView(false);
    }

    /**
     * Column 0 holds i / 13, so 15 stands at rows 195..207; the connections are built as MemFacade
     * builds them.
     */
    @Test
    public void rangedSearchesStayInTheirRange() throws IOException {
        Object[][] rows = new Object[ROWS][];
        for (int i = 0; i < ROWS; i++) {
            rows[i] = new Object[]{i / 13};
        }
        MemTableConnection own = new MemTable(MemFacade.getHTInstance(), TestTables.adapter(false, 1, rows)).getConnection(0);
        // Reading row 199 makes the page of rows 100..199 the held one before the searches below
        // run.
        own.getValue(199, 0);
        // the held page of rows 100..199 ends right at from
        assertEquals(200, own.firstIndexOf(15, 200));
        // The value 15 occurs only at rows 195..207, and none of those lies in 300..649.
        assertEquals(-1, own.lastIndexOf(15, 300, ROWS));
        MemTableConnection nativeSearch = new MemTable(MemFacade.getHTInstance(), TestTables.adapter(true, 1, rows)).getConnection(0);
        // The upper bound is exclusive: 195 is the first row holding 15, yet the range 0..195
        // finds nothing.
        assertEquals(-1, nativeSearch.indexOf(15, 0, 195));
    }

    /**
     * A search holding the connection while it waits for the table must not meet a read that holds
     * the table while it waits for the connection.
     */
    @Test(timeout = 10000)
    public void searchAndReadOnTwoThreadsDoNotDeadlock() throws Exception {
        MemTable table = new MemTable(MemFacade.getHTInstance(), TestTables.adapter(false, 1, new Object[]{1}, new Object[]{2}));
        MemTableConnection connection = table.getConnection(0);
        connection.getValue(0, 0);
        Thread search = new Thread(() -> {
            try {
                connection.indexOf(2);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        });
        // While this thread holds the table monitor, the read below must complete even though the
        // search thread is running; the test timeout turns a hang into a failure.
        synchronized (table) {
            search.start();
            // Spins until the search thread is blocked on a monitor, so the read happens while the
            // search is stuck partway through.
            while (search.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            assertEquals(2, connection.getValue(1, 0));
        }
        // Waits for the search to finish once the table monitor is released.
        search.join();
    }

    @Test
    public void commitReachesTheCacheAndRollbackDoesNot() {
        HTTableAdapter adapter = TestTables.adapter(false, 1, new Object[]{1, "a"}, new Object[]{2, "b"});
        ArefObject view = MemFacade.getHTInstance().getArefObject(adapter, 0);
        List<String> events = new ArrayList<>();
        view.addPropertyChangeListener(evt -> events.add(evt.getPropertyName()));
        assertEquals("a", view.getValueAt(0, 1));

        adapter.startTransaction();
        adapter.updateRow(new TableRow(adapter.getTableDef(), 1, "A"), 0);
        adapter.insertRow(new TableRow(adapter.getTableDef(), 0, "z"));
        adapter.rollbackTransaction();
        adapter.rollbacked();
        // A rollback followed by the rollbacked notification leaves the view unchanged and fires
        // no event.
        assertEquals(List.of(), events);

        adapter.startTransaction();
        adapter.updateRow(new TableRow(adapter.getTableDef(), 1, "A"), 0);
        adapter.insertRow(new TableRow(adapter.getTableDef(), 0, "z"));
        adapter.commitTransaction();
        // A commit alone does not change the view; only the commited notification brings in the
        // new rows and fires a single refresh event.
        assertEquals("a", view.getValueAt(0, 1));
        adapter.commited();
        assertEquals(List.of("refresh"), events);
        assertEquals(3, view.getRowCount());
        // The inserted key 0 sorts before keys 1 and 2, so "z" lands at position 0 and the updated
        // key-1 row at position 1.
        assertEquals("z", view.getValueAt(0, 1));
        assertEquals("A", view.getValueAt(1, 1));
    }

    @Test
    public void findsRowByOneOrTwoKeyColumns() {
        Object[][] rows = {{1, "b", "x"}, {1, "a", "y"}, {2, "a", "z"}};
        HTTableAdapter oneKey = TestTables.adapter(false, 1, rows);
        // With one key column only column 0 is compared, so "?" and null are ignored; key 1
        // matches rows 0 and 1, and the answer is 0.
        assertEquals(2, oneKey.getRow(new TableRow(oneKey.getTableDef(), 2, "?", null)));
        assertEquals(0, oneKey.getRow(new TableRow(oneKey.getTableDef(), 1, "?", null)));
        assertNull(oneKey.getRow(new TableRow(oneKey.getTableDef(), 3, "a", null)));
        assertNull(oneKey.getRow(new TableRow(oneKey.getTableDef(), 0, "a", null)));

        HTTableAdapter twoKeys = TestTables.adapter(true, 2, rows);
        // With two key columns both must match: (1,"a") is row 1, not its rank in key order, and
        // (2,"b") matches nothing even though key 2 exists.
        assertEquals(1, twoKeys.getRow(new TableRow(twoKeys.getTableDef(), 1, "a", null)));
        assertEquals(0, twoKeys.getRow(new TableRow(twoKeys.getTableDef(), 1, "b", null)));
        assertNull(twoKeys.getRow(new TableRow(twoKeys.getTableDef(), 2, "b", null)));
    }
}

/*
 * Checks SortArefObject over the cache view: ordering with nulls first or last, searches by the
 * sorted column and by another column, and that a committed insert and a data event reach its
 * listeners.
 */
package so.aref;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import so.aref.db.HTTableAdapter;
import so.aref.mem.MemFacade;

public class SortArefObjectTest {

    private static String column(ArefObject view, int column) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < view.getRowCount(); row++) {
            sb.append(row == 0 ? "" : " ").append(view.getValueAt(row, column));
        }
        return sb.toString();
    }

    @Test
    public void sortsTheCacheViewAndFollowsItsEvents() {
        HTTableAdapter adapter = TestTables.adapter(false, 1,
                new Object[]{1, "c"}, new Object[]{2, null}, new Object[]{3, "a"}, new Object[]{4, "b"});
        ArefObject byId = MemFacade.getHTInstance().getArefObject(adapter, 0);
        SortArefObject nullsLast = new SortArefObject(byId, 1, false);
        SortArefObject nullsFirst = new SortArefObject(byId, 1, true);
        // Names by id are c, null, a, b, so name order is ids 3, 4, 1, with the null row 2 last or
        // first.
        assertEquals("3 4 1 2", column(nullsLast, 0));
        assertEquals("2 3 4 1", column(nullsFirst, 0));
        assertEquals(1, nullsLast.getSortedColumn());
        assertEquals("c1", nullsLast.getColumnName(1));
        assertEquals(2, nullsFirst.indexOf("b", 1));
        assertEquals(-1, nullsFirst.indexOf("bb", 1));
        // whereInsert lands after the equal row: null, a, b give position 3.
        assertEquals(3, nullsFirst.whereInsert("b", 1));
        assertEquals(4, nullsLast.whereInsert(null, 1));
        // Value 1 is searched in column 0; id 1, whose name is c, is last of the four.
        assertEquals(3, nullsFirst.firstIndexOf(1, 0));

        List<String> events = new ArrayList<>();
        nullsFirst.addPropertyChangeListener(evt -> events.add(evt.getPropertyName() + " " + evt.getOldValue() + " " + evt.getNewValue()));
        adapter.startTransaction();
        adapter.insertRow(new TableRow(adapter.getTableDef(), 5, "aa"));
        adapter.commitTransaction();
        adapter.commited();
        assertEquals("2 3 5 4 1", column(nullsFirst, 0));
        ((AbstractArefObject) byId).fireDataChanged(1, 1);
        // The commit is expected to arrive as a refresh, and the data event fired on byId reaches
        // this wrapper's listener unchanged.
        assertEquals(List.of("refresh null null", "data 1 1"), events);
    }
}

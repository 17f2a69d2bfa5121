/*
 * Presents a delegate ArefObject through a LookupSorter so that values and lookups follow the
 * sorter's order on a chosen column, with nil values placed at the start or the end as the
 * constructor flag says. Structure queries such as column names, column count, row count and sort
 * support go straight to the delegate. getValueAt and the three search methods go through the
 * sorter. A listener on the delegate keeps the two in step: on a "data" or "refresh" change the
 * sorter's init() runs first, and only then is the change passed on from this object.
 */
package so.aref;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import so.util.lookup.LookupSorter;

/**
 * Обертка для sorter'а.
 */
public class SortArefObject extends AbstractArefObject {

    private final LookupSorter<ArefObject> sorter;

    public SortArefObject(ArefObject delegate, int scolumn, boolean nilAtBeginning) {
        // The anonymous subclass replaces initListeners so that the delegate's change events also
        // reach this wrapper, not only the sorter.
        sorter = new LookupSorter<ArefObject>(delegate, scolumn, nilAtBeginning) {

            @Override
            protected void initListeners() {
                getDelegate().addPropertyChangeListener(new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("data".equals(evt.getPropertyName())) {
                            // The old and new values of a "data" event are cast to Integer row
                            // numbers, so any other value type would throw ClassCastException
                            // here.
                            Integer oldRow = (Integer) evt.getOldValue();
                            Integer newRow = (Integer) evt.getNewValue();
                            init();
                            SortArefObject.this.fireDataChanged(oldRow, newRow);
                        } else if ("refresh".equals(evt.getPropertyName())) {
                            init();
                            SortArefObject.this.refresh();
                        }
                    }
                });
            }
        };
    }

    @Override
    protected int indexOfImpl(Object value, int column) {
        return sorter.indexOf(value, column);
    }

    @Override
    protected int firstIndexOfImpl(Object value, int column, int from) {
        return sorter.firstIndexOf(value, column, from);
    }

    @Override
    protected int whereInsertImpl(Object value, int column) {
        return sorter.whereInsert(value, column);
    }

    @Override
    protected boolean isReady() {
        return sorter.isReady();
    }

    /**
     * Tasks run at once on the calling thread and nothing is queued.
     */
    @Override
    protected void addTask(Runnable task) {
        task.run();
    }

    @Override
    public boolean supportSort(int column) {
        return sorter.getDelegate().supportSort(column);
    }

    @Override
    public int getSortedColumn() {
        return sorter.getSortedColumn();
    }

    @Override
    public int getColumnCount() {
        return sorter.getDelegate().getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return sorter.getDelegate().getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        return sorter.getDelegate().getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return sorter.getValueAt(rowIndex, columnIndex);
    }
}

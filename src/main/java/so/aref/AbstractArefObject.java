/*
 * Base for table views that keeps the property-change listeners and turns data changes and
 * refreshes into events delivered to each of them. The public search methods hand straight through
 * to protected *Impl hooks that subclasses implement. COMP is the shared value ordering that the
 * index and sorter classes use both for sorting and for binary search.
 */
package so.aref;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Базовый ArefObject: слушатели, события и поиск через *Impl.
 */
public abstract class AbstractArefObject implements ArefObject {

    /**
     * null после любого значения; byte[] побайтно со знаком, короткий префикс раньше; прочие
     * не-Comparable значения меньше.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Comparator<Object> COMP = (value, target) -> value == null ? (target == null ? 0 : 1)
            : target == null ? -1
            : value instanceof Comparable ? ((Comparable) value).compareTo(target)
            : value instanceof byte[] && target instanceof byte[] ? Arrays.compare((byte[]) value, (byte[]) target)
            : -1;

    /**
     * Copy-on-write, so fire iterates a snapshot: a listener added during delivery misses the
     * current event, and no ConcurrentModificationException arises.
     */
    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Доставляется каждому слушателю, даже если oldRow равна newRow.
     */
    private void fire(String name, Object oldValue, Object newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    public void fireDataChanged(Integer oldRow, Integer newRow) {
        fire("data", oldRow, newRow);
    }

    /**
     * A refresh event carries null as both its old and new value.
     */
    public void refresh() {
        fire("refresh", null, null);
    }

    @Override
    public int indexOf(Object value, int column) {
        return indexOfImpl(value, column);
    }

    @Override
    public int firstIndexOf(Object value, int column) {
        // The search always starts at position 0; the hook's from argument lets subclasses search
        // from later positions.
        return firstIndexOfImpl(value, column, 0);
    }

    @Override
    public int whereInsert(Object value, int column) {
        return whereInsertImpl(value, column);
    }

    protected abstract int indexOfImpl(Object value, int column);

    protected abstract int firstIndexOfImpl(Object value, int column, int from);

    protected abstract int whereInsertImpl(Object value, int column);

    protected abstract boolean isReady();

    protected abstract void addTask(Runnable task);
}

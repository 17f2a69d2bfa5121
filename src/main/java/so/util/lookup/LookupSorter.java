package so.util.lookup;

import java.util.Arrays;

import so.aref.AbstractArefObject;
import so.aref.ArefObject;

/**
 * Держит строки delegate, отсортированные по колонке scolumn; null-значения в начале или в конце.
 */
public class LookupSorter<T extends ArefObject> {

    private final T delegate;
    private final int scolumn;
    private final boolean nilAtBeginning;
    /**
     * Номера строк delegate в отсортированном порядке.
     */
    private volatile int[] order;

    public LookupSorter(T delegate, int scolumn, boolean nilAtBeginning) {
        this.delegate = delegate;
        this.scolumn = scolumn;
        this.nilAtBeginning = nilAtBeginning;
        initListeners();
        init();
    }

    /**
     * Вызывается один раз из конструктора.
     */
    protected void initListeners() {
    }

    public T getDelegate() {
        return delegate;
    }

    public int getSortedColumn() {
        return scolumn;
    }

    public boolean isReady() {
        return order != null;
    }

    /**
     * Перечитывает строки delegate и строит порядок заново; равные значения сохраняют порядок delegate.
     */
    public synchronized void init() {
        int rows = delegate.getRowCount();
        Object[] values = new Object[rows];
        Integer[] sorted = new Integer[rows];
        for (int i = 0; i < rows; i++) {
            values[i] = delegate.getValueAt(i, scolumn);
            sorted[i] = i;
        }
        Arrays.sort(sorted, (a, b) -> compare(values[a], values[b]));
        order = Arrays.stream(sorted).mapToInt(Integer::intValue).toArray();
    }

    private int compare(Object value, Object target) {
        if (value == null || target == null) {
            return value == target ? 0 : (value == null) == nilAtBeginning ? -1 : 1;
        }
        return AbstractArefObject.COMP.compare(value, target);
    }

    public Object getValueAt(int row, int column) {
        return delegate.getValueAt(order[row], column);
    }

    /**
     * Первая позиция в порядке сортировки, значение на которой больше value (upper) или не меньше value.
     */
    private int bound(int[] order, Object value, boolean upper) {
        int s = 0;
        int e = order.length;
        while (s < e) {
            int m = (s + e) >>> 1;
            int cmp = compare(delegate.getValueAt(order[m], scolumn), value);
            if (cmp < 0 || upper && cmp == 0) {
                s = m + 1;
            } else {
                e = m;
            }
        }
        return s;
    }

    public int indexOf(Object value, int column) {
        return firstIndexOf(value, column, 0);
    }

    /**
     * Первая позиция не раньше from, где в колонке column стоит value, или -1. По колонке сортировки
     * ищет двоичным поиском, по другой колонке просматривает строки по порядку.
     */
    public int firstIndexOf(Object value, int column, int from) {
        int[] order = this.order;
        if (column == scolumn) {
            int pos = Math.max(bound(order, value, false), from);
            return pos < order.length && compare(delegate.getValueAt(order[pos], column), value) == 0 ? pos : -1;
        }
        for (int pos = Math.max(from, 0); pos < order.length; pos++) {
            if (compare(delegate.getValueAt(order[pos], column), value) == 0) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Позиция, на которой встала бы строка со значением value: после равных ей. По другой колонке -
     * как indexOf.
     */
    public int whereInsert(Object value, int column) {
        if (column == scolumn) {
            return bound(order, value, true);
        }
        return indexOf(value, column);
    }
}

package so.aref.db;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import so.aref.AbstractArefObject;
import so.aref.Row;

/**
 * Сортированный индекс одной колонки HTFSTableView и загрузчик строк в его порядке: снимок строк
 * по порядку AbstractArefObject.COMP (null в конце), равные - по идентификатору строки.
 */
public class HTFSIndex implements FSIndex {

    private final int column;
    private final int[] ids;
    private final Object[][] rows;

    HTFSIndex(List<Object[]> stored, int column) {
        this.column = column;
        ids = IntStream.range(0, stored.size()).boxed()
                .sorted(Comparator.comparing(id -> stored.get(id)[column], AbstractArefObject.COMP))
                .mapToInt(Integer::intValue).toArray();
        rows = Arrays.stream(ids).mapToObj(stored::get).toArray(Object[][]::new);
    }

    @Override
    public int getSortedColumn() {
        return column;
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public int getRowId(int pos) {
        return ids[pos];
    }

    /**
     * Первая позиция, значение на которой больше value (upper) или не меньше value.
     */
    private int bound(Object value, boolean upper) {
        int s = 0;
        int e = rows.length;
        while (s < e) {
            int m = (s + e) >>> 1;
            int cmp = AbstractArefObject.COMP.compare(rows[m][column], value);
            if (cmp < 0 || upper && cmp == 0) {
                s = m + 1;
            } else {
                e = m;
            }
        }
        return s;
    }

    @Override
    public int indexOf(Object value) {
        return firstIndexOf(value, 0);
    }

    @Override
    public int firstIndexOf(Object value, int from) {
        int pos = Math.max(bound(value, false), from);
        return pos < bound(value, true) ? pos : -1;
    }

    /**
     * Последняя равная строка, иначе первая строка больше value.
     */
    @Override
    public int findGE(Object value) {
        int first = bound(value, false);
        int after = bound(value, true);
        return first < after ? after - 1 : first;
    }

    /**
     * Первая равная строка, иначе последняя строка меньше value (-1, если такой нет).
     */
    @Override
    public int findLE(Object value) {
        int first = bound(value, false);
        return first < bound(value, true) ? first : first - 1;
    }

    public boolean loadRow(int pos, Row row) {
        if (pos < 0 || pos >= rows.length) {
            return false;
        }
        row.setValues(rows[pos].clone());
        return true;
    }
}

package so.aref;

/**
 * Строка таблицы; не загружена, пока ей не заданы значения.
 */
public class Row {

    private volatile Object[] values;

    public Object get(int column) {
        return values[column];
    }

    public boolean isLoaded() {
        return values != null;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }
}

package so.aref;

import java.beans.PropertyChangeListener;

/**
 * Табличное представление данных: значения, метаданные и поиск.
 */
public interface ArefObject {

    /**
     * Слушатель получает события "data" (старая и новая строка) и "refresh".
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public boolean supportSort(int column);

    public int getSortedColumn();

    public int getColumnCount();

    public String getColumnName(int columnIndex);

    public int getRowCount();

    public Object getValueAt(int rowIndex, int columnIndex);

    /**
     * Возвращает позицию строки, в колонке column которой стоит value, или -1.
     */
    public int indexOf(Object value, int column);

    /**
     * Возвращает первую позицию строки, в колонке column которой стоит value, или -1.
     */
    public int firstIndexOf(Object value, int column);

    /**
     * Возвращает позицию, на которую встала бы строка со значением value в колонке column.
     */
    public int whereInsert(Object value, int column);
}

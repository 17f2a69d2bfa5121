package so.aref.db;

/**
 * Интерфейс индекса таблицы.
 */
public interface FSIndex {

    /**
     * Возвращает номер колонки, которая является индексом.
     */
    public int getSortedColumn();

    /**
     * Возвращает количество строк в индексе.
     */
    public int getRowCount();

    /**
     * Возвращает идентификатор строки на позиции pos.
     *
     * @param pos позиция строки
     */
    public int getRowId(int pos);

    /**
     * Возвращает позицию значения в индексе с точным соответствием.
     *
     * @param value искомое значение
     * @return позиция строки
     */
    public int indexOf(Object value);

    /**
     * Возвращает первую встречу значения в индексе начиная с позиции from.
     *
     * @param value искомое значение
     * @param from позиция с которой начинают просматривать
     * @return позиция строки
     */
    public int firstIndexOf(Object value, int from);

    /**
     * Возвращает позицию для значения value при поиске "больше или равно".
     *
     * @param value искомое значение
     * @return позиция строки
     */
    public int findGE(Object value);

    /**
     * Возвращает позицию для значения value при поиске "меньше или равно".
     *
     * @param value искомое значение
     * @return позиция строки
     */
    public int findLE(Object value);
}

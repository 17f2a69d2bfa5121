package so.aref.db;

import java.util.Date;

import so.aref.Page;
import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.db.transaction.SupportTransactoin;

/**
 * Интерфейс к таблице, хранящейся в БД.
 */
public interface TableAdapter extends SupportTransactoin {

    /**
     * Возвращает имя таблицы.
     */
    public String getName();

    /**
     * Возвращает признак того, что поиск в таблице происходит на сервере в БД.
     */
    public boolean nativeSearch();

    /**
     * Возвращает первую встречу значения в колонке с точным соответствием.
     *
     * @param column колонка, по которой ищут значение
     * @param value искомое значение
     * @return позиция строки
     */
    public int indexOf(int column, Object value);

    /**
     * Возвращает первую встречу значения в колонке начиная с позиции from.
     *
     * @param column колонка, по которой ищут значение
     * @param value искомое значение
     * @param from смещение
     * @return позиция строки
     */
    public int firstIndexOf(int column, Object value, int from);

    /**
     * Находит позицию значения value в колонке при поиске "меньше или равно".
     *
     * @param column колонка, по которой ищем значение
     * @param value искомое значение
     * @return позиция, где стоит это значение.
     */
    public int findLE(int column, Object value);

    /**
     * Находит позицию значения value в колонке при поиске "больше или равно".
     *
     * @param column колонка, по которой ищем значение
     * @param value искомое значение
     * @return позиция, где стоит это значение.
     */
    public int findGE(int column, Object value);

    /**
     * Из памяти удаляется таблица.
     */
    public void remove();

    /**
     * Возвращает количество строк в таблице.
     */
    public int getRowsCount();

    /**
     * Загружает страницу для таблицы.
     * 
     * @param page страница
     * @param column колонка для сортировки
     */
    public void loadPage(Page page, int column);

    /**
     * Возвращает версию таблицы на данный момент.
     *
     * @return версия таблицы
     */
    public int getRevision();

    /**
     * Возвращает структуру таблицы.
     */
    public TableDef getTableDef();

    /**
     * Возвращает канал для связи с данными таблицы, отсортированными по заданной колонке.
     * 
     * @param sortedColumn колонка, по которой будет отсортировано отображение
     * @return открытое соединение
     */
    public FSSColumnTableView getConnection(int sortedColumn);

    /**
     * Возвращает количество колонок в таблице.
     */
    public int getColumnCount();

    /**
     * Возвращает наименование колонки с позицией column.
     */
    public String getColumnName(int column);

    /**
     * Возвращает тип колонки с позицией column.
     */
    public int getColumnType(int column);

    /**
     * Удаляются все строки, находящиеся в таблице.
     */
    public void reset();

    /**
     * Получение номера строки, ключевые колонки которой равны колонкам row.
     *
     * @param row строка
     * @return номер строки или null, если не найдена
     */
    public Object getRow(TableRow row);

    /**
     * Сохраняет в таблицу новую строку.
     *
     * @param row строка
     * @return true - если запись произошла
     */
    public boolean insertRow(TableRow row);

    /**
     * Обновляет запись.
     *
     * @param row обновляемая строка
     * @param index0 позиция строки в таблице
     * @return true - если запись обновлена
     */
    public boolean updateRow(TableRow row, int index0);

    /**
     * Удаляет строку.
     *
     * @param row строка
     * @param index0 позиция строки в таблице
     * @return true - если строка удалена
     */
    public boolean deleteRow(TableRow row, int index0);

    /**
     * Сбрасывается текущее соединение.
     */
    public void close();

    /**
     * Обновляет время изменения таблицы.
     * 
     * @param timestamp время изменения таблицы
     */
    public void updateTimestamp(Date timestamp);
}

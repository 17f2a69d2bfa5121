package so.aref.db;

import java.util.Date;

import so.aref.TableRow;

/**
 * Данные таблицы: строки, транзакции и загрузчики по колонкам.
 */
public interface FSDataTableView {

    public FSTable getFSTable();

    public String getName();

    public int getRowCount();

    /**
     * Загрузчик строк, отсортированных по колонке sortedColumn.
     */
    public FSLoaderWrapper getLoader(int sortedColumn);

    public boolean startTransaction();

    public boolean commitTransaction();

    public void rollbackTransaction();

    public void deleteAll();

    public boolean insertRow(TableRow row);

    /**
     * @param index0 позиция строки в порядке колонки 0
     */
    public boolean updateRow(TableRow row, int index0);

    /**
     * @param index0 позиция строки в порядке колонки 0
     */
    public boolean deleteRow(TableRow row, int index0);

    public void updateTimestamp(Date timestamp);
}

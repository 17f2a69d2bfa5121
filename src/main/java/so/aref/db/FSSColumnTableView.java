package so.aref.db;

import so.aref.Page;
import so.aref.Row;
import so.aref.TableDef;

/**
 * Вью таблицы, отсортированной по одной колонке; поиск - по индексу этой колонки.
 */
public interface FSSColumnTableView extends FSIndex {

    public TableDef getTableDef();

    public FSDataTableView getDataTableView();

    public FSTable getFSTable();

    public void loadPage(Page page);

    public FSIndex getIndex();

    /**
     * Заполняет row строкой с позиции pos; false, если такой позиции нет.
     */
    public boolean loadRow(int pos, Row row);
}

package so.aref;

/**
 * Структура таблицы: колонки с типами (java.sql.Types) и число ключевых колонок в начале.
 */
public class TableDef {

    private final String[] names;
    private final int[] types;
    private final int keysCount;

    public TableDef(String[] names, int[] types, int keysCount) {
        this.names = names;
        this.types = types;
        this.keysCount = keysCount;
    }

    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column];
    }

    public int getColumnType(int column) {
        return types[column];
    }

    /**
     * Для каждой колонки таблицы хранится свой сортированный индекс.
     */
    public boolean isSortable(int column) {
        return column >= 0 && column < names.length;
    }

    public int getKeysCount() {
        return keysCount;
    }
}

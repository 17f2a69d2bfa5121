package so.aref;

/**
 * Строка, которую вставляют, обновляют и удаляют в таблице.
 */
public class TableRow extends Row {

    private final TableDef tableDef;

    public TableRow(TableDef tableDef, Object... values) {
        this.tableDef = tableDef;
        setValues(values);
    }

    public TableDef getTableDef() {
        return tableDef;
    }
}

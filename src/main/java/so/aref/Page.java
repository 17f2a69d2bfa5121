package so.aref;

/**
 * Страница строк подряд идущих позиций, которую заполняет загрузчик.
 */
public interface Page {

    public int getStartRow();

    public int getRowCount();

    /**
     * Сообщает странице, что на позиции pos стоит хранимая строка rowId.
     */
    public void setRowId(int pos, int rowId);
}

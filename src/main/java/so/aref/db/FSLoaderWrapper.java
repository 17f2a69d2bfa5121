/*
 * Hands out a sorted index of one column for a HTFSTableView, rebuilding it only when the view's
 * modification counter has moved since the last build. It feeds pages the stored row ids in that
 * index's order.
 */
package so.aref.db;

import so.aref.Page;

/**
 * Загрузчик строк HTFSTableView в порядке одной колонки; индекс перестраивается после изменения строк.
 */
public class FSLoaderWrapper {

    private final HTFSTableView view;
    private final int column;
    private HTFSIndex index;
    /**
     * -1 never matches the view's counter, which starts at 0, so the first call always builds the
     * index.
     */
    private int modCount = -1;

    FSLoaderWrapper(HTFSTableView view, int column) {
        this.view = view;
        this.column = column;
    }

    public FSIndex getIndex() {
        return getLoader();
    }

    public HTFSIndex getLoader() {
        synchronized (view) {
            if (modCount != view.getModCount()) {
                index = new HTFSIndex(view.getRows(), column);
                modCount = view.getModCount();
            }
            return index;
        }
    }

    /**
     * Сообщает странице идентификаторы строк на ее позициях.
     */
    public void loadPage(Page page) {
        HTFSIndex index = getLoader();
        int end = Math.min(page.getStartRow() + page.getRowCount(), index.getRowCount());
        for (int pos = page.getStartRow(); pos < end; pos++) {
            page.setRowId(pos, index.getRowId(pos));
        }
    }
}

/*
 * Gives row access and value searches over one table sorted by column scolumn, through a cache of
 * fixed-size pages. A row index maps to a page id. The page is looked up in a weak-reference map
 * or created by the table's factory, and it is kept reachable in a small array of recently added
 * pages. When the row isn't loaded yet, the page is filled by the table adapter. Searches use the
 * adapter's native search where it offers one; otherwise they binary-search held pages first, then
 * pages across the table, sharing a two-element border window [low, high) that each step narrows.
 * reset drops every page and records the table's revision.
 */
package so.aref.mem;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.aref.ArefObject;
import so.aref.Row;
import so.aref.db.TableAdapter;

public class MemTableConnection {

    /**
     * Rows per page; row 250 falls in page 2, which covers rows 200 to 299.
     */
    private   static final int MAX_PAGE_SIZE         = 100;
    /**
     * Capacity of pages, the array that holds pages strongly so the weak map below does not lose
     * them while they are in use.
     */
    private   static final int MAX_PAGES             = 5;
    private final MemPage[]       pages              = new MemPage[MAX_PAGES];
    /**
     * Receives Entry references whose page was collected; expungeStalepages drains it.
     */
    private final ReferenceQueue<Object> rQueue      = new ReferenceQueue<>();
    /**
     * Page id to weak reference; an entry keeps its page only while something else, such as pages,
     * still reaches it.
     */
    private final Map<Integer, Entry>    cachedPages = new HashMap<>();

    private final MemTable    table;
    private final int           scolumn;
    /**
     * Copied from the table by reset and read under the connection lock.
     */
    private       int         revision;
    private final MemArefObject arefObject;

    MemTableConnection(MemTable table, int scolumn) {
        this.table  = table;
        this.scolumn = scolumn;
        arefObject = new MemArefObject(this);
    }

    public int getRevision() {
        synchronized (this){
            return revision;
        }
    }

    ArefObject getArefObject() {
        return arefObject;
    }

    void refresh() {
        arefObject.refresh();
    }

    /**
     * Removes map keys for pages the collector has queued, using the pid each Entry carries.
     */
    private void expungeStalepages(){
        for (Object r = rQueue.poll(); r != null; r = rQueue.poll()) {
            Entry e = (Entry)r;
            cachedPages.remove(e.getPageId());
        }
    }

    /**
     * Integer division, so rows 0 to 99 map to page 0.
     */
    private int belongsToPageId(int rIndex) {
        return rIndex/MAX_PAGE_SIZE;
    }

    /**
     * A page already present keeps its slot. A new page goes into the first empty slot; when all
     * slots are full, every page shifts left, dropping pages[0], and the new page takes the last
     * slot, so the order is by first addition.
     */
    private void addToPages(MemPage page) {
        int index;
        for(index = 0; index < MAX_PAGES && pages[index] != null; index++){
            if (pages[index] == page) {
                return;
            }
        }
        if (index == MAX_PAGES) {
            for (int i = 1; i < MAX_PAGES; i++) {
                pages[i-1] = pages[i];
            }
            --index;
        }
        pages[index] = page;
    }

    /**
     * Called only from getMemPage, under the connection lock.
     */
    private MemPage findPage(int pid) {
        expungeStalepages();
        Entry e = cachedPages.get(pid);
        if (e == null) {
            return null;
        }
        MemPage page = e.get();
        addToPages(page);
        return page;
    }

    private MemPage createPage(int pid) {
        int start = pid * MAX_PAGE_SIZE;
        // The last page may be short: with 250 rows, page 1 gets 100 rows since 200 < 250, and
        // page 2 starts at 200 with 250 - 200 = 50 rows.
        int len = start + MAX_PAGE_SIZE < getSize() ? MAX_PAGE_SIZE : getSize() - start;
        MemPage page = table.getFactory().createMemPage(this);
        page.setPageInfo(getIndexField(), start, len);
        // Registering with rQueue lets expungeStalepages drop this key once the page is collected.
        cachedPages.put(pid, new Entry(pid, page, rQueue));
        addToPages(page);
        return page;
    }

    /**
     * Reads the sort-column value through getValue, which may load a page.
     */
    private int comp(int row, Object target) throws IOException {
        return comp(getValue(row, scolumn), target);
    }

    /**
     * Nulls sort after every non-null value. Comparable values use compareTo. Byte arrays compare
     * as signed bytes, then shorter first, so {1,2} against {1,2,3} gives -1. Any other pair gives
     * -1.
     */
    private int comp(Object value, Object target) {
        if (value == null && target == null) {
            return 0;
        }
        if (value == null) {
            return 1;
        }
        if (target == null) {
            return -1;
        }
        if (value instanceof Comparable) {
            return ((Comparable)value).compareTo(target);
        }
        if (value instanceof byte[] && target instanceof byte[]) {
            byte[] a = (byte[])value;
            byte[] b = (byte[])target;
            int max = Math.min(a.length, b.length);
            for (int i = 0; i < max; i++) {
                if (a[i] < b[i]){
                    return -1;
                }
                if (a[i] > b[i]) {
                    return 1;
                }
            }
            return a.length < b.length ? -1 : a.length == b.length ? 0 : 1;
        }
        return -1;
    }

    /**
     * Returns a matching row or -1, and narrows border to the part of the window still worth
     * searching. If the page's first row already sorts above value, border[1] moves to the page
     * start; if its last row sorts below, border[0] moves past the page end. Example: page rows
     * 100..199, border {0,1000}, value above row 199 gives border {200,1000} and -1. With equal
     * false, a window closed on a page edge returns that edge row.
     */
    private int findInPage(MemPage page, Object value, int[] border, boolean equal) throws IOException{
        int start = page.getStartRow();
        int end   = start + page.getRowCount();
        if (border[1] <= start || border[0] >= end) {
            return -1;
        }
        if (border[0] <= start) {
            int cmp = comp(start, value);
            if (cmp > 0) {
                border[1] = start;
                return equal || border[0] != border[1] ? -1 : border[0];
            } else if (cmp == 0) {
                return start;
            }
            border[0] = start + 1;
        }
        if (end <= border[1]) {
            int cmp = comp(end - 1, value);
            if (cmp < 0) {
                border[0] = end;
                return equal || border[0] != border[1] ? -1 : border[0];
            } else if (cmp == 0) {
                return end - 1;
            }
            border[1] = end - 1;
        }
        // These are inclusive row bounds: the window clipped to this page.
        int s = Math.max(border[0], start);
        int e = Math.min(border[1], end) - 1;
        while (s <= e) {
            int m = (s + e) / 2;
            int cmp = comp(m, value);
            if( cmp == 0 ){
                return m;
            } else  if( cmp < 0 ){
                s = m + 1;
            } else {
                e = m - 1;
            }
        }
        // After a miss, s is the first row compared above value and e the last below; with equal
        // false, e is returned.
        border[0] = s;
        border[1] = e;
        return equal ? -1 : e;
    }

    /**
     * Tries only pages already held. Each miss narrows border, so the disk search that follows
     * starts from a smaller window. The table is locked before the connection, as getValue does.
     */
    private int  findInMem(Object value, int[] border, boolean equal) throws IOException {
        synchronized(getTable()){
        synchronized(this){
        int rval = -1;
        // Stops at the first hit or the first empty slot, since slots fill from index 0.
        for(int i = 0; rval == -1 && i < pages.length && pages[i] != null; i++){
            rval = findInPage(pages[i], value, border, equal);
        }
        return rval;
        }
        }
    }

    /**
     * Takes the middle row of the window, gets or loads its page, and lets findInPage search that
     * page and shrink border, then repeats on what remains. Example: window 0..1000 picks row 499,
     * so page 4 (rows 400..499) is searched.
     */
    private int binarySearch(Object value, int[] border, boolean equal) throws IOException {
        int s = border[0];
        int e = border[1] - 1;
        while (s <= e) {
            int m = (s + e) / 2;
            MemPage page = getMemPage(m);
            int rval = findInPage(page, value, border, equal);
            if (rval != -1) {
                return rval;
            }
            s = border[0];
            e = border[1] - 1;
        }
        return equal ? -1 : e;
    }

    /**
     * Lookup and creation share the connection lock, so two threads cannot create the same page id
     * twice.
     */
    private MemPage getMemPage(int rIndex) {
        synchronized(this) {
            int  pid  = belongsToPageId(rIndex);
            MemPage page = findPage(pid);
            if (page == null) {
                page = createPage(pid);
            }
            return page;
        }
    }

    MemRow getGlobalRow(int pos){
        return getTable().getGlobalRow(pos);
    }

    /**
     * Whether the row needs loading is checked under the page's lock, but loading happens outside
     * it. loadPage fills the page for the sort column, and forseLoading follows for this row. If a
     * row object existed but wasn't loaded, that same object is returned.
     */
    protected Row getRow(int rIndex) throws IOException {
        MemPage page   = getMemPage(rIndex);
        boolean toLoad = false;
        Row row;
        synchronized (page) {
            row = page.getRow(rIndex);
            if (row == null || !row.isLoaded()) {
                toLoad = true;
            }
        }
        if (toLoad) {
            getTable().getDBTable().loadPage(page, scolumn);
            page.forseLoading(rIndex);
            if (row == null) {
                row = page.getRow(rIndex);
            }
        }
        return row;
    }

    public MemTable getTable() {
        return table;
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public int getIndexField() {
        return scolumn;
    }

    /**
     * Read from the adapter on every call, so bounds and page lengths follow its current row
     * count.
     */
    public int getSize() {
        return getTable().getDBTable().getRowsCount();
    }

    /**
     * Locks the table, then the connection inside getMemPage, the same order findInMem uses.
     */
    public Object getValue(int row, int column) throws IOException {
        synchronized (getTable()) {
            return getRow(row).get(column);
        }
    }

    public int indexOf(Object target) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.indexOf(scolumn, target);
        }
        return indexOf(target, 0, getSize());
    }

    /**
     * A toIndex of -1 means the end of the table. The range is half-open and may return any
     * matching row, not necessarily the first.
     */
    public int indexOf(Object target, int fromIndex, int toIndex) throws IOException {
        if (toIndex == -1) {
            toIndex = getSize();
        }
        if (fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize()) {
            throw new IOException("Out of bounds");
        }
        if (fromIndex == toIndex) {
            return -1;
        }
        // Held pages are tried first; a miss leaves border already narrowed for the searches
        // below.
        int[] border = new int[]{fromIndex, toIndex};
        int rval = findInMem(target, border, true);
        if (rval == -1) {
            TableAdapter tableAdapter = table.getDBTable();
            if (tableAdapter.nativeSearch()) {
                rval = tableAdapter.indexOf(scolumn, target);
                // A native hit inside the window is returned as is. A hit before it shrinks the
                // window to its first row, and a hit after it to its last row, so binarySearch
                // checks only that row.
                if (rval != -1) {
                    if (rval < border[0]) {
                        border[1] = border[0] + 1;
                        rval = binarySearch(target, border, true);
                    } else if (rval >= border[1]) {
                        border[0] = border[1] - 1;
                        rval = binarySearch(target, border, true);
                    }
                }
            } else {
                rval = binarySearch(target, border, true);
            }
        }
        return rval;
    }

    private int firstIndexOfImpl(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            // The row from findLE counts only if its value compares equal to value; otherwise -1.
            int rval = tableAdapter.findLE(scolumn, value);
            if (rval != -1 && comp(rval, value) != 0) {
                rval = -1;
            }
            return rval;
        }
        return firstIndexOfImpl(value, 0, getSize());
    }

    /**
     * For another column, the search runs in that column's connection, and the hit's sort-column
     * value is taken. Then the run of rows here with that sort value is scanned for one whose
     * column value equals value. The scan stops at the first row sorting above the run.
     */
    public int firstIndexOf(Object value, int column, int from) throws IOException{
        if( column == scolumn ){
            return firstIndexOf(value, from);
        }
        MemTableConnection connection= getTable().getConnection(column);
        int index = connection.firstIndexOf(value, from);
        if (index == -1) {
            return index;
        }
        Object sortValue = connection.getValue(index, scolumn);
        int i = firstIndexOfImpl(sortValue, from, getSize());
        if (i == -1) {
            return i;
        }
        for (; i < getSize(); i++){
            int cmp = comp(i, sortValue);
            if (cmp > 0) {
                break;
            } else if (cmp == 0){
                if (comp(getValue(i, column), value) == 0){
                    return i;
                }
            }
        }
        return -1;
    }

    public int firstIndexOf(Object target, int from) throws IOException{
        TableAdapter tableAdapter = table.getDBTable();
        if(tableAdapter.nativeSearch()) {
            return tableAdapter.firstIndexOf(scolumn, target, from);
        }
        return firstIndexOfImpl(target, from, getSize());
    }

    /**
     * Finds any match, then walks back while rows still equal value and stay at or above
     * fromIndex. Example: rows 5..8 hold value and indexOf returns 7, so it steps to 6 and 5,
     * stops at 4, and returns 5.
     */
    private int firstIndexOfImpl(Object value, int fromIndex, int toIndex) throws IOException{
        if (toIndex == -1) {
            toIndex = getSize();
        }
        if (fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize()) {
            throw new IOException("Out of bounds");
        }
        int index = indexOf(value, fromIndex, toIndex);
        if( index != -1 ) {
            int nindex = index;
            index = -1;
            while (nindex >= fromIndex && comp(nindex, value) == 0) {
                index = nindex;
                --nindex;
            }
        }
        return index;
    }

    public int lastIndexOf(Object value) throws IOException{
        TableAdapter tableAdapter = table.getDBTable();
        if(tableAdapter.nativeSearch()) {
            // The findGE row counts only if it compares equal to value.
            int rval = tableAdapter.findGE(scolumn, value);
            if (rval != -1 && comp(rval, value) != 0) {
                rval = -1;
            }
            return rval;
        }
        return lastIndexOf(value, 0, getSize());
    }

    /**
     * Like firstIndexOfImpl, but walks forward while rows equal value and stay below toIndex.
     */
    public int lastIndexOf(Object value, int fromIndex, int toIndex) throws IOException{
        if (toIndex == -1) {
            toIndex = getSize();
        }
        if( fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize() ){
            throw new IOException("Out of bounds");
        }
        int index = indexOf(value, fromIndex, toIndex);
        if( index != -1 ) {
            int nindex = index;
            index = -1;
            while(nindex < toIndex && comp(nindex, value) == 0) {
                index = nindex;
                ++nindex;
            }
        }
        return index;
    }

    /**
     * Same cross-column scan as firstIndexOf(value, column, from), over the whole table.
     */
    public int indexOf(Object value, int column) throws IOException{
        if( column == scolumn ){
            return indexOf(value);
        }
        MemTableConnection connection= getTable().getConnection(column);
        int index = connection.indexOf(value);
        if (index == -1) {
            return index;
        }
        Object sortValue = connection.getValue(index, scolumn);
        int i = firstIndexOfImpl(sortValue);
        if (i == -1) {
            return i;
        }
        for (; i < getSize(); i++) {
            int cmp = comp(i, sortValue);
            if (cmp > 0) {
                break;
            } else if (cmp == 0){
                if (comp(getValue(i, column), value) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int smaller(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.findLE(scolumn, value);
        } else {
            int size = getSize();
            int[] border = new int[]{0, size};
            int rval = findInMem(value, border, false);
            if (rval == -1) {
                rval = binarySearch(value, border, false);
            }
            // Steps back over earlier rows that sort at or above value, so a hit lands on the
            // first row of its run.
            if( rval != -1 && rval < size ){  // -- turn back
                int nindex = rval - 1;
                while(nindex >= 0 && comp(nindex, value) >= 0) {
                    rval = nindex;
                    --nindex;
                }
            }
            return rval;
        }
    }

    public int bigger(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.findGE(scolumn, value);
        }
        int size = getSize();
        int[] border = new int[]{0, size};
        int rval = findInMem(value, border, false);
        if (rval == -1) {
            rval = binarySearch(value, border, false);
        }
        // A row sorting below value moves forward one. Then rows sorting at or below value are
        // skipped, ending on the last of an equal run. Example: rows [1,3,3,5] with value 3 end at
        // index 2.
        if (rval != -1 && rval < size) {
            if( comp(rval, value) < 0){
                ++rval;
            }
            int nindex = rval+1;
            while (nindex < size && comp(nindex, value) <= 0) {
                rval = nindex;
                ++nindex;
            }
        }
        return rval;
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    public void close() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Always true, so addTask runs a task at once on the caller's thread.
     */
    public boolean isReady() {
        return true;
    }

    public void addTask(Runnable task) {
        if( task == null ){
            return;
        }
        if (isReady()) {
            task.run();
        }
    }

    /**
     * Clears each cached page still reachable and each held page, then empties both structures, so
     * the next access recreates pages from the adapter.
     */
    void reset() {
        synchronized(this){
            revision = table.getRevision();
            Iterator<Entry> it=cachedPages.values().iterator();
            while(it.hasNext()) {
                MemPage page=it.next().get();
                if (null != page) {
                    page.clear();
                }
            }
            cachedPages.clear();

            for(int i = 0; i < pages.length; i++) {
                if( pages[i] != null ) {
                    pages[i].clear();
                    pages[i] = null;
                }
            }

        }
    }

    /**
     * Keeps the page id so that, once the page is collected, the queued reference still names its
     * map key. Equality and hash use pid only.
     */
    private static class Entry extends WeakReference<MemPage> {

        private final int pid;

        Entry(int pid, MemPage page, ReferenceQueue<? super MemPage> rQueue){
            super(page, rQueue);
            this.pid = pid;
        }

        int getPageId() {
            return pid;
        }

        public int hashCode() {
            return pid;
        }

        public boolean equals(Object obj){
            if(obj instanceof Entry){
                Entry other = (Entry)obj;
                return pid == other.pid;
            }
            return false;
        }
    }

}

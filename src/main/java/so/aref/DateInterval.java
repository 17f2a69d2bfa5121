/*
 * Pairs a start and an end date in final fields; HTFSTableView widens a table's range by replacing
 * the whole instance.
 */
package so.aref;

import java.util.Date;

/**
 * Промежуток времени от start до end включительно.
 */
public class DateInterval {

    private final Date start;
    private final Date end;

    public DateInterval(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}

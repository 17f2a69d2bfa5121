package so.aref.mem;

import so.aref.Row;

/**
 * Строка кэша; ее держат страницы всех колонок сортировки, загружается один раз.
 */
public class MemRow extends Row {
}

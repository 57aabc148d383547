/*
 * Holds one row read by TableContext.queryRows: its id plus string and long column values, keyed
 * by column name.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.HashMap;

public class QueryRow {
    final TableContext helper;

    public Long rowId;
    public HashMap stringValues;
    public HashMap longValues;

    public QueryRow(TableContext root) {
        this.helper = root;
        this.rowId = 0L;
        this.stringValues = new HashMap();
        this.longValues = new HashMap();
    }
}

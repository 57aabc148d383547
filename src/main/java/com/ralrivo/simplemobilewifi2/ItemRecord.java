/*
 * A mutable record of item fields with non-null defaults, bound at construction to its
 * VisitedsTable; it has no behavior of its own.
 */
package com.ralrivo.simplemobilewifi2;

public class ItemRecord {
    final VisitedsTable owner;

    public Long recordId = 0L;
    public Long parentId = 0L;
    public String name = "";
    public String code = "";
    public String note = "";
    public String type = "";
    public String url = "";
    public String label = "";
    public Long count = 0L;

    public ItemRecord(VisitedsTable visitedStore) {
        this.owner = visitedStore;
    }
}

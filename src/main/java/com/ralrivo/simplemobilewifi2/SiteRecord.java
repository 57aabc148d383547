/*
 * A mutable site record with non-null defaults, bound at construction to its VisitedsTable; it has
 * no behavior of its own.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class SiteRecord {
    final VisitedsTable owner;

    public Long recordId = 0L;
    public String title = "";
    public String description = "";
    public String address = "";
    public String city = "";
    public String region = "";
    public Double latitude = 0.0D;
    public Double longitude = 0.0D;
    public Long createdAt = 0L;
    public Long updatedAt = 0L;
    public Long dueAt = 0L;
    public Long closedAt = 0L;
    /**
     * A raw ArrayList created in the constructor, so a new record never has null photos; the code
     * does not fix its element type.
     */
    public ArrayList photos;

    public SiteRecord(VisitedsTable visitedStore) {
        this.owner = visitedStore;
        this.photos = new ArrayList();
    }
}

/*
 * A plain mutable record of issue data, bound to the VisitedsTable passed to its constructor.
 * Every field is public and starts with a non-null default: empty strings, zeros, false, and a
 * status of "Open". It has no behavior of its own, so callers read and write the fields directly.
 */
package com.ralrivo.simplemobilewifi2;

public class IssueRecord {
    /**
     * Set once in the constructor and never reassigned, so each record stays tied to the table it
     * was created for.
     */
    final VisitedsTable owner;

    public String name = "";
    public String title = "";
    public Long createdAt = 0L;
    public Long updatedAt = 0L;
    public Long dueAt = 0L;
    public Boolean flagged = false;
    public Double latitude = 0.0D;
    public Double longitude = 0.0D;
    public Long sizeBytes = 0L;
    public String category = "";
    public Integer priority = 0;
    public Integer severity = 0;
    /**
     * The only field with a non-empty default, so a new record reads as Open until a caller
     * changes it.
     */
    public String status = "Open";
    public Integer assigneeId = 0;
    public Integer reporterId = 0;
    public Integer retryCount = 0;
    public Integer reopenCount = 0;
    public Integer commentCount = 0;
    public String resolution = "";
    public Integer startHour = 0;
    public Integer endHour = 0;
    public Integer rating = 0;
    public Long startedAt = 0L;
    public Long closedAt = 0L;
    public String reference = "";
    public String contactEmail = "";
    public Integer attachmentCount = 0;
    public Integer watcherCount = 0;
    public String department = "";
    public String location = "";
    public Integer levelCode = 0;
    public String source = "";
    public Long lastSeenAt = 0L;
    public Float score = 0.0F;
    public String summary = "";
    public Long parentIssueId = 0L;
    public Float weight = 0.0F;
    public String tags = "";
    public Long expiresAt = 0L;
    public String notes = "";

    public IssueRecord(VisitedsTable visitedStore) {
        this.owner = visitedStore;
    }
}

/*
 * Holds one row of the diagnostics table as public fields, all starting at zero or empty, which
 * DiagnosticsTable fills in when it reads rows.
 */
package com.ralrivo.simplemobilewifi2;

public class DiagnosticEntry {
    final DiagnosticsTable store;
    
    public Long id;
    public Integer category;
    public String subject;
    public String message;
    public Long time;
    
    public DiagnosticEntry(DiagnosticsTable store) {
        this.store = store;
        
        this.id = 0L;
        this.category = 0;
        this.subject = "";
        this.message = "";
        this.time = 0L;
    }
}

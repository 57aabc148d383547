/*
 * Unchecked exception carrying a message and the HttpPostClient passed to it, so callers need not
 * declare it.
 */
package com.ralrivo.simplemobilewifi2;

/////////////////////////////////////////////////////////////////////////////////////////////
// Scan Exception
/////////////////////////////////////////////////////////////////////////////////////////////

public class ScanException extends RuntimeException  
{
    // owner
    final HttpPostClient owner;

    public ScanException(HttpPostClient parent, String message) { 
        super(message);  
        this.owner = parent;
    }
}

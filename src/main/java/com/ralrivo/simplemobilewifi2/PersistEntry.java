/*
 * Registry record holding one known key name and the store that registered it.
 */
package com.ralrivo.simplemobilewifi2;

public class PersistEntry {

    final PersistStore owner;
    String name;

    public PersistEntry(PersistStore store) {
        owner = store;
        name = "";
    }
}

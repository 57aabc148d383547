package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

// Data usage of one span (0 lifetime, 1 year, 2 month, 3 week, 4 day); state 0 is the current one
public class NetworkUsage {
    final NetworksTable owner;

    public Integer state = 0;
    public Integer span = 0;
    public Long time = 0L;
    public ArrayList bytes = new ArrayList();

    public NetworkUsage(NetworksTable table) {
        this.owner = table;
    }
}

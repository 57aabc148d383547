// Stand-in for Play Services' DataBufferRef (ProGuard name com.google.android.gms.b.b.j): reads the columns of
// one row of a DataHolder.
package com.google.android.gms.b.b;

public abstract class j {
    protected final d a;
    protected final int b;

    public j(d dataHolder, int dataPosition) {
        this.a = dataHolder;
        this.b = dataPosition;
    }

    // has column
    protected boolean a(String column) {
        return this.a.b[this.b].containsKey(column);
    }

    // string value
    protected String b(String column) {
        return this.a.b[this.b].getString(column);
    }

    // float value
    protected float c(String column) {
        return this.a.b[this.b].getFloat(column);
    }

    // byte array value
    protected byte[] d(String column) {
        return this.a.b[this.b].getByteArray(column);
    }

    // value is null
    protected boolean e(String column) {
        return this.a.b[this.b].get(column) == null;
    }
}

// Stand-in for Play Services' PlaceLikelihoodBuffer (ProGuard name com.google.android.gms.e.b.o): the status
// and the place likelihoods of a DataHolder's rows.
package com.google.android.gms.e.b;

import android.content.Context;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.b.d;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class o implements com.google.android.gms.b.a.w, Iterable<n> {
    private final d a;
    private final Context b;
    private final ab c;

    public o(d dataHolder, Context context) {
        this.a = dataHolder;
        this.b = context;
        this.c = aa.c(dataHolder.e());
    }

    // status
    @Override
    public ab a() {
        return this.c;
    }

    // count
    public int b() {
        return this.a.f();
    }

    // release: the rows are plain memory
    public void b_() {
    }

    @Override
    public Iterator<n> iterator() {
        return new Iterator<n>() {
            private int position = 0;

            @Override
            public boolean hasNext() {
                return this.position < b();
            }

            @Override
            public n next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return new com.google.android.gms.e.b.a.v(o.this.a, this.position++, o.this.b);
            }
        };
    }
}

// Stand-in for Play Services' PendingResult (ProGuard name com.google.android.gms.b.a.t): hands its result to
// the callback as soon as both are there.
package com.google.android.gms.b.a;

public class t {
    private w a;
    private x b;

    public t(w result) {
        this.a = result;
    }

    // set the result callback
    public void a(x callback) {
        this.b = callback;
        if (this.a != null) {
            callback.a(this.a);
        }
    }

    // run on the client of its api: a plain result has nothing to run
    protected void e(n client) {
    }

    // set the result
    protected void a(w result) {
        this.a = result;
        if (this.b != null) {
            this.b.a(result);
        }
    }
}

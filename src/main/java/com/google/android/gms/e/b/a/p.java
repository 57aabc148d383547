/*
 * Receives incoming binder calls for the IPlacesCallbacks descriptor and hands each decoded
 * argument to one of o's methods, which this abstract class leaves to a subclass. a(IBinder) picks
 * between the in-process object and a q proxy. q writes the same transaction codes that onTransact
 * reads here, so both sides must change together.
 */
package com.google.android.gms.e.b.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.a.ab;

public abstract class p extends Binder implements o {
    public p() {
        // Registering under the descriptor lets queryLocalInterface on this binder return this
        // object when the caller is in the same process.
        attachInterface(this, "com.google.android.gms.location.places.internal.IPlacesCallbacks");
    }

    public static o a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
        // A same-process binder yields the local object directly; any other binder, including a
        // remote one, is wrapped in a q proxy.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof o)) ? new q(binder) : (o) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                // A leading int of 0 means the sender wrote no value, so null is passed on.
                // Nothing is written to reply, because q sends these calls one-way.
                a(data.readInt() != 0 ? com.google.android.gms.b.b.d.CREATOR.a(data) : null);
                return true;
            case 2:
                data.enforceInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                b(data.readInt() != 0 ? com.google.android.gms.b.b.d.CREATOR.a(data) : null);
                return true;
            case 3:
                data.enforceInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                c(data.readInt() != 0 ? com.google.android.gms.b.b.d.CREATOR.a(data) : null);
                return true;
            case 4:
                data.enforceInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                a(data.readInt() != 0 ? (ab) ab.CREATOR.createFromParcel(data) : null);
                return true;
            case 5:
                data.enforceInterface("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                d(data.readInt() != 0 ? com.google.android.gms.b.b.d.CREATOR.a(data) : null);
                return true;
            // This is the standard Binder interface transaction, answered with the descriptor
            // string.
            case 1598968902:
                reply.writeString("com.google.android.gms.location.places.internal.IPlacesCallbacks");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}

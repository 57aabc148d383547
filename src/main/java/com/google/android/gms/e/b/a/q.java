/*
 * Client-side proxy for IPlacesCallbacks: each method packs one argument into a pooled Parcel and
 * sends it over the wrapped IBinder. The codes 4, 1, 2, 3 and 5 used by a(ab), a(d), b, c and d
 * must match the cases in p.onTransact, or the remote side will dispatch to the wrong method.
 */
package com.google.android.gms.e.b.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.a.ab;
import com.google.android.gms.b.b.d;

class q implements o {
    /**
     * The remote binder that every call is sent through; asBinder returns it.
     */
    private IBinder a;

    q(IBinder iBinder) {
        this.a = iBinder;
    }

    @Override
    public void a(ab entity) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // The token lets enforceInterface on the receiving side check that the parcel was
            // written for this descriptor.
            obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPlacesCallbacks");
            // A 1 or 0 presence flag comes before the body so the receiver can tell a null
            // argument from a written one.
            if (entity != null) {
                obtain.writeInt(1);
                entity.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            // Flag 1 is FLAG_ONEWAY with a null reply parcel, so the call returns without waiting
            // for the remote method and brings back no result.
            this.a.transact(4, obtain, null, 1);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            obtain.recycle();
        }
    }

    @Override
    public void a(d dataHolder) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPlacesCallbacks");
            if (dataHolder != null) {
                obtain.writeInt(1);
                dataHolder.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(1, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    @Override
    public void b(d dataHolder) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPlacesCallbacks");
            if (dataHolder != null) {
                obtain.writeInt(1);
                dataHolder.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(2, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public void c(d dataHolder) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPlacesCallbacks");
            if (dataHolder != null) {
                obtain.writeInt(1);
                dataHolder.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(3, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public void d(d dataHolder) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.internal.IPlacesCallbacks");
            if (dataHolder != null) {
                obtain.writeInt(1);
                dataHolder.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(5, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}

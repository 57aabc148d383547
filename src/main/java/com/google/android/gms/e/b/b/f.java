package com.google.android.gms.e.b.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class f implements d {
    private IBinder a;

    f(IBinder remote) {
        this.a = remote;
    }

    public IBinder asBinder() {
        return this.a;
    }

    public void a(b placeAliasUpdate) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
            if (placeAliasUpdate != null) {
                obtain.writeInt(1);
                placeAliasUpdate.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(2, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }

    public void b(b placeAliasUpdate) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
            if (placeAliasUpdate != null) {
                obtain.writeInt(1);
                placeAliasUpdate.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            this.a.transact(3, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}

package com.google.android.gms.e.b.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class e extends Binder implements d {
    public static d a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof d)) {
            return new f(binder);
        }
        return (d) queryLocalInterface;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 2:
                data.enforceInterface("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
                a(data.readInt() != 0 ? (b) b.CREATOR.createFromParcel(data) : null);
                return true;
            case 3:
                data.enforceInterface("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
                b(data.readInt() != 0 ? (b) b.CREATOR.createFromParcel(data) : null);
                return true;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.google.android.gms.location.places.personalized.IPlaceAliasCallbacks");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}

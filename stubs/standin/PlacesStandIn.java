package standin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.b.d;
import com.google.android.gms.e.b.a.a;
import com.google.android.gms.e.b.a.f;
import com.google.android.gms.e.b.a.o;
import com.google.android.gms.e.b.k;
import com.google.android.gms.maps.b.g;

import java.util.ArrayList;

/**
 * Stand-in for Play Services' place detection service (IGooglePlaceDetectionService, in the Play Services
 * process), which can't be had. A Binder in this process, bound by the GmsClient stand-in for the service's
 * start action, that answers the current-place request with the places it was given (addPlace): one
 * DataHolder row each, with the columns the shipped PlaceLikelihood and Place read, the most likely first.
 */
public class PlacesStandIn extends Binder implements f {

	static final String ACTION = "com.google.android.gms.location.places.PlaceDetectionApi";
	private static final PlacesStandIn SERVICE = new PlacesStandIn();
	private final ArrayList<Bundle> places = new ArrayList<Bundle>();

	PlacesStandIn() {
		attachInterface(this, "com.google.android.gms.location.places.internal.IGooglePlaceDetectionService");
	}

	/** The service that answers a start action, null when it has none */
	public static IBinder bind(String action) {
		return ACTION.equals(action) ? SERVICE : null;
	}

	/** Gives a place around the device, with the likelihood that the device is there */
	public static void addPlace(String name, String address, double latitude, double longitude, float likelihood) {
		Bundle place = new Bundle();
		place.putString("place_id", Integer.toHexString((name + address).hashCode()));
		place.putString("place_name", name);
		place.putString("place_address", address);
		place.putFloat("place_likelihood", likelihood);
		Parcel position = Parcel.obtain();
		new g(latitude, longitude).writeToParcel(position, 0);
		place.putByteArray("place_lat_lng", position.marshall());
		position.recycle();
		synchronized (SERVICE.places) {
			int i = 0;
			while (i < SERVICE.places.size() && SERVICE.places.get(i).getFloat("place_likelihood") >= likelihood) i++;
			SERVICE.places.add(i, place);
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/** The current place: the places given (all of them, whatever the filter) */
	@Override
	public void a(k filter, a params, o callbacks) throws RemoteException {
		Bundle[] rows;
		synchronized (places) {
			rows = places.toArray(new Bundle[0]);
		}
		callbacks.a(new d(0, rows));
	}
}

/*
 * Copies a place result into PlaceItem entries on the owning PlaceFinder. The callback casts its
 * argument to o and logs what it reports, labelling a().e() as success or fail. owner.places is
 * replaced with a new empty list before that check. So when a().e() is false the list stays empty
 * and owner.placesClient is set to null; otherwise each entry is copied in iteration order.
 */
package com.ralrivo.simplemobilewifi2;

import com.google.android.gms.b.a.w;
import com.google.android.gms.b.a.x;
import com.google.android.gms.e.b.n;
import com.google.android.gms.e.b.o;

import java.util.ArrayList;

class PlacesResultListener implements x {
    final PlaceFinder owner;

    PlacesResultListener(PlaceFinder parent) {
        owner = parent;
    }

    @Override
    public void a(w result) {
        onPlacesResult((o) result);
    }

    public void onPlacesResult(o placeLikelihoods) {
        try {
            // A null result leaves owner.places and owner.placesClient unchanged.
            if (placeLikelihoods != null) {
                Logger.log("Places returned: " + Integer.toString(placeLikelihoods.b()) + " (" + (placeLikelihoods.a().e() ? "success" : "fail") + " - " + Integer.toString(placeLikelihoods.a().f()) + ", " + placeLikelihoods.a().c() + ")");

                owner.places = new ArrayList<>();
                if (!placeLikelihoods.a().e()) {
                    Logger.log("Places disabled");
                    owner.placesClient = null;
                } else {
                    for (n placeLikelihood : (Iterable<n>) placeLikelihoods) {
                        PlaceItem item = new PlaceItem(owner);
                        item.likelihood = placeLikelihood.a();
                        item.name = placeLikelihood.b().b().toString();
                        item.address = placeLikelihood.b().a().toString();
                        item.latitude = placeLikelihood.b().c().a;
                        item.longitude = placeLikelihood.b().c().b;
                        owner.places.add(item);
                    }
                    // Release the result buffer once all places are copied
                    placeLikelihoods.b_();
                }
            }
        } catch (Throwable e) {
            // Any Throwable also sets placesClient to null, and owner.places may be left partly
            // filled.
            Logger.logException(e);
            owner.placesClient = null;
        }
    }
}

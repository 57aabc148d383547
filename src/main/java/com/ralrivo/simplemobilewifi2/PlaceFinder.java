/*
 * Keeps a list of places from a places client and finds the one whose name resembles a given name.
 * The constructor starts a PlacesInitTask, and connect builds the client once and marks the finder
 * as connected. refreshPlaces sets places to null, which isUnavailable reports; it then either
 * sends a request to the client with a PlacesResultListener or falls back to an empty list.
 * findPlace scans the current list using namesMatch.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class PlaceFinder {

    private AppManager app = null;
    com.google.android.gms.b.a.n placesClient = null;
    ArrayList places = new ArrayList();

    private Long lastRefresh = 0L;
    private Boolean connected = false;

    public PlaceFinder(AppManager application) {
        app = application;
        try {
            (new PlacesInitTask(this)).execute();
        }
        catch (Exception e) {
            Logger.info("Places cannot be instantiated: " + e.toString());
        }
    }

    public void onStart() {
    }

    public void refreshPlaces() {
        try {
            // Nulling places first keeps isUnavailable true until a list is assigned again;
            // lastRefresh records the attempt even when no request is sent.
            places = null;
            lastRefresh = Clock.getCurrentTime();
            if (placesClient != null && placesClient.d()) {
                com.google.android.gms.e.b.w.f.a(placesClient, null).a(new PlacesResultListener(this));
            }
            else
                places = new ArrayList();
        }
        catch (Exception e) {
            Logger.error(e);
            // Dropping the client lets the next connect() build a new one, since connect builds
            // only while placesClient is null.
            placesClient = null;
        }
    }

    public Boolean isUnavailable() {
        return this.places == null;
    }

    public Long getLastRefresh() {
        return lastRefresh;
    }

    public ArrayList getPlaces() {
        return places;
    }

    /**
     * Returns the first place in list order whose name matches, or null when there is no match or
     * no list; after a match it breaks out whether or not the log line succeeds.
     */
    public PlaceItem findPlace(String name) {
        PlaceItem result = null;
        if (!this.isUnavailable()) {
            try {
                for (Object placeObject : this.getPlaces()) {
                    PlaceItem place = (PlaceItem) placeObject;
                    if (namesMatch(name, place.name)) {
                        result = place;
                        try {
                            Logger.info("APP Place matched: " + place.name + ", address " + Logger.redact(place.address) + ", " + Logger.redact(place.latitude.toString() + "," + place.longitude.toString()));
                            break;
                        }
                        catch (Exception e) {
                            Logger.error(e);
                        }
                        break;
                    }
                }
            }
            catch (Exception e) {
                Logger.error(e);
            }
        }
        return result;
    }

    final void connect() {
        try {
            if (this.placesClient == null) {
                Logger.info("Attempt to connect to Google api (place)");

                placesClient = new com.google.android.gms.b.a.o(app.getAppContext())
                        .a(com.google.android.gms.e.b.w.c)
                        .a(com.google.android.gms.e.b.w.d)
                        .a(new PlacesConnectionListener(this))
                        .b();
                placesClient.b();
                // Set once the build and b() calls return; any failure, including a class missing
                // at runtime, is logged and leaves connected unchanged.
                connected = true;
            }
        }
        catch (NoClassDefFoundError e) {
            Logger.info("Places cannot be instantiated: " + e.toString());
        }
        catch (Throwable e) {
            Logger.info(e.toString());
        }
    }

    public Boolean initialize() {
        connect();
        return isConnected();
    }

    public Boolean isConnected() {
        return connected;
    }

    /**
     * Both names are lowercased and stripped to ASCII letters and digits before comparison.
     * Example: "Joe's Coffee House" and "Coffee Shop" become joescoffeehouse and coffeeshop, which
     * share "coffe", so they match. When name2 has 6 or 7 characters, containment either way is
     * enough; shorter names must be equal and at least 3 characters long, so "Cafe 2" and "cafe-2"
     * match but two-character names never do.
     */
    public Boolean namesMatch(String name1, String name2) {
        Boolean nameFound = false;
        name2 = name2.toLowerCase().replaceAll("[^A-Za-z0-9]+", "");
        name1 = name1.toLowerCase().replaceAll("[^A-Za-z0-9]+", "");
        if (name2.length() >= 8 && name1.length() >= 6) {
            // Look for any 5-character piece of name2 in name1.
            for (Integer i = 0; i <= name2.length() - 5; i++) {
                if (name1.contains(name2.substring(i, i + 5))) {
                    nameFound = true;
                    break;
                }
            }

            // Look for any 5-character piece of name1 in name2.
            for (Integer i = 0; i <= name1.length() - 5; i++) {
                if (name2.contains(name1.substring(i, i + 5))) {
                    nameFound = true;
                    break;
                }
            }
        }
        else
        if (name2.length() >= 6 && name1.length() >= 6) {
            if (name1.contains(name2) || name2.contains(name1))
                nameFound = true;
        }
        else
        if (name2.length() >= 3 && name1.length() >= 3 && name1.equals(name2)) {
            nameFound = true;
        }
        return nameFound;
    }
}

package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.e.e;
import com.google.android.gms.e.g;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the app's own activity and places code on the Play Services stand-ins
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    AppManager app;

    @Before
    public void setUp() {
        AppManager.setAppContext(RuntimeEnvironment.getApplication());
        app = AppManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Intent activityUpdate(int type, int confidence) {
        return new Intent("com.bandwidthx.ACTIVITY_UPDATED").putExtra(e.EXTRA, new e(new g(type, confidence)));
    }

    @Test
    public void anActivityResultInTheIntentSetsTheVehicleAndMovingState() {
        ActivityTracker tracker = new ActivityTracker(app);
        tracker.handleIntent(activityUpdate(0, 80)); // in vehicle
        assertTrue(tracker.isInVehicle());
        assertTrue(tracker.isMoving());
        tracker.handleIntent(activityUpdate(3, 90)); // still
        assertFalse(tracker.isInVehicle());
        assertFalse(tracker.isMoving());
    }

    @Test
    public void refreshingPlacesGivesAnEmptyListAndFindsNoPlace() {
        PlaceFinder finder = new PlaceFinder(app);
        finder.connect();
        assertTrue(finder.placesClient.d());
        finder.refreshPlaces();
        assertNotNull(finder.placesClient);
        assertFalse(finder.isUnavailable());
        assertEquals(0, finder.getPlaces().size());
        assertNull(finder.findPlace("Corner Coffee House"));
    }
}

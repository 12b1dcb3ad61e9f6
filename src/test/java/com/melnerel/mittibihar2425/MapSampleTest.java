/*
 * Exercises the map screen with its sampling grids and the sample registration screen. setUp runs
 * AsyncTasks inline and fixes the GPS at 25.6005, 85.1005, so every screen sees the same spot.
 * Tests that must see state before the server answers switch to tasksQueued themselves. Samples
 * seeded with savedSample in the local database drive the limits being checked: ten pending
 * records block the maps button, twenty in one grid refuse registration, and the count already in
 * a grid and village sets the next test id.
 */
package com.melnerel.mittibihar2425;

import static com.melnerel.mittibihar2425.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mittibihar2425.pst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The map with its sampling grids, and registering a sample. */
@RunWith(RobolectricTestRunner.class)
public class MapSampleTest {

    @Before
    public void setUp() {
        // Inline tasks make a click finish its background work before the test reads. The GPS fix
        // must be set before any screen is built, so each screen finds a last known location.
        tasksInline();
        atSamplingPoint();
    }

    /**
     * Carries the same three extras that the maps button is shown to pass in
     * theMapsButtonOpensSampleRegistrationUnlessTenSamplesArePending.
     */
    private Intent sampleIntent() {
        return new Intent(app(), regSample.class).putExtra("Uname", USER).putExtra("Udist", "Patna").putExtra("Ublock", "Phulwari");
    }

    /**
     * Collects each entry's toString in adapter order, so a list comparison checks both the
     * contents and their order.
     */
    private List<String> items(regSample screen, int id) {
        Spinner spinner = (Spinner) screen.findViewById(id);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    @Test
    public void aTapOnTheMapDrawsTheNineGridsFromTheGridServer() {
        google_map screen = Robolectric.buildActivity(google_map.class).setup().get();
        // The map is reached through two fragment managers: the activity's MapFragment in
        // frame_layout, then its child SupportMapFragment.
        MapFragment mapFragment = (MapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        SupportMapFragment supportMap = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.google_map);
        // A one-element array holds the map because the lambda can only capture effectively final
        // locals.
        final GoogleMap[] map = new GoogleMap[1];
        supportMap.getMapAsync(googleMap -> map[0] = googleMap);

        List<Runnable> background = tasksQueued();
        // Clicking the map's view stands for a tap. The polygons stay empty until the queued
        // request is run.
        supportMap.getView().performClick();
        // the grid server is asked off the UI thread
        assertEquals(0, map[0].polygons.size());
        runQueued(background);

        // Nine polygons are expected. The three listed grid ids must be filled rgb(250, 100, 100)
        // and every other grid rgb(100, 250, 100).
        assertEquals(9, map[0].polygons.size());
        List<String> withTests = Arrays.asList("16002100", "16002101", "16012101");
        for (Polygon grid : map[0].polygons) {
            int colour = withTests.contains(grid.getTag()) ? Color.rgb(250, 100, 100) : Color.rgb(100, 250, 100);
            assertEquals("grid " + grid.getTag(), colour, grid.getFillColor());
        }
        // The first marker's title carries the grid id and the GPS fix set in setUp.
        assertEquals("Grid Id : 16002100  (25.6005, 85.1005)", map[0].markers.get(0).getTitle());
    }

    @Test
    public void theMapsButtonOpensSampleRegistrationUnlessTenSamplesArePending() {
        loggedIn();
        google_map screen = Robolectric.buildActivity(google_map.class).setup().get();
        screen.findViewById(R.id.btnCreateProduct).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(regSample.class.getName(), next.getComponent().getClassName());
        assertEquals(USER, next.getStringExtra("Uname"));
        assertEquals("Patna", next.getStringExtra("Udist"));
        assertEquals("Phulwari", next.getStringExtra("Ublock"));

        // Ten pending records in grid 16002100 are saved. A fresh screen is then built, so the
        // check runs on a screen created after the records exist.
        for (int i = 1; i <= 10; i++) savedSample("16002100", "240101", "2412-240101-00" + i);
        screen = Robolectric.buildActivity(google_map.class).setup().get();
        screen.findViewById(R.id.btnCreateProduct).performClick();
        // At ten records the button starts nothing and shows the alert instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Please Update The Offline Records on the Server before Continuing", lastAlert());
    }

    @Test
    public void aSampleGetsTheNextTestIdOfItsVillageAndOpensTheFarmerScreen() {
        // One sample already in grid 16002100 and village 240102 (serial 001) makes this the
        // second. The alert therefore says 2, and the new id should end -240102-002.
        savedSample("16002100", "240102", "2412-240102-001");
        regSample screen = Robolectric.buildActivity(regSample.class, sampleIntent()).setup().get();
        settle();
        assertEquals("16002100", text(screen, R.id.inputTestId));
        assertEquals("This is 2 Soil Sample Registration in Same Grid, Maximum 20 allowed.", lastAlert());

        // The spinners cascade from district to block to panchayat to village. Each choose settles
        // the looper, so the next spinner is refilled before it is read.
        assertEquals(Arrays.asList("Patna"), items(screen, R.id.spinner));
        assertEquals(Arrays.asList("Danapur", "Phulwari"), items(screen, R.id.spinner2));
        choose(screen, R.id.spinner2, "Phulwari");
        assertEquals(Arrays.asList("Gonpura", "Parsa"), items(screen, R.id.spinner3));
        choose(screen, R.id.spinner3, "Parsa");
        assertEquals(Arrays.asList("Kurkuri", "Parsa"), items(screen, R.id.spinner4));
        choose(screen, R.id.spinner4, "Kurkuri");

        // A five-digit pin is refused with a field error and no screen opens. Six digits, 800501,
        // passes.
        type(screen, R.id.inputPin, "80050");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        assertEquals("PinCode Must be of 06 Characters", error(screen, R.id.inputPin).toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.inputPin, "800501");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(regFarmer.class.getName(), next.getComponent().getClassName());
        // The test id starts with the current yyMM, so the expected value is built at run time.
        // With serial 001 present, the id becomes yyMM-240102-002.
        String yyMM = new SimpleDateFormat("yyMM").format(new Date());
        assertEquals(yyMM + "-240102-002", next.getStringExtra("tid"));
        assertEquals("16002100", next.getStringExtra("gid"));
        assertEquals(USER, next.getStringExtra("mynum"));
        assertEquals("Registration Details Saved Successfully!", lastAlert());
        assertEquals(R.drawable.success, lastAlertIcon());

        // the dashboard shows the time of that entry
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry just saved must appear as today's date in dd-MMM-yyyy, and the elapsed time
        // must begin 0:00 because no time has passed.
        assertTrue(text(dashboard, R.id.txtLastEntry).startsWith("Last Entry : " + new SimpleDateFormat("dd-MMM-yyyy").format(new Date())));
        assertTrue(text(dashboard, R.id.txtSinceEntry).startsWith("Since Last Entry : 0:00:"));
    }

    @Test
    public void aGridWithTwentySamplesIsRefused() {
        // The loop runs i from 10 to 29, giving twenty records with ids ending 010 to 029 in grid
        // 16002100. With no click at all, building regSample then toasts, opens MainActivity and
        // finishes.
        for (int i = 10; i < 30; i++) savedSample("16002100", "240101", "2412-240101-0" + i);
        regSample screen = Robolectric.buildActivity(regSample.class, sampleIntent()).setup().get();

        assertEquals("This Grid Has Already Been Sampled with 20 Records. Move to Another Location & Try Again!!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

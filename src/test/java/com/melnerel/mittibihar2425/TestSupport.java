package com.melnerel.mittibihar2425;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the phone's state before a screen opens, and reading and filling screens. */
final class TestSupport {

    static final String USER = "9801000001";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseHandler db() {
        return new DatabaseHandler(app());
    }

    /** AsyncTasks run where they are started, so a click finishes its work before the test reads. */
    static void tasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** AsyncTasks' background work waits here, so a test reads what a click did on the UI thread alone. */
    static List<Runnable> tasksQueued() {
        List<Runnable> queue = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(queue::add);
        return queue;
    }

    /** Runs the waiting background work, and what it hands back to the UI thread, until none is left. */
    static void runQueued(List<Runnable> queue) {
        while (!queue.isEmpty()) {
            queue.remove(0).run();
            settle();
        }
    }

    static void loggedIn() {
        db().addUser(USER, "Ram Kumar", "soil123", "Patna", "Phulwari");
    }

    /** The phone's GPS fix, in grid 16002100. */
    static void atSamplingPoint() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.6005);
        here.setLongitude(85.1005);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A sample saved on this phone, as regSample saves it. */
    static void savedSample(String gid, String vilcd, String tid) {
        db().addRegM(gid, "25.6005", "85.1005", "Irrigated", "30", "201", "1101", vilcd, tid, "01-Dec-2024 10:00",
                USER, "01-Dec-2024 10:00", "N", "800501", "OALT");
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void choose(Activity screen, int id, String item) {
        Spinner spinner = (Spinner) screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static int lastAlertIcon() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getIconId();
    }
}

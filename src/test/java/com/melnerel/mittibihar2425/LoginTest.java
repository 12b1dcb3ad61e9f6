/*
 * Drives the login screen and the dashboard under Robolectric and checks what each does after a
 * click. The login tests first call tasksQueued so the login's background work waits in a list.
 * The test can then check the UI-thread state alone before runQueued runs that work and whatever
 * it posts back. Results are read from the next started intent, the finishing flag and the user
 * record read back through UserFunctions. The no-network case advances the main looper's clock
 * instead, and the dashboard test seeds a user with loggedIn before opening MainActivity.
 */
package com.melnerel.mittibihar2425;

import static com.melnerel.mittibihar2425.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import mittibihar2425.pst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in against the stand-in server, and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Builds a fully set-up login activity, fills both fields and clicks login. If tasksQueued is
     * in force the network work is still pending on return, so callers must run the queue before
     * reading results.
     */
    private login signIn(String uid, String password) {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.loginId)).setText(uid);
        ((EditText) screen.findViewById(R.id.Password)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    @Test
    public void aServerUserLogsInIsStoredAndTheDashboardOpens() {
        // The executor override has to be in place before the click, so that the login's task
        // lands in this list rather than running at once.
        List<Runnable> background = tasksQueued();
        login screen = signIn("9801000001", "soil123");
        // the server is asked off the UI thread
        assertNull(shadowOf(screen).getNextStartedActivity());
        runQueued(background);

        // Each getNextStartedActivity call takes one intent off the shadow's list, so this reads
        // the intent started by the background work, not an earlier one.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        UserFunctions user = new UserFunctions();
        // The district and block are not typed anywhere, so reading Patna and Phulwari back shows
        // that the stored user comes from the server's answer, not only from the form.
        assertEquals("9801000001", user.UserDet(app));
        assertEquals("Patna", user.UserDist(app));
        assertEquals("Phulwari", user.UserBlock(app));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        List<Runnable> background = tasksQueued();
        login screen = signIn("9801000001", "wrong");
        runQueued(background);

        // A refused login must show the message, start nothing, keep the activity open and leave
        // no user stored.
        assertEquals("Incorrect username/password", ((TextView) screen.findViewById(R.id.login_error)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(new UserFunctions().isUserLoggedIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void withNoNetworkTheWaitingDialogShowsThenTheDashboard() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The activity is only built after this, so its
        // setup already sees the phone offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        login screen = Robolectric.buildActivity(login.class).setup().get();

        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Five simulated seconds on the main looper are enough for the delayed work to dismiss the
        // dialog and open the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(waiting.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachDashboardButtonOpensItsScreenWithTheUser() {
        TestSupport.loggedIn();
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnNewSample, R.id.btnAddFarmer, R.id.btnTestResult, R.id.btnSHC};
        Class<?>[] screens = {google_map.class, addFarmers.class, updTestResult.class, SHCWithImage.class};
        // The arrays line up by index. A null extra name means that screen's intent is not checked
        // for the user, while addFarmers must get it under mynum and updTestResult under Uname.
        String[] extras = {null, "mynum", "Uname", null};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (extras[i] != null) assertEquals(TestSupport.USER, next.getStringExtra(extras[i]));
        }
    }
}

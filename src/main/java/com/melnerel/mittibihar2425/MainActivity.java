/*
 * Builds the dashboard screen. Four buttons start the sample, farmer, test-result and card
 * screens, and the farmer and result screens get the logged-in user's id as an extra. A static
 * task on the main looper calls showLastEntry on the current dashboard every second. showLastEntry
 * reads the stored last entry time and shows the time elapsed since then as hours, minutes and
 * seconds. The timer outlives any single instance: onCreate points it at the newest dashboard, and
 * onDestroy only unhooks it.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mittibihar2425.pst.R;

/**
 * The dashboard: a button for each screen, the last entry time and, refreshed each second, the
 * time since then.
 */
public class MainActivity extends Activity {

    /**
     * Built in a field initialiser, it only keeps the context; the database opens on the first
     * query in showLastEntry.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    UserFunctions userFunctions = new UserFunctions();
    TextView txtLastEntry, txtSinceEntry;

    // the dashboard on screen, refreshed by the timer
    static MainActivity dashboard;
    /**
     * Static so that StartTimer can remove the earlier handler's callbacks before making a new
     * handler.
     */
    static Handler timerHandler;
    static Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // A null dashboard, after onDestroy, skips the refresh, but the task still reposts
            // itself, so the ticks go on until StartTimer replaces them.
            if (dashboard != null) {
                dashboard.showLastEntry();
            }
            // Reposting at the end makes a repeating tick; the delay counts from the end of each
            // run.
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        txtLastEntry = (TextView) findViewById(R.id.txtLastEntry);
        txtSinceEntry = (TextView) findViewById(R.id.txtSinceEntry);
        Button btnNewSample = (Button) findViewById(R.id.btnNewSample);
        Button btnAddFarmer = (Button) findViewById(R.id.btnAddFarmer);
        Button btnTestResult = (Button) findViewById(R.id.btnTestResult);
        Button btnSHC = (Button) findViewById(R.id.btnSHC);

        btnNewSample.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), google_map.class));
            }
        });
        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), addFarmers.class);
                // Each screen reads the user id under its own key: "mynum" here and "Uname" for
                // the result screen.
                i.putExtra("mynum", userFunctions.UserDet(getApplicationContext()));
                startActivity(i);
            }
        });
        btnTestResult.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), updTestResult.class);
                i.putExtra("Uname", userFunctions.UserDet(getApplicationContext()));
                startActivity(i);
            }
        });
        btnSHC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SHCWithImage.class));
            }
        });

        // Setting the static field before StartTimer lets the first tick, which is posted at once,
        // refresh this instance.
        dashboard = this;
        StartTimer();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if a newer dashboard has not already taken it over.
        if (dashboard == this) {
            dashboard = null;
        }
        super.onDestroy();
    }

    /**
     * (Re)starts the timer that refreshes the dashboard each second
     */
    public static void StartTimer() {
        // Removing the old callbacks keeps a single task running; otherwise each new dashboard
        // would add another one-second loop.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
        }
        timerHandler = new Handler(Looper.getMainLooper());
        timerHandler.post(timerTask);
    }

    void showLastEntry() {
        String lastEntry = db.getLastEntry();
        txtLastEntry.setText("Last Entry : " + lastEntry);
        // An empty entry shows no elapsed time and skips the parse, which would fail on "".
        if (lastEntry.equals("")) {
            txtSinceEntry.setText("");
            return;
        }
        try {
            // The pattern must match the text stored by setLastEntry, and MMM month names follow
            // the default locale.
            Date last = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse(lastEntry);
            long secs = (new Date().getTime() - last.getTime()) / 1000;
            // For example, 3725 seconds shows 1:02:05. Hours do not wrap at 24, and a last entry
            // in the future gives negative parts.
            txtSinceEntry.setText(String.format("Since Last Entry : %d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60));
        } catch (ParseException e) {
            Log.e("Last Entry", e.toString());
        }
    }
}

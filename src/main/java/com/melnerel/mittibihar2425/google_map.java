/*
 * Shows a map centred on the device's GPS position and decides whether the user may move on to
 * sample registration (regSample). onCreate reads the position once, passes latitude and longitude
 * to MapFragment in its arguments bundle and places the fragment in frame_layout. The proceed
 * button needs a logged-in user with a block set. It then checks how many offline records are
 * still pending, refreshes the latitude and opens regSample only when that latitude is not 0.0.
 * The clear button returns to MainActivity.
 */
package com.melnerel.mittibihar2425;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import mittibihar2425.pst.R;

public class google_map extends AppCompatActivity {

    GPSTracker gps;
    double latitude,longitude;
    DatabaseHandler db  = new DatabaseHandler(this);
    UserFunctions userFunctions;

    Button btnCreateProduct;
    Button btnClearScreen;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_map);

        btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        btnClearScreen = (Button) findViewById(R.id.btnClearScreen);

        gps = new GPSTracker(this);
        // 0.0 is the starting value and also serves as the "no fix" marker that the proceed button
        // checks for.
        latitude=0.0;
        longitude=0.0;
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }else
        {
            // Without a location the map is still created, using 0.0, 0.0.
            gps.showSettingsAlert();
        }

        // The fragment receives the coordinates as doubles under the keys "Latitude" and
        // "Longitude".
        Fragment fragment = new MapFragment();
        Bundle data = new Bundle();
        data.putDouble("Latitude",latitude);
        data.putDouble("Longitude",longitude);
        fragment.setArguments(data);
        Log.e("Google Map","Object Created");

        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.commit();

        // button click event
        btnCreateProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                userFunctions = new UserFunctions();
                // When no user is logged in, the click does nothing.
                if (userFunctions.isUserLoggedIn(getApplicationContext())) {
                    Log.e("My MSG:","allready logged in");
                    String UsrDet = userFunctions.UserDet(getApplicationContext());
                    String UsrDist = userFunctions.UserDist(getApplicationContext());
                    String UsrBlock = userFunctions.UserBlock(getApplicationContext());

                    // Only the block is tested, although the message asks for both district and
                    // block.
                    if (UsrBlock.equals("")) {
                        Toast.makeText(getApplicationContext(), "Both District And Block Needs To Be Updated on Website.\nPlease Ask District Operator to Update It. \nSorry Try After Updationn", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Log.e("Precation: ","Checking REcords");
                        int PendRec = db.getPendingRec();

                        Log.e("record Found "," total : "+PendRec);
                        // 10 or more pending records block the move; 7 to 9 show a warning and
                        // continue. For example, 8 pending shows the toast and then goes on to the
                        // GPS check.
                        if (PendRec>=10) {
                            showAlertDialog(google_map.this, "Too Many Offline Data Present", "Please Update The Offline Records on the Server before Continuing",false);
                        } else {
                            if (PendRec >= 7) {
                                Toast.makeText(getApplicationContext(), "More Than 7 Offline Records Entered.\n Please Update these before further Sampling.", Toast.LENGTH_LONG).show();
                            }
                            // Only latitude is refreshed here; longitude keeps its onCreate value
                            // and is not passed on.
                            if (gps.canGetLocation()) {
                                latitude = gps.getLatitude();
                            } else {
                                gps.showSettingsAlert();
                            }
                            String LatText = String.valueOf(latitude);

                            Log.e("Lat ", LatText);

                            if (LatText.equals(""))
                            { Log.e("GRID ","Blank");
                                showAlertDialog(google_map.this, "Error Reading GPS Location !!!", "Please Check - Unable to Read Latitude and Longitude, Try After Some Time!", false);
                            }
                            else if (LatText.equals("0.0"))
                            {

                                showAlertDialog(google_map.this, "Error Reading GPS Location !!!", "Please Check - Unable to Read Latitude and Longitude, Try After Some Time!", false);
                            } else {
                                Log.e("My MSG: Details ", UsrDet);
                                // regSample gets the user's details, district and block as extras;
                                // FLAG_ACTIVITY_CLEAR_TOP plus finish() removes this screen from
                                // the back stack.
                                Intent i = new Intent(getApplicationContext(), regSample.class);
                                i.putExtra("Uname", UsrDet);
                                i.putExtra("Udist", UsrDist);
                                i.putExtra("Ublock", UsrBlock);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                }
            }

        });

        // button click event
        btnClearScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

        });
    }
    /**
     * Builds a dialog with a single OK button; status picks the success or fail icon, and the
     * empty handler leaves OK to simply dismiss it.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

}

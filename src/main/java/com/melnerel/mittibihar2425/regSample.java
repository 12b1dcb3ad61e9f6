/*
 * Registers a soil sample from a form. onCreate reads a GPS fix into the latitude and longitude
 * boxes, runs LoadGrid to look up a grid id for that position, and returns to MainActivity when no
 * position was read. Four spinners (district, block, panchayat, village) are filled from the local
 * database, and each selection reloads the list below it. The register button checks the
 * six-character pin code and starts RegisterSample, which turns the chosen names into codes
 * through FindAddCodes, builds a test id, stores the record and opens regFarmer. The fields Dist,
 * Block, PSel and VSel carry the spinner choices from the listeners into that task.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mittibihar2425.pst.R;

public class regSample extends Activity {

	AlertDialogManager alert = new AlertDialogManager();

    /**
     * Built with the activity as context during field setup, before onCreate runs. onCreate,
     * LoadGrid and RegisterSample all use this one handler, while the spinner loaders open their
     * own handler on the application context.
     */
    DatabaseHandler dbMaster = new DatabaseHandler(this);

    // Progress Dialog
    private ProgressDialog pDialog;

    JSONParser jsonParser = new JSONParser();

    EditText inputTestid, inputLat, inputLong,inputAddress,inputName,inputFName,inputFmob,inputPin,inputGridId;
    Spinner spinnerMission, spinnerst, spinnerLand, spinner1, spinner2, spinner3, spinner4;
    Button btnCreateProduct,btnClearScreen;
    // District - Panchayat Code - Village code
    String AddressCodes,VSel,PSel,Dist,Block,Distcd,Blkcd,Vilcd,Panch,Pancd,mynumber;

    private static final String TAG_SUCCESS = "success";

    // url to register a new sample
    private static String url_create_sample = "http://samples.example/create_master.php";

    Boolean isInternetPresent = false;

    /**
     * Set to "1" or "0" by the register click. The == test at the click works because both values
     * are string literals, which Java interns to the same object.
     */
    String SaveRec="1";
    /**
     * Testcnt is filled by FindAddCodes and read by RegisterSample, which parses it as an integer.
     */
    String Testcnt,Testid;

    GPSTracker gps;
    ConnectionDetector cd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsample);
        Log.e("My Msg","RegSample Started");
        inputTestid = (EditText) findViewById(R.id.inputTestId);
        inputLat = (EditText) findViewById(R.id.inputLat);
        inputLong = (EditText) findViewById(R.id.inputLong);

        spinnerLand = (Spinner) findViewById(R.id.spinnerland);
        spinnerst = (Spinner) findViewById(R.id.spinnerst);
        spinner1 = (Spinner) findViewById(R.id.spinner);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);
        inputPin = (EditText) findViewById(R.id.inputPin);
        // Enable Disable Edit Boxes

        inputTestid.setEnabled(false);
        inputLat.setEnabled(false);
        inputLong.setEnabled(false);
        spinner1.setEnabled(false);

        Intent i = getIntent();
       // Receive Parameter from previous activity
        String uname = i.getExtras().getString("Uname");
        String sdistrict = i.getExtras().getString("Udist");
        String sBlock = i.getExtras().getString("Ublock");

        try {
            // The database is prepared before any query below. An IOException is only printed, so
            // onCreate carries on regardless.
            dbMaster.createDataBase();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Log.e("Received - uid",uname);
        Log.e("District",sdistrict);
        Log.e("Block",sBlock);
        // mynumber keeps the user id for the saved record and for the intent passed to regFarmer.
        mynumber=uname;

        Button btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        Button btnClearScreen = (Button) findViewById(R.id.btnClearScreen);
        cd = new ConnectionDetector(getApplicationContext());

        // create class object
        gps = new GPSTracker(regSample.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // LoadGrid must start after these boxes are filled, because its onPreExecute reads
            // their text on the UI thread as soon as execute() is called.
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            String lats=String.valueOf(latitude);
            String lngs=String.valueOf(longitude);
            inputLat.setText(lats);
            inputLong.setText(lngs);
            new LoadGrid().execute();
            Log.e("My Msg","Grid Loaded");
        } else {
            // Without a fix the boxes stay empty, and the blank check just below sends the user
            // back.
            gps.showSettingsAlert();
        }
        // String.valueOf(0.0) gives "0.0", so a zero fix is caught by the second check. finish()
        // does not return from onCreate, so the spinners and listeners below are still set up.
        String LatText=inputLat.getText().toString();
        Log.e("Lat ",LatText);
        if (LatText.equals("")) {
            Log.e("GRID ","Blank");
            Toast.makeText(getApplicationContext(),"Please Check - Unable to Read Latitude and Longitude, Try After Some Time!",Toast.LENGTH_LONG).show();
            Intent ma = new Intent(getApplicationContext(), MainActivity.class);
            ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ma);
            // closing this screen
            finish();
        } if (LatText.equals("0.0")) {
            Log.e("GRID ","0000");
            Toast.makeText(getApplicationContext(),"Please Check - Unable to Read Latitude and Longitude, Try After Some Time!",Toast.LENGTH_LONG).show();
            Intent ma = new Intent(getApplicationContext(), MainActivity.class);
            ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ma);
            // closing this screen
            finish();
        }

        Log.e("My Msg","Loading Spinner");

        // Fills the district spinner. It is disabled for the user, but its selection listener
        // still drives the block list below.
        loadSpinnerData();


    // Spinner click listener
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Dist is stored before the block list loads, because the block and panchayat
                // listeners pass it on to their own queries.
                Dist = parentView.getItemAtPosition(position).toString();

                Log.e("Dist Sel",Dist);

                // spinner2 gets new items for this district, and its listener then reloads
                // panchayats, so each lower list follows the current district.
                loadBlockData(Dist);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Spinner click listener
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Block = parentView.getItemAtPosition(position).toString();
                loadPanchData(Dist, Block);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Spinner click listener
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Panch = parentView.getItemAtPosition(position).toString();
                // Village names are filtered by district, block and panchayat together.
                loadVillData(Dist, Block,Panch);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Spinner click listener
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // These two names are what RegisterSample passes to FindAddCodes, while Dist and
                // Block come from the listeners above.
                PSel=spinner3.getSelectedItem().toString();
                VSel=spinner4.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Register Sample Button click event

        btnCreateProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // length() counts the characters in the box. Any length other than six marks the
                // box with an error and returns before anything is saved.
                if (inputPin.length()!=6)
                {   SaveRec="0";
                    inputPin.setError("PinCode Must be of 06 Characters");
                    return;
                }
                else
                {   SaveRec="1";
                }

                if (SaveRec=="1") {
                new RegisterSample().execute();
                }
                else
                {
                    showAlertDialog(regSample.this, "Error Found While Saving",
                            "Please Check All Entries -  Specially Pincode, Check & Correct Errors", false);
                }

            }
        });
        btnClearScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above MainActivity in the stack,
                // and finish() then closes this screen.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Clearing all previous activities from stack
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Starting MainActivity
                MainActivity.StartTimer();
                startActivity(i);
                // closing this screen
                finish();

            }
        });

    }

    /**
     * Each loader builds an ArrayAdapter over the list the database returns and hands it to one
     * spinner. This one fills spinner1 with districts.
     */
    private void loadSpinnerData() {
        Log.e("Spinner","Dist Called");
        // database handler
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllDist();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner1.setAdapter(dataAdapter);
    }

    /**
     * The block list depends only on the district name passed in.
     */
    private void loadBlockData(String Dist) {
        Log.e("Spinner","Block Called");
        // database handler
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllBlock(Dist);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner2.setAdapter(dataAdapter);

    }

    /**
     * Panchayats are looked up by district and block names through getAllPancVill.
     */
    private void loadPanchData(String Dist,String Block) {
        // database handler
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllPancVill(Dist,Block);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner3.setAdapter(dataAdapter);
        Log.e("Spinner","Panch Updated");
    }

    /**
     * Fills spinner4, whose listener copies the current panchayat and village into PSel and VSel.
     */
    private void loadVillData(String Dist,String Block,String Panch) {
        // database handler
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllVill(Dist,Block,Panch);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner4.setAdapter(dataAdapter);
        Log.e("Spinner","Vill Updated");
    }

    // Looks up district, block, panchayat and village codes and the current test count
    private void FindAddCodes(String Dist,String Block,String Panch,String Vill) {
        String rAddCodes1;
        String rAddCodes2;
        // database handler
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // The reply is split on ":" and needs at least three parts. For example, "10:205:3" gives
        // Distcd "10", Blkcd "205" and Pancd "3", and fewer parts throw
        // ArrayIndexOutOfBoundsException.
        rAddCodes1=db.getPanCodes(Dist,Block,Panch);
        Log.e("Response - Rec",rAddCodes1);
        String[] arr;
        arr=rAddCodes1.split(":");
        Distcd=arr[0];
        Blkcd=arr[1];
        Pancd=arr[2];
        Log.e("Receive DBP",Distcd+", "+Blkcd+", "+Pancd);
        // The village lookup uses district, block and village names but not the panchayat, and
        // only the third ":" part is kept as Vilcd.
        rAddCodes2=db.getVillCodes(Dist,Block,Vill);
        Log.e("Response - Rec",rAddCodes2);
        String[] arr1;
        arr1=rAddCodes2.split(":");
        Vilcd=arr1[2];

        // The count is fetched for the resolved codes. RegisterSample adds one to it to form the
        // serial in the test id.
        Testcnt=db.getTestId(Distcd,Blkcd,Vilcd);
        Log.e("Test Code",Testcnt);
    }

    // This method will set icon and title to the dialog
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        // status picks the success or fail icon. The OK button has an empty handler, so the dialog
        // just closes.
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

    /**
     * Background Async Task to register a new soil sample
     * */
    class RegisterSample extends AsyncTask<String, String, String> {

        @Override
            protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is stored in the shared pDialog field, which LoadGrid also uses,
            // and onPostExecute dismisses it.
            pDialog = new ProgressDialog(regSample.this);
            pDialog.setMessage("Registering Soil Sample..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Saving the sample record
         * */

        @Override
        protected String doInBackground(String... args) {

        // Finding Panchayat and Village codes with selected panch and vill names

        Log.e("My Msg","Passing Values");
        // Must run first: it sets Distcd, Blkcd, Pancd, Vilcd and Testcnt, which everything below
        // reads.
        FindAddCodes(Dist,Block,PSel,VSel);

            String gid = inputTestid.getText().toString();
            String latr = inputLat.getText().toString();
            String longr = inputLong.getText().toString();

            String ftype = spinnerst.getSelectedItem().toString();
            String ltype = spinnerLand.getSelectedItem().toString();

            Log.e("My Msg P:B:P:V",Distcd+", "+Blkcd+", "+Pancd+", "+Vilcd);
            String spincd=inputPin.getText().toString();
            // Vilcd and Blkcd must be numeric strings; Integer.parseInt throws NumberFormatException
            // otherwise.
            int vc=Integer.parseInt(Vilcd);
            int bc=Integer.parseInt(Blkcd);
            String tvname;
            Log.e("V Code :",Vilcd);
            // The code part of the test id falls back from village to block to district. Vilcd "1"
            // with Blkcd "205" gives "2050". Vilcd "1", Blkcd "1" and Distcd "10" give "10000".
            // Vilcd "37" is used as is.
            if (vc <= 1){
                if (bc <= 1){
                    tvname = Distcd + "000";
                }else{
                    tvname = Blkcd + "0";
                }
            }else{
                tvname = Vilcd;
            }
            // Four long soil labels are shortened to codes before saving. Any other label is
            // stored unchanged.
            if (ltype.equals("Old alluvium Light Textured")) {
                ltype = "OALT";
            }
            else if (ltype.equals("Recent alluvium Non Calcareous Non Saline")) {
                ltype = "RANCNS";
            }
            else if (ltype.equals("Old alluvium Heavy Textured")) {
                ltype = "OAHT";
            }
            else if (ltype.equals("Young alluvium Calcareous")) {
                ltype = "YAC";
            }

            Log.e("V Code",tvname);

            // currdate fills two fields of the stored record.
            SimpleDateFormat edt = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String currdate = edt.format(new Date());
            SimpleDateFormat edt1 = new SimpleDateFormat("yyMM");
            // The test id is the yyMM prefix, then "-", tvname, "-" and a three-digit serial. A
            // count of "7" gives serial 8, written "-008", and "41" gives "-042". Above 999 no
            // branch matches, and the id keeps only the yyMM prefix.
            String Testid=edt1.format(new Date());
            int in2 = Integer.parseInt(Testcnt);
            Log.e("Test Cnt",Testcnt);
            int in21=in2+1;
            if (in21<=9) {
                Testid = Testid + "-" + tvname + "-00" + in21;
            }
            else if (in21<=99) {
                Testid = Testid + "-" + tvname + "-0" + in21;
            }
            else if (in21<=999) {
                Testid = Testid + "-" + tvname + "-" + in21;
            }
            Log.e("Testid :",Testid);
            String cstat="N";
            // The record is saved with status "N", the pin code and the shortened soil code.
            dbMaster.addRegM(gid,latr,longr,ftype,Distcd,Blkcd,Pancd,Vilcd,Testid,currdate,mynumber,currdate,cstat,spincd,ltype);
            Log.e("IN DB", "record added");
            SimpleDateFormat leTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            String LastEntryTime = leTime.format(new Date());
            // Stores the time of this entry, to the second, through the handler.
            dbMaster.setLastEntry(LastEntryTime);
            GVariables.getInstance().setData("no");
            Log.e("IN DB", "record added");
            Log.e("Details Saved", "Calling Farmer");
            // The farmer screen receives the grid id, the new test id and the user id. CLEAR_TOP
            // removes any activities stacked above it.
            Intent i = new Intent(getApplicationContext(), regFarmer.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     i.putExtra("gid", gid);
                    i.putExtra("tid", Testid);
                    i.putExtra("mynum", mynumber);
                   startActivity(i);

            // closing this screen
            finish();

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // The success alert is shown after the background step. It always returns null, so the
            // result is not checked.
            showAlertDialog(regSample.this, "Registration Process",
                    "Registration Details Saved Successfully!", true);


        }
    }
    /**
     * The grid lookup and all its checks run in onPreExecute on the UI thread. doInBackground does
     * no work, and onPostExecute only dismisses the dialog.
     */
    class LoadGrid extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(regSample.this);
            pDialog.setMessage("Loading Grid Details. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the grid is being read.
            pDialog.setCancelable(false);
            pDialog.show();
            String lt=inputLat.getText().toString();
            String lg=inputLong.getText().toString();
            // The current latitude and longitude text is passed to the handler to find the grid
            // number.
            String gno = dbMaster.getGridNumber(lt,lg);
            String ngd="";
            // A grid number of 9 or more characters is read as an 8-character grid id. If the
            // ninth character is "-", the record count follows. Shorter values are shown as
            // they are. A longer value without "-" leaves the Test ID box unchanged.
            if (gno.length()>=9) {
                 // For example, "ABCDEFGH-5" gives ngd "ABCDEFGH" and nt "-", and the count "5" is
                 // then read after it.
                 ngd = gno.substring(0, 8);
                 String nt = gno.substring(8, 9);
                Log.e("Grid Returned", gno+" *** "+nt+" *** "+ngd);
                if (nt.equals("-")) {
                    // The whole count after the "-" is read, and shown in the message.
                    String rct = gno.substring(9);
                    // parseInt throws if the text after "-" is not a whole number. A count of 20
                    // or more clears the Test ID box and sends the user back to MainActivity.
                    if (Integer.parseInt(rct) >= 20) {
                        String drec = "This Grid Has Already Been Sampled with " + rct + " Records. Move to Another Location & Try Again!!!!";
                        Toast.makeText(getApplicationContext(), drec, Toast.LENGTH_LONG).show();
                        inputTestid.setText("");
                        Intent ma = new Intent(getApplicationContext(), MainActivity.class);
                        ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ma);
                        // closing this screen
                        finish();
                    } else {
                        Log.e("Grid :", "This is " + (Integer.parseInt(rct) + 1) + " Registration in Same Grid, Maximum 10 allowed.");
                        // The count is raised by one because this registration will add to it: a
                        // count of "5" is shown as the 6th sample, and the eight-character grid id
                        // goes into the Test ID box.
                        showAlertDialog(regSample.this, "Please Note",
                                "This is " + (Integer.parseInt(rct) + 1) + " Soil Sample Registration in Same Grid, Maximum 20 allowed.", true);
                        inputTestid.setText(ngd);
                    }
                }
            }
            else
            {
                // Values shorter than nine characters, the empty string included, are shown in the
                // Test ID box as they are.
                inputTestid.setText(gno);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // doInBackground does no work and returns a constant that onPostExecute ignores.
            return "1";
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }



}

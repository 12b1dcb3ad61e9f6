/*
 * Registers a farmer's details against a soil test whose test and grid ids arrive as Intent
 * extras. Spinner listeners copy each current selection into string fields. Those fields are read
 * later by SaveFarmer. The save button proceeds only when DatabaseHandler reports an image
 * recorded for the test. SaveFarmer then validates and stores the record and texts the farmer, all
 * in onPreExecute, while doInBackground does no work. onPostExecute picks a success or error
 * dialog from the shared SaveRec flag. Separate buttons open TakeImages for the same ids or return
 * to MainActivity.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mittibihar2425.pst.R;

public class regFarmer extends Activity {
    EditText inputGridid, inputTestid, inputFName, inputFFName, inputKhata, inputKhasra;
    EditText inputMobile, inputFarmSize, inputLankMark, inputFNameH, inputFFNameH, FarmerDBT;
    Spinner spinner1, spinner2, spinner3, SpinnerMobWA, FarmerSex, FarmerCast;
    AlertDialogManager alert = new AlertDialogManager();
    Button btnCreateProduct, btnClearScreen , btnTakeImage;
    /**
     * Built with this activity as context at field initialisation, before onCreate runs.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd2;
    Boolean isInternetPresent = false;
    private ProgressDialog pDialog;
    private static String url_create_farmer = "http://portal.example/create_farmerN.php" ;
    private static final String TAG_SUCCESS = "success";
    /**
     * Rtype, FarmUnit, IrrType, MobWAStat, fSex and fCast hold the latest spinner choices. tid,
     * gid and MyNumber come from the launching Intent, and proof is set just before saving.
     */
    String tid, gid, Rtype, FarmUnit, IrrType, proof, MyNumber, MobWAStat, fSex, fCast, fDBTNo;
    /**
     * "1" while every check has passed, "0" once one fails. onPreExecute writes it and
     * onPostExecute reads it to choose the dialog.
     */
    String SaveRec = "1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmer);
        //Call the Network Detector
        cd2 = new ConnectionDetector(getApplicationContext());
        Log.e("My Msg", "RegFarmer Started");

        inputGridid = (EditText) findViewById(R.id.inputGridId);
        inputTestid = (EditText) findViewById(R.id.inputTestId);
        inputFName = (EditText) findViewById(R.id.inputFarmer);
        inputFFName = (EditText) findViewById(R.id.inputFather);
        inputFNameH = (EditText) findViewById(R.id.inputFarmerH);
        inputFFNameH = (EditText) findViewById(R.id.inputFatherH);
        FarmerSex = (Spinner) findViewById(R.id.spinnerSex);
        FarmerCast = (Spinner) findViewById(R.id.spinnerCast);
        inputKhata = (EditText) findViewById(R.id.inputKhata);
        inputKhasra = (EditText) findViewById(R.id.inputKhasra);
        inputMobile = (EditText) findViewById(R.id.inputMobile);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        inputLankMark = (EditText) findViewById(R.id.inputLandmark);
        inputFarmSize = (EditText) findViewById(R.id.inputFarmsize);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        SpinnerMobWA = (Spinner) findViewById(R.id.spinnerPhoneType);
        FarmerDBT = (EditText) findViewById(R.id.inputDBTNo);
        // Listeners are attached to these local buttons. The fields of the same names are not
        // assigned by this method.
        Button btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        Button btnClearScreen = (Button) findViewById(R.id.btnClearScreen);
        Button btnTakeImage = (Button) findViewById(R.id.btnTakeImage);

        // The ids come from the caller and are shown read-only. Save, SMS and TakeImages all read
        // them back from these fields.
        inputTestid.setEnabled(false);
        inputGridid.setEnabled(false);

        Intent i = getIntent();
        // The launching Intent must carry the extras "tid", "gid" and "mynum"; all three are read
        // as strings.
        tid = i.getExtras().getString("tid");
        gid = i.getExtras().getString("gid");
        MyNumber = i.getExtras().getString("mynum");

        inputGridid.setText(gid);
        inputTestid.setText(tid);
        Log.e("Received", tid+" "+gid);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // Android reports the initial selection once the spinner is laid out, so each
                // field receives the first item's text even if the user never touches the spinner.
                Rtype = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        FarmerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                fSex = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        FarmerCast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                fCast = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                FarmUnit = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                IrrType = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // WhatsApp status of the farmer's mobile number
        SpinnerMobWA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                MobWAStat = parentView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Registration Button Click Event
        btnCreateProduct.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // save only when the image for this test has been taken
               String TImgFileName = "IMG"+tid+".jpg";
               if (db.CheckImageFile(TImgFileName) > 0)
                {new SaveFarmer().execute();}
               else
                  {Toast.makeText(getApplicationContext(), "Image for Selected Test Not Available/Taken, Can Not Save", Toast.LENGTH_LONG).show();}
            }
        });

        // Button Clear Fields Click Event
        btnClearScreen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Nothing in the form is cleared. The screen returns to MainActivity and finishes,
                // so unsaved input is discarded.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // Button CAllImages Click Event
        btnTakeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.e("Image", "Called Camera");
                Log.e("TestID Passed", inputTestid.getText().toString());
                // TakeImages receives "CalledFrom" as "regFarmer" plus the test and grid ids taken
                // from the read-only fields.
                Intent i = new Intent(getApplicationContext(), TakeImages.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("CalledFrom", "regFarmer");
                i.putExtra("TestId",inputTestid.getText().toString());
                i.putExtra("GridId",inputGridid.getText().toString());
                startActivity(i);
                Log.e("Image", "Finished Camera");
            }
        });

    }
    protected void sendSMS() {
        // 70 characters is the single-message limit for UCS-2 text, which Devanagari content
        // requires. The fixed Hindi text alone exceeds it, so the multipart branch is the one
        // taken.
        int MAX_SMS_MESSAGE_LENGTH   = 70;
        // Prefixes India's country code to the number. By the time this is called, validation has
        // required exactly 10 digits.
        String toPhoneNumber = "+91"+inputMobile.getText().toString();
        String smsMessage = "जांच के लिए आपके खेत की मिट्टी का सफलता पूर्वक पंजीकरण हो चुका है । आगे की प्रगति जानने अथवा मृदा स्वस्थ्य कार्ड देखने के लिए दिये गए लिंक को क्लिक करें :";
        smsMessage = smsMessage+"http://portal.example/CSDet.php?TGr=";
        // The link ends with grid id, a hyphen, then test id. For example, grid "12" and test "57"
        // give "12-57".
        smsMessage = smsMessage+inputGridid.getText().toString()+"-"+inputTestid.getText().toString();
        String SENT = "SMS_SENT";
        // Request code 0 and flags 0. This broadcast is attached only in the single-part branch;
        // the multipart call passes no sent intents.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                    new Intent(SENT), 0);

        try {
            SmsManager smsManager = SmsManager.getDefault();

            if(smsMessage.length() > MAX_SMS_MESSAGE_LENGTH) {
                // divideMessage splits the text into parts that each fit the encoding's limit, and
                // the parts are sent together as one multipart message.
                ArrayList<String> messageList = smsManager.divideMessage(smsMessage);
                smsManager.sendMultipartTextMessage(toPhoneNumber, null, messageList, null, null);
            } else
                smsManager.sendTextMessage(toPhoneNumber, null, smsMessage, sentPI, null);

            // Shown as soon as the send call returns. No delivery or sent confirmation is awaited.
            Toast.makeText(getApplicationContext(), "SMS sent.",
                        Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // Any exception from the SMS calls, such as a SecurityException when SMS permission is
            // not granted, ends here, and the save that preceded it is not undone.
            Toast.makeText(getApplicationContext(),
                        "Sending SMS failed.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Function to show an alert dialog with a success or failure icon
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
            // Empty handler. The dialog closes itself when its button is pressed.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

         // Showing Alert Message
        alertDialog.show();
    }
    public void clearscreen (){
        Log.e("Init Screen", "122");
        }
    /**
     * Background Async Task to save the farmer details
     * */
    class SaveFarmer extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Validation and saving happen here on the UI thread. An early return does not stop
            // the task: doInBackground and onPostExecute still run, and the latter sees SaveRec
            // "0" and shows the error dialog.
            super.onPreExecute();
            // Saving Details With SQL Data base to resolve For Old Devices
            // If Successfully Saved then Send a SMS

            pDialog = new ProgressDialog(regFarmer.this);
            pDialog.setMessage("Registering Farmer Details..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e("My Msg", "Passing Values");
            String gid = inputGridid.getText().toString();
            String tid = inputTestid.getText().toString();
            String fname = inputFName.getText().toString();
            String ffname = inputFFName.getText().toString();
            String fnameH = inputFNameH.getText().toString();
            String ffnameH = inputFFNameH.getText().toString();
            String Khata = inputKhata.getText().toString();
            String khasra = inputKhasra.getText().toString();
            String Fmob = inputMobile.getText().toString();
            String faadhar = "1111-1111-1111";
            String flandmark = inputLankMark.getText().toString();
            String farmsize = inputFarmSize.getText().toString();
            String FDBT = FarmerDBT.getText().toString();
            // Pattern gives day, abbreviated month name and four-digit year, then a 24-hour time.
            // The month name follows the device's default locale.
            SimpleDateFormat edt = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String currdate = edt.format(new Date());
            Log.e("Testid :", tid);
            String cstat = "N";
            Log.e("SaveRec", SaveRec);
            // Checks run in a fixed order: name, mobile blank, farm size blank, mobile length,
            // sex, caste, WhatsApp status. The first failure marks its view and returns, so only
            // one error is shown per attempt. For example, a mobile of "98765" passes the blank
            // check and fails the length check.
            if (TextUtils.isEmpty(fname)) {
                SaveRec = "0";
                inputFName.setError( "Farmer Name Canot Not Be Blank" );
                return;
            }
            else
               {SaveRec = "1";
                Log.e("SaveRec", SaveRec);}
            if(TextUtils.isEmpty(Fmob)){
                SaveRec = "0";
                inputMobile.setError( "Farmer's Mobile Number Canot Not Be Blank" );
                return;
            }
            else
            {SaveRec = "1";}
            if(TextUtils.isEmpty(farmsize)){
                SaveRec = "0";
                inputFarmSize.setError( "Farm Size (Available Area with Farmer) Canot Not Be Left Blank" );
                return;
            }
            else
            {SaveRec = "1";}
            // Length is counted in characters, not digits, so any 10-character entry passes this
            // check.
            if(Fmob.length() != 10){
                SaveRec = "0";
                inputMobile.setError( "Farmer's Mobile Number is Wrong" );
                return;
            }
            else{SaveRec = "1";}
            // A spinner value shorter than two characters counts as no choice. The selected item
            // view is cast to TextView so the error mark appears on the spinner itself.
            if(fSex.length() < 2){
                SaveRec = "0";
                TextView errorText = (TextView)FarmerSex.getSelectedView();
                errorText.setError("Select Gender/Sex");
                return;
            }
            else{SaveRec = "1";}
            if(fCast.length() < 2){
                SaveRec = "0";
                TextView errorText2 = (TextView)FarmerCast.getSelectedView();
                errorText2.setError("Select Cast Category");
                return;
            }
            else{SaveRec = "1";}
            if(MobWAStat.length() < 2){
                SaveRec = "0";
                TextView errorText3 = (TextView)SpinnerMobWA.getSelectedView();
                errorText3.setError("Select WhatsApp Status for the given Mobile Number");
                return;
            }
            else{SaveRec = "1";}

            Log.e("SaveRec", SaveRec);
            Log.e("FSize - FUnit:", farmsize+" - "+FarmUnit);
            proof = "Aadhar";
            // Reached only after every check has set SaveRec to "1". The local write is issued
            // before sendSMS, so a farmer is texted only after the addRegD call.
            if (SaveRec == "1") {
                Log.e("Save Res","Saving");
                // Rtype, FarmUnit and IrrType are not validated and carry whatever their spinners
                // last reported.
                db.addRegD(gid, tid, fname, ffname, Fmob, Khata, khasra, Rtype, currdate, cstat, faadhar, flandmark, farmsize, FarmUnit, IrrType, proof, fnameH, ffnameH, fSex, fCast, FDBT, MobWAStat);
                sendSMS ();
                Toast.makeText(getApplicationContext(), "Farmer's Details Saved Successfully", Toast.LENGTH_LONG).show();
            }
        }

        protected String doInBackground(String... args) {
            // No background work is done. The "1" returned here reaches onPostExecute as file_url
            // and is not used there.
            return "1"; }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // The dialog is chosen from SaveRec as left by onPreExecute, not from the value
            // doInBackground returned.
            if (SaveRec == "1"){
                showAlertDialog(regFarmer.this, "Registration Process", "Farmer's Details Saved Successfully!", true);
            } else {
                showAlertDialog(regFarmer.this, "Error Found While Saving", "Farmer's Details Can Not Be Saved, Check & Correct Errors", false);
            }
        }

    }
}

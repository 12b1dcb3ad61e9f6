/*
 * Collects a farmer's details for a soil test and stores them in the local database through
 * DatabaseHandler. onCreate binds the form, copies each spinner's choice into a field as the user
 * picks it, and checks the test id against local records when that field loses focus. The save
 * button first needs a stored image named after the test id, then runs SaveFarmer. SaveFarmer's
 * onPreExecute validates the fields in a fixed order and writes the record on the UI thread, and
 * onPostExecute reports the outcome through the shared SaveRec flag. The clear button returns to
 * MainActivity.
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
import java.util.Date;

import mittibihar2425.pst.R;

public class addFarmers extends Activity {

    // Progress Dialog
    private ProgressDialog pDialog;

    JSONParser jsonParser = new JSONParser();
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Built with the activity as context when the field is set up; this one instance serves the
     * focus check, the image check and the final insert.
     */
    DatabaseHandler db = new DatabaseHandler(this);

    EditText inputGridid,inputTestid,inputFName,inputFFName,inputFNameH,inputFFNameH, inputKhata,inputKhasra,inputMobile,inputLankMark,inputFarmSize,FarmerDBT;
    Spinner spinner1,spinner2,spinner3,spinnerPhoneType,FarmerSex,FarmerCast;

    /**
     * The spinner listeners below write these choices and SaveFarmer reads them; until a listener
     * has fired, each stays null.
     */
    String Rtype,FarmUnit,IrrType,proof,fSex,fCast,MobWAStat,fDBTNo,MyNumber,gid,tid;

    Boolean isInternetPresent = false;
    ConnectionDetector cd2;

    // Server URL for farmer registration
    private static String url_create_farmer = "http://farmregistry.example/create_farmerN.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
   /**
    * "1" or "0" flag shared between onPreExecute and onPostExecute; it is the only way
    * onPostExecute learns whether validation passed and the record was written.
    */
   String SaveRec = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmer);
        cd2 = new ConnectionDetector(getApplicationContext());
        Button btnCreateProduct;
        Button btnClearScreen;
        Log.e("My Msg","RegFarmer Started");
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
        FarmerDBT= (EditText) findViewById(R.id.inputDBTNo);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        inputLankMark = (EditText) findViewById(R.id.inputLandmark);
        inputFarmSize = (EditText) findViewById(R.id.inputFarmsize);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinnerPhoneType = (Spinner) findViewById(R.id.spinnerPhoneType);
        // Create button
        btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        btnClearScreen = (Button) findViewById(R.id.btnClearScreen);
        Intent i=getIntent();
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle carrying "mynum".
        MyNumber=i.getExtras().getString("mynum");

        Log.e("Received",tid+ " "+gid);
        // Catches an unknown test id as soon as the user leaves the field, before the save button
        // is pressed.
        inputTestid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // code to execute when EditText loses focus
                    if (db.checkRecord(inputTestid.getText().toString()) == "0") {
                        inputTestid.setError("Test Id Not Found on Your Mobile, Entry to this Test Not Allowed");
                        inputTestid.setText("");
                    }
                }
            }
        });

        // Each listener stores the selected item's text in its field; nothing is stored when
        // nothing is selected.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Rtype=parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        FarmerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                fSex = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        FarmerCast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                fCast = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                FarmUnit=parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                IrrType = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinnerPhoneType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                MobWAStat = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // button click event
        btnCreateProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // save only when the test's image has been taken
                tid= inputTestid.getText().toString();
                // The image name is built from the test id, e.g. test id "123456789012345" gives
                // "IMG123456789012345.jpg".
                String TImgFileName="IMG" + tid+".jpg";

                // A count above zero means the image for this test is recorded, so the save is
                // allowed; otherwise only a toast is shown and SaveFarmer never runs.
                if (db.CheckImageFile(TImgFileName)>0) {
                    new SaveFarmer().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Image for Selected Test Not Available/Taken, Can Not Save", Toast.LENGTH_LONG).show();
                }
            }

        });

        // button click event
        btnClearScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the back stack by
                // removing the activities above it, and finish() drops this form as well.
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

    public void clearscreen() {
        Log.e("Init Screen","122");
    }
    /**
     * Async Task that validates and saves the farmer details locally
     * */
    class SaveFarmer extends AsyncTask<String, String, String> {

        /**
         * Shows the progress dialog, validates the input and saves the record
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before validation starts and is dismissed in onPostExecute,
            // whether or not the record was saved.
            pDialog = new ProgressDialog(addFarmers.this);
            pDialog.setMessage("Registering Farmer Details..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e("My Msg","Passing Values");


            // These locals shadow the gid and tid fields, so the fields are not changed by
            // validation.
            String gid= inputGridid.getText().toString();
            String tid= inputTestid.getText().toString();
            String fname = inputFName.getText().toString();
            String ffname = inputFFName.getText().toString();
            String fnameH = inputFNameH.getText().toString();
            String ffnameH = inputFFNameH.getText().toString();
            String Khata = inputKhata.getText().toString();
            String khasra = inputKhasra.getText().toString();
            String Fmob = inputMobile.getText().toString();
            String faadhar = "1111-1111-1111";
            String flandmark = inputLankMark.getText().toString();
            String farmsize= inputFarmSize.getText().toString();
            String FDBT= FarmerDBT.getText().toString();


            // Pattern gives day, abbreviated month name, four-digit year and 24-hour time; the
            // resulting string is stored as the record's date.
            SimpleDateFormat edt = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String currdate= edt.format(new Date());
            Log.e("Testid :",tid);
            // Each new record is stored with status "N".
            String cstat="N";
            Log.e("SaveRec",SaveRec);
            // Each check sets SaveRec to "0", marks its field and returns at the first failure,
            // which skips the later checks and the insert; the task still goes on to
            // doInBackground and onPostExecute, which then shows the error dialog. For example, a
            // 7-character grid id stops here.
            if (gid.length()!=8) {
                SaveRec="0";
                inputGridid.setError("Grid Id Must be of 08 Characters");
                return;
            } else {
                SaveRec="1";
            }
            // The local lookup runs before the length check, but its result is only used once the
            // length is exactly 15.
            String Tstat= db.checkRecord(inputTestid.getText().toString());
            // Test id must be exactly 15 characters; 14 or 16 both fail.
            if (tid.length()!=15) {
                SaveRec="0";
                inputTestid.setError("TestId Must be of 15 Characters");
                return;
            }
            else if (Tstat=="0") {
                inputTestid.setError("Test Id Not Found on Your Mobile, Entry to this Test Not Allowed");
                inputTestid.setText("");
                SaveRec="0";
                return;
            }
            else {
                SaveRec="1";
            }

            // TextUtils.isEmpty treats both null and "" as blank.
            if (TextUtils.isEmpty(fname)) {
                SaveRec="0";
                inputFName.setError("Farmer Name Canot Not Be Blank");
                return;
            } else {
                SaveRec="1";
            }
            Log.e("SaveRec",SaveRec);

            if (TextUtils.isEmpty(farmsize)) {
                SaveRec="0";
                inputFarmSize.setError("Farm Size (Available Area with Farmer) Canot Not Be Left Blank");
                return;
            } else {
                SaveRec="1";
            }

            // The blank check comes first, so an empty number gets the "cannot be blank" message
            // instead of the wrong-length one.
            if (TextUtils.isEmpty(Fmob)) {
                SaveRec="0";
                inputMobile.setError("Farmer's Mobile Number Canot Not Be Blank");
                return;
            } else {
                SaveRec="1";
            }

            // Only the length is checked here: any 10 characters pass, and "98765" fails.
            if (Fmob.length()!=10) {
                SaveRec="0";
                inputMobile.setError("Farmer's Mobile Number is Wrong");
                return;
            } else {
                SaveRec="1";
            }


            // proof is always Aadhar
            proof="Aadhar";

            // A spinner choice shorter than 2 characters counts as no choice; the error is shown
            // on the spinner's selected view, which is cast to TextView.
            if (MobWAStat.length() < 2) {
                SaveRec="0";
                ((TextView) spinnerPhoneType.getSelectedView()).setError("Select WhatsApp Status for the given Mobile Number");
                return;
            } else {
                SaveRec="1";
            }

            if (fSex.length() < 2) {
                SaveRec="0";
                ((TextView) FarmerSex.getSelectedView()).setError("Select Gender/Sex");
                return;
            } else {
                SaveRec="1";
            }

            if (fCast.length() < 2) {
                SaveRec="0";
                ((TextView) FarmerCast.getSelectedView()).setError("Select Cast Category");
                return;
            } else {
                SaveRec="1";
            }



            Log.e("SaveRec",SaveRec);
            Log.e("FSize - FUnit:",farmsize+" - "+FarmUnit);
            // This point is only reached after every check above has passed, so SaveRec is "1"
            // here.
            if (SaveRec=="1")
            {Log.e("Save Res","Saving");
                // Arguments must follow addRegD's parameter order; every record gets the same
                // fixed faadhar string and proof "Aadhar".
                db.addRegD(gid,tid,fname, ffname,Fmob, Khata,khasra, Rtype, currdate,cstat, faadhar,flandmark
                        ,farmsize,FarmUnit,IrrType,proof, fnameH, ffnameH,fSex,fCast,FDBT,MobWAStat);
                Toast.makeText(getApplicationContext(), "Farmer's Details Saved Successfully", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Nothing to do in the background; saving happens in onPreExecute
         * */
        @Override
        protected String doInBackground(String... args) {

            // The returned value is passed to onPostExecute, which ignores it and decides by
            // SaveRec.
            return "1";
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // SaveRec is "1" only when onPreExecute ran to the insert; any early return left it at
            // "0".
            if (SaveRec=="1")
            {
                showAlertDialog(addFarmers.this, "Registration Process", "Farmer's Details Saved Successfully!",true);
            }
            else
            {
                showAlertDialog(addFarmers.this, "Error Found While Saving", "Farmer's Details Can Not Be Saved, Check & Correct Errors",false);
            }
        }
    }


}

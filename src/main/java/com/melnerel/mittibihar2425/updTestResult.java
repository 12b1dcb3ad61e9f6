/*
 * Lets a user enter one test result (grid id, test id, date, result type and twelve measured
 * values) and post it to a web endpoint. onCreate wires up the fields, a date picker, a lookup of
 * the test/grid pair through DatabaseHandler that runs when the test id field loses focus, and the
 * save and exit buttons. Saving runs SaveTestResult: onPreExecute reads and validates the fields
 * on the UI thread, doInBackground repeats the lookup, checks connectivity and posts the values,
 * and onPostExecute clears the form or reports failure. The phases pass their outcome through
 * activity fields, chiefly SaveRec, rather than through the task's return value.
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

import java.util.ArrayList;
import java.util.List;

import mittibihar2425.pst.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class updTestResult extends Activity {

	/**
	 * Used only in doInBackground, to check connectivity before anything is posted.
	 */
	ConnectionDetector cd2;
    // Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	 
	
	
	/**
	 * Built with the activity as context; its checkTestGrid lookup is called both from the focus
	 * listener and from the save task, each time off the UI thread.
	 */
	DatabaseHandler db = new DatabaseHandler(this);
	
	
    /**
     * Kept as a field so onPreExecute can show it and onPostExecute can dismiss it.
     */
    private ProgressDialog pDialog;

    // JSON Parser
    JSONParser jsonParser = new JSONParser();
    
	// update url for Test Results
    private static String url_update_result = "http://api.example/update_tResult.php";
     
    // info for response
    private static final String TAG_SUCCESS = "success";
    

    
    /**
     * Copies of the form taken on the UI thread so doInBackground can read them without touching
     * views; Rtype comes from the spinner and MyNumber from the launching intent.
     */
    String gid,tid,valPh,valEc,valOc,valN,valP,valK,valB,valS,valZn,valCu,valFe,valMn,tdate,Rtype,MyNumber;
    Button btnCreateProduct, btnClearScreen;
    EditText inputGridid,inputTestid,inputTestDate;
    EditText inputPH, inputEC, inputOC, inputN,inputP,inputK;
    EditText inputB,inputS,inputZn,inputCu,inputFe, inputMn;
    
    Spinner spinnerRes;
    
    
	Boolean isInternetPresent = false;
	/**
	 * Outcome flag shared by the three save phases: "1" means continue or saved, "0" means
	 * validation, lookup, connectivity or the server reply failed. It lives on the activity, so a
	 * value survives between saves until the next validation pass overwrites it.
	 */
	String SaveRec = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout);


		// Connection Detector
		cd2 = new ConnectionDetector(getApplicationContext());

		Log.e("My Msg", "RegFarmer Started");
		
		////////////////////////////////////////// Assign XML Fields To Objects /////////////////////////////////
		
        inputGridid = (EditText) findViewById(R.id.inputGridId);
        inputTestid = (EditText) findViewById(R.id.inputTestId);
        inputTestDate = (EditText) findViewById(R.id.inputTestDate);
        spinnerRes = (Spinner) findViewById(R.id.spinnerRes);
        inputPH = (EditText) findViewById(R.id.inputPH);
        inputEC= (EditText) findViewById(R.id.inputEC);
        inputOC = (EditText) findViewById(R.id.inputOC);
        inputN = (EditText) findViewById(R.id.inputN);
        inputP = (EditText) findViewById(R.id.inputP);
        inputK = (EditText) findViewById(R.id.inputK);
        inputB = (EditText) findViewById(R.id.inputB);
        inputS = (EditText) findViewById(R.id.inputS);
        inputZn = (EditText) findViewById(R.id.inputZn);
        inputCu = (EditText) findViewById(R.id.inputCu);
        inputFe = (EditText) findViewById(R.id.inputFe);
        inputMn = (EditText) findViewById(R.id.inputMn);
        
        // For Date Picker
        new TextViewDatePicker(this, inputTestDate);

        
        Button btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        Button btnClearScreen = (Button) findViewById(R.id.btnClearScreen);
        ////////////////////////// Getting user name passed by the calling screen //////////////////////////////////
        
        Intent i = getIntent();
        // The launching screen must supply a "Uname" extra; it is later posted as updby to record
        // who entered the result.
        MyNumber = i.getExtras().getString("Uname");
        Log.e("My Number " , MyNumber);

        
        ////////////// Adding Events on UI (Buttons) ///////////////////////
        
        
        ///////////// Matching TEST ID AND Gird ID ////////////////////
        inputTestid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs only when focus leaves the test id field, that is once the user
                // has moved on from typing it.
                if(hasFocus == false) {
            	        
                	
                	// Both ids are read at this moment, so the grid id must already be filled in
                	// for the pair to match.
                	gid=inputGridid.getText().toString();
                	tid=inputTestid.getText().toString();
                	Log.e("Sending", gid + " " + tid);
                	// The server is asked off the UI thread, and the field is marked when it answers.
                	new AsyncTask<String, Void, String>() {
                	@Override
                	protected String doInBackground(String... ids) {
                	    return db.checkTestGrid(ids[0], ids[1]);
                	}

                	@Override
                	protected void onPostExecute(String tstat) {
                	Log.e("Search Result", tstat);
                	
                	if (tstat == "") 
                	{
                		// On a miss the test id is cleared so it must be re-entered; the save task
                		// repeats the same lookup, so this gives earlier feedback rather than
                		// being the only guard.
                		inputTestid.setError("Matching Test Id & Grid Not Found on the Server, Mey Be Test Result Already Entered");
                		inputTestid.setText("");
                		return;
                	}
                	}
                	}.execute(tid, gid);
                }
            }
        });
        
			        
        spinnerRes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the text of the chosen entry, which is posted as rtype; it stays null
                // until the spinner reports a selection.
                Rtype = parentView.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        
        
        
 
			        // button click event
			        btnCreateProduct.setOnClickListener(new View.OnClickListener() {
			 
			            @Override
			            public void onClick(View view) {
			                // validating and saving the test result
			                new SaveTestResult().execute();
			                
			            }
			        });
			 
			        btnClearScreen.setOnClickListener(new View.OnClickListener() {
				    	 
		                @Override
		                public void onClick(View view) {
		                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
		                    
		                    // CLEAR_TOP removes activities stacked above an existing MainActivity,
		                    // and finish() drops this screen, so Back does not return to a
		                    // half-filled form.
		                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    startActivity(i);
		                    finish();
		                }
		            });
		    }
		            
			     
			    /**
			     * Shows a one-button alert whose icon follows status, success or fail drawable;
			     * the OK handler adds nothing to the dialog's default dismissal.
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
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			 
			            }
			        });
			 
			        // Showing Alert Message
			        alertDialog.show();
			    }
    
     public void clearscreen()
     {

    	 Log.e("Init Screen", "122");
     }
    
    /**
     * Runs one save attempt; tstat keeps the lookup result from doInBackground so onPostExecute
     * can decide whether to flag the test id.
     */
    class SaveTestResult extends AsyncTask<String, String, String> {
        String tstat;
    	 
        /**
         * Shows the progress dialog, validates the input; doInBackground saves the test result
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(updTestResult.this);
            pDialog.setMessage("Registering Farmer Details..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        
            Log.e("My Msg", "Passing Values");
            
            // Views are read here because they may only be touched on the UI thread;
            // doInBackground works only on these copies.
            gid=inputGridid.getText().toString();
        	tid=inputTestid.getText().toString();
        	tdate=inputTestDate.getText().toString();
        	valPh = inputPH.getText().toString();
        	valEc=inputEC.getText().toString();
        	valOc=inputOC.getText().toString();
        	valN=inputN.getText().toString();
        	valP=inputP.getText().toString();
        	valK=inputK.getText().toString();
        	valB=inputB.getText().toString();
        	valS=inputS.getText().toString();
        	valZn=inputZn.getText().toString();
        	valCu=inputCu.getText().toString();
        	valFe=inputFe.getText().toString();
        	valMn=inputMn.getText().toString();
        	
        	  Log.e("Testid :",tid);
        	  Log.e("SaveRec",SaveRec);
        	  
        	  // Checks run in form order and stop at the first failure, leaving SaveRec at "0" and
        	  // an error on that one field; for example a 7-character grid id such as "1234567"
        	  // fails here and the test id is never examined. Each passing check sets SaveRec back
        	  // to "1", so a "0" left by an earlier attempt does not block this one.
        	  if (gid.length() != 8)
        	  {
        		  SaveRec="0";
        		  inputGridid.setError("Grid Id Must be of 08 Characters");
        		  return;
        	  } else {
        		  SaveRec="1";
        	  }

        	  // The test id must be exactly 15 characters; shorter and longer values are both
        	  // rejected.
        	  if (tid.length() != 15) 
        	  { 
        		  SaveRec="0"; 
        		  inputTestid.setError("TestId Must be of 15 Characters");
        		  return;
        	  } else {
        		  SaveRec="1";
        	  }
        	  
        	  
      
        	  
        	  // The remaining fields only need to be non-empty; their text is not parsed, so any
        	  // input such as "abc" passes and is posted unchanged.
        	  if (TextUtils.isEmpty(tdate)) { SaveRec="0"; inputTestDate.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valPh)) { SaveRec="0"; inputPH.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valEc)) { SaveRec="0"; inputEC.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valOc)) { SaveRec="0"; inputOC.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valN)) { SaveRec="0"; inputN.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valP)) { SaveRec="0"; inputP.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valK)) { SaveRec="0"; inputK.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valB)) { SaveRec="0"; inputB.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valS)) { SaveRec="0"; inputS.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valZn)) { SaveRec="0"; inputZn.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valCu)) { SaveRec="0"; inputCu.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valFe)) { SaveRec="0"; inputFe.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}
        	  if (TextUtils.isEmpty(valMn)) { SaveRec="0"; inputMn.setError("Test Date Canot Not Be Blank"); return; } else {SaveRec="1";}

        	
        }

        @Override
        protected String doInBackground(String... args) {
        	// When validation failed the whole body is skipped and the method still returns "1";
        	// the real outcome is whatever SaveRec holds when onPostExecute reads it.
        	if (SaveRec == "1")
        		{
        	  // The lookup is repeated because the ids may have changed since the focus check; a
        	  // miss stops the save before any network use.
        	  tstat = db.checkTestGrid(tid, gid);
        	  Log.e("Search Result", tstat);
       	 	  if (tstat == "") 
              	{
              		SaveRec="0"; 
              		return "0";
              	}
            	Log.e("Save Res","Saving");
            	// Connectivity is checked only after the pair matched; without a connection
            	// SaveRec becomes "0" and nothing is sent.
            	isInternetPresent = cd2.isConnectingToInternet();
            	Log.e("After ST",isInternetPresent.toString());
            	
            	if (isInternetPresent) {
            	
            	Log.e("My Msg", "Internet Present");
        	    // These names are the form keys the endpoint receives, one per captured field plus
        	    // updby for the user taken from the intent.
        	    List<NameValuePair> params = new ArrayList<NameValuePair>();
        	    params.add(new BasicNameValuePair("gid", gid));
        	    params.add(new BasicNameValuePair("tid", tid));
        	    params.add(new BasicNameValuePair("tdate", tdate));
        	    params.add(new BasicNameValuePair("rtype", Rtype ));
        	    params.add(new BasicNameValuePair("valph", valPh ));
        	    params.add(new BasicNameValuePair("valec", valEc));
        	    params.add(new BasicNameValuePair("valoc", valOc));
        	    params.add(new BasicNameValuePair("valn", valN));
        	    params.add(new BasicNameValuePair("valp", valP));
        	    params.add(new BasicNameValuePair("valk", valK));
        	    params.add(new BasicNameValuePair("valb", valB));
        	    params.add(new BasicNameValuePair("vals", valS));
        	    params.add(new BasicNameValuePair("valzn", valZn));
        	    params.add(new BasicNameValuePair("valcu", valCu));
        	    params.add(new BasicNameValuePair("valfe", valFe));
        	    params.add(new BasicNameValuePair("valmn", valMn));
        	    
        	    params.add(new BasicNameValuePair("updby", MyNumber));

        	    Log.e("tid",tid);

        	    
        	    
           
        	    Log.e("My Msg", "cALLing JSON");
        	    Log.e("My Msg", params.toString()); 
           
       
        	    // A blocking POST, allowed here because this runs on the background thread; the
        	    // parsed JSON reply decides the outcome.
        	    JSONObject json = jsonParser.makeHttpRequest(url_update_result,  "POST", params);  // Method .POST is WebService Method
        	// check log cat from response
        	    Log.d("Create Response", json.toString()); 
        	    
        	    try {
                    // Checking for SUCCESS TAG
                    int success = json.getInt(TAG_SUCCESS);
                    
                    String ss = String.valueOf(success);
                    Log.e("Response - Success", ss);
                    
                    // Only a success value of 1 leaves SaveRec at "1"; any other number, or a
                    // reply without a numeric success key (JSONException), marks the save failed.
                    if (success == 1) {
                    	Log.e(" Success Code Running", ss);

                    } else {
                    	SaveRec="0";
                    }
                    }
        	    
        	    catch (JSONException e) {
                    e.printStackTrace();
                    SaveRec="0";
                }
        	    } else {
        	    	SaveRec="0";
        	    }
			}
			// onPostExecute ignores this value; every outcome reaches it through SaveRec and
			// tstat.
			return "1";
		}

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            
            // A lookup miss flags and clears the test id here, and the branch below then also
            // shows the failure alert, since SaveRec is "0".
            if (tstat == "")
            {
        		  	inputTestid.setError("Matching Test Id & Grid Not Found on the Server, Entry to this Test Not Allowed");
              		inputTestid.setText("");
            }
            // On success the form is emptied for the next entry and focus returns to the grid id;
            // the spinner selection and Rtype are left as they were.
            if (SaveRec == "1")
			{
				Log.e("Reset Screen","Reset Fields");
                inputGridid.setText("");
                inputTestid.setText("");
                inputTestDate.setText("");
                inputPH.setText("");
                inputEC.setText("");
                inputOC.setText("");
                inputN.setText("");
                inputP.setText("");
                inputK.setText("");
                inputB.setText("");
                inputS.setText("");
                inputZn.setText("");
                inputCu.setText("");
                inputFe.setText("");
                inputMn.setText("");
                
				inputGridid.requestFocus();
                Log.e("Reset Screen","All Clear");
            	showAlertDialog(updTestResult.this, "Test Result Saving Process","Test Result Saved Successfully!", true);
            	
			} else {
			
            	// Every failure (validation, lookup, connectivity, server reply) ends here with
            	// the same message; the specific cause shows only as a field error or in the log.
            	showAlertDialog(updTestResult.this, "Error Found While Saving","Test Results Can Not Be Saved, Check & Correct Errors", false);
			} 
        }
     
    }
}

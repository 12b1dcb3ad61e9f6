/*
 * Runs the sign-in screen. At creation it checks connectivity once. When offline it shows a
 * non-cancelable dialog and a five-second timer that returns to MainActivity; the rest of onCreate
 * still runs, so the button is wired either way. A click sends the typed id and password through
 * UserFunctions.loginUser on a worker thread. On a success value of 1 the reply's "user" object is
 * written through DatabaseHandler and MainActivity opens. The timer field is shared with
 * onDestroy, which cancels it.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mittibihar2425.pst.R;

import org.json.JSONException;
import org.json.JSONObject;

public class login extends Activity {
	EditText LoginId, Password;
	Button btnLogin;
	private ProgressDialog pDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
    
	TextView loginErrorMsg;
	String uname,pwd;
	CountDownTimer timer;
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	private static String KEY_ERROR_MSG = "error_msg";
	/**
	 * Keys read from the nested "user" object. They are passed to addUser in this order: id, name,
	 * password, district, block.
	 */
	private static final String KEY_UID = "USERID";
	private static final String KEY_UNAME = "MEMBERNAME";
	private static final String KEY_PWD = "UPWD";
	private static final String KEY_DIST = "DISTRICT";
	private static final String KEY_BLOCK = "BLOCK";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        //Call the Network Detector
        cd = new ConnectionDetector(getApplicationContext());
        // Checked only here, at creation. Losing the connection later does not bring the offline
        // dialog back.
        isInternetPresent = cd.isConnectingToInternet();

        Log.e("My MSG:", "login started");
        Log.e("NET STAT:", isInternetPresent.toString());
        //checking Internet
        if (!isInternetPresent) {
				// We can not connect : show a progress dialog, then return to the main screen
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Internet Not Available, Please Try after Activation ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                
                // Runs 5000 ms with a 1 ms tick. onTick is empty, so only onFinish has an effect,
                // about five seconds after start.
                timer = new CountDownTimer(5000,1) {
                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {
                        pDialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                		// If MainActivity is already in the task, the activities above it are
                		// cleared instead of a new copy being stacked.
                		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(i);
                        finish();
                    }
                }.start();
        }
   	
        
        // Importing all assets like button, text view, edittext from login.xml
        LoginId = (EditText) findViewById(R.id.loginId);
        Password = (EditText) findViewById(R.id.Password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        loginErrorMsg = (TextView) findViewById(R.id.login_error);
       
    	 /**
	         * Login button click event
	         **/
	        btnLogin.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
	        	    // The text is read at click time. The values are captured by the anonymous
	        	    // task, so later edits do not change a request already in flight.
	        	    String uid   = LoginId.getText().toString();
	        	    String password = Password.getText().toString();
	        	
	        	    UserFunctions userFunction = new UserFunctions();
	        	    // The server is asked off the UI thread, and its answer is read when it comes.
	        	    new AsyncTask<Void, Void, JSONObject>() {
	        	    @Override
	        	    protected JSONObject doInBackground(Void... args) {
	        	        // Runs on a worker thread. Its returned object is handed to onPostExecute
	        	        // on the UI thread, where the views may be touched.
	        	        return userFunction.loginUser(uid, password);
	        	    }

	        	    @Override
	        	    protected void onPostExecute(JSONObject json) {
	        	 
	        	    // check for login response
	        	    try {
	                  // org.json's getString throws JSONException when the key is absent, so a
	                  // reply without "success" ends in the catch below rather than at this test.
	                  if (json.getString(KEY_SUCCESS) != null) {
                          loginErrorMsg.setText("");
	                      String res = json.getString(KEY_SUCCESS); 
	                      // A string such as "1" parses to 1 and logs the user in. Any other
	                      // number, such as "0", shows the incorrect-credentials text.
	                      if(Integer.parseInt(res) == 1){
	    	                // user successfully logged in
	    	                // Store user details in SQLite Database
                             Log.e("mY mSG: Json User res", "Received");
	    	                 DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	    	                 JSONObject json_user = json.getJSONObject("user");
	    	
	    	                // Clear all previous data in database
	    	                 userFunction.logoutUser(getApplicationContext());
                             Log.e("Json User", "Adding User");
	    	                 // Each getString throws if its key is missing from "user". In that
	    	                 // case no row is added and the catch shows the error text.
	    	                 db.addUser(json_user.getString(KEY_UID), json_user.getString(KEY_UNAME), json_user.getString(KEY_PWD), json_user.getString(KEY_DIST), json_user.getString(KEY_BLOCK));
                             Log.e("mY mSG: Json User res", "User Added");
	    	                // Launch Dashboard Screen
	    	                 Intent dashboard = new Intent(getApplicationContext(), MainActivity.class);
	    	                 // Unlike the offline path, no CLEAR_TOP flag is set here. The
	    	                 // finish() below removes the login screen from the back stack, so
	    	                 // Back does not return to it.
	    	                 startActivity(dashboard);
	    	                                                                                                                
	    	                // Close Login Screen
	    	                finish();
	                      }else{
	                    	  // Error in login
	                    	  loginErrorMsg.setText("Incorrect username/password");
	                      }
	        	    }
	        	    } catch (JSONException e) {
	        	    e.printStackTrace();
	        	    // No success key or no user: the login failed all the same
	        	    loginErrorMsg.setText("Incorrect username/password");
	        	}
	        	    }
	        	    }.execute();
	        }
	
	    });	        

	 }

	// the timer would open the dashboard after this screen has gone
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the offline path creates the timer. When a connection was present the field is
		// still null, hence the check.
		if (timer != null) timer.cancel();
	}
}

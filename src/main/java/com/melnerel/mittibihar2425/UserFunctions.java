/*
 * Handles login and the session. loginUser posts the id and password and hands back the server's
 * JSON. The other methods read or clear the login table through a new DatabaseHandler on each
 * call. A user counts as logged in exactly when the login table has a row.
 */
package com.melnerel.mittibihar2425;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

    private JSONParser jsonParser;

    private static String loginURL = "http://portal.example/login.php";

    public UserFunctions() {
        jsonParser = new JSONParser();
    }

    /**
     * Asks the server for the user; its answer has success 1 and the user, or success 0
     */
    public JSONObject loginUser(String uid, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("password", password));
        // getJSONFromUrl always posts; a network or parse failure gives an empty JSONObject, so
        // success is then missing.
        return jsonParser.getJSONFromUrl(loginURL, params);
    }

    public boolean isUserLoggedIn(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        return db.getUserDetails().size() > 0;
    }

    // the logged-in user's id, "" when nobody is logged in
    public String UserDet(Context context) {
        return userValue(context, "uid");
    }

    public String UserDist(Context context) {
        return userValue(context, "district");
    }

    public String UserBlock(Context context) {
        return userValue(context, "block");
    }

    /**
     * A missing key or an empty table gives "" rather than null, so callers can compare the text
     * directly.
     */
    private String userValue(Context context, String key) {
        DatabaseHandler db = new DatabaseHandler(context);
        String value = db.getUserDetails().get(key);
        return (value == null) ? "" : value;
    }

    public boolean logoutUser(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        db.resetTables();
        // Always true; the result of the delete is not checked.
        return true;
    }
}

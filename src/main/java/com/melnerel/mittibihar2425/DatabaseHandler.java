/*
 * Keeps the app's local data in one SQLite database, whose six tables onCreate makes on the first
 * open, and calls the server for test checks, image status, photo uploads and cards.
 * createDataBase must load the master list from the asset CSV before the place lookups return
 * anything. Those lookups run as a cascade (district, then block, then panchayat, then village),
 * and the code lookups turn the chosen names into codes. Samples go into regm and farmers into
 * regd by positional inserts, and counts over regm give test numbers, grid suffixes and the
 * pending total. downloadSHC replaces the card table shc, and uploadFile (after a 200 answer) or
 * UpdImgStatus sets each card's status.
 */
package com.melnerel.mittibihar2425;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's database: the logged-in user, the master list of places, the samples and farmers
 * saved on this phone, the last entry time and the soil health cards. Activities build it in field
 * initialisers, before their context is attached, so the constructor only keeps the context.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on phones that
     * already have the database, and onUpgrade is empty, so those phones keep their old tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "mittibihar";
    // plain CSV in assets: dtcode,dtname,blkcode,blkname,pcode,pname,vcode,vname
    private static final String MASTER_FILE = "villmast.csv";

    /**
     * Server endpoints for the Server section below; all but the image upload go through
     * JSONParser as form posts.
     */
    private static String url_checkTestGrid = "http://portal.example/checkTestGrid.php";
    private static String url_imgStatus = "http://portal.example/imgStatus.php";
    private static String url_uploadImage = "http://portal.example/uploadImage.php";
    private static String url_downloadSHC = "http://portal.example/downloadSHC.php";
    /**
     * Field of the server's JSON answer that checkTestGrid reads, where 1 means the test and grid
     * match.
     */
    private static final String KEY_SUCCESS = "success";

    /**
     * Read later by createDataBase to open the asset and by downloadSHC to look up the user id.
     */
    Context myContext;

    public DatabaseHandler(Context context) {
        // Nothing is opened here; the first getReadableDatabase or getWritableDatabase call
        // creates the file and runs onCreate.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so codes, coordinates, counts and dates are stored and compared as
        // strings. The column order here is the order the positional INSERTs below bind to.
        db.execSQL("CREATE TABLE login (uid TEXT, name TEXT, pwd TEXT, district TEXT, block TEXT)");
        db.execSQL("CREATE TABLE villmast (dtcode TEXT, dtname TEXT, blkcode TEXT, blkname TEXT, pcode TEXT, pname TEXT, vcode TEXT, vname TEXT)");
        // regm holds one row per sample and regd one per farmer; the two tables share the gid and
        // tid columns.
        db.execSQL("CREATE TABLE regm (gid TEXT, lat TEXT, lng TEXT, ftype TEXT, dist TEXT, block TEXT, panch TEXT, vill TEXT, tid TEXT, sdate TEXT, uid TEXT, edate TEXT, status TEXT, pin TEXT, ltype TEXT)");
        db.execSQL("CREATE TABLE regd (gid TEXT, tid TEXT, fname TEXT, ffname TEXT, mobile TEXT, khata TEXT, khasra TEXT, rtype TEXT, edate TEXT, status TEXT, aadhar TEXT, landmark TEXT, farmsize TEXT, farmunit TEXT, irrtype TEXT, proof TEXT, fnameh TEXT, ffnameh TEXT, sex TEXT, cast TEXT, dbtno TEXT, mobwa TEXT)");
        // Meant to hold one row, because setLastEntry empties it before each insert.
        db.execSQL("CREATE TABLE lastentry (ltime TEXT)");
        db.execSQL("CREATE TABLE shc (gid TEXT, tid TEXT, tdate TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /////////////////////////////// Logged-in user ///////////////////////////////

    public void addUser(String uid, String name, String pwd, String district, String block) {
        // Nothing clears the login table here; resetTables does that on logout, and getUserDetails
        // reads only the first row.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("pwd", pwd);
        values.put("district", district);
        values.put("block", block);
        getWritableDatabase().insert("login", null, values);
    }

    // uid, district and block of the logged-in user; empty when nobody is logged in
    public HashMap<String, String> getUserDetails() {
        // Only the first row is read. With no row the map stays empty, which isUserLoggedIn treats
        // as logged out and userValue turns into empty strings.
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT uid, district, block FROM login", null);
        if (c.moveToFirst()) {
            user.put("uid", c.getString(0));
            user.put("district", c.getString(1));
            user.put("block", c.getString(2));
        }
        c.close();
        return user;
    }

    public void resetTables() {
        // Only the login table is emptied; samples, farmers, cards, the last entry and the master
        // list stay on the phone.
        getWritableDatabase().delete("login", null, null);
    }

    /////////////////////////////// Master list ///////////////////////////////

    // Creates the database and loads the master list from assets when it is empty
    public void createDataBase() throws IOException {
        // Opening the writable database here runs onCreate on first use, so villmast exists before
        // it is counted.
        SQLiteDatabase db = getWritableDatabase();
        // A non-empty villmast means an earlier load committed, because all its inserts commit
        // together, so later calls return at once.
        if (DatabaseUtils.queryNumEntries(db, "villmast") > 0) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open(MASTER_FILE), "UTF-8"));
        db.beginTransaction();
        try {
            // The first line is read and dropped as the header. An empty asset gives null here,
            // and the loop then ends without inserting anything.
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                // A plain split on commas, which also drops trailing empty fields. A row with an
                // empty last column gives 7 fields and is skipped. A row with more than 8 fields
                // binds more values than the eight placeholders, so execSQL throws and the whole
                // load rolls back.
                String[] f = line.split(",");
                if (f.length < 8) continue;
                db.execSQL("INSERT INTO villmast VALUES (?, ?, ?, ?, ?, ?, ?, ?)", f);
            }
            // Marking success before endTransaction commits every row at once. An exception skips
            // this line, so endTransaction rolls back and the next call starts again from an empty
            // table.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            reader.close();
        }
        Log.e("Master List", "Loaded");
    }

    /**
     * Each list method narrows by the names chosen at the level above. DISTINCT with ORDER BY
     * gives each name once, in sorted order.
     */
    public List<String> getAllDist() {
        return getList("SELECT DISTINCT dtname FROM villmast ORDER BY dtname", new String[]{});
    }

    public List<String> getAllBlock(String dist) {
        return getList("SELECT DISTINCT blkname FROM villmast WHERE dtname = ? ORDER BY blkname", new String[]{dist});
    }

    public List<String> getAllPancVill(String dist, String block) {
        return getList("SELECT DISTINCT pname FROM villmast WHERE dtname = ? AND blkname = ? ORDER BY pname", new String[]{dist, block});
    }

    public List<String> getAllVill(String dist, String block, String panch) {
        return getList("SELECT DISTINCT vname FROM villmast WHERE dtname = ? AND blkname = ? AND pname = ? ORDER BY vname", new String[]{dist, block, panch});
    }

    // "district:block:panchayat" codes
    public String getPanCodes(String dist, String block, String panch) {
        // Matches one row per village of the panchayat; getCodes keeps the first row's codes.
        return getCodes("SELECT dtcode, blkcode, pcode FROM villmast WHERE dtname = ? AND blkname = ? AND pname = ?", new String[]{dist, block, panch});
    }

    // "district:block:village" codes
    public String getVillCodes(String dist, String block, String vill) {
        return getCodes("SELECT dtcode, blkcode, vcode FROM villmast WHERE dtname = ? AND blkname = ? AND vname = ?", new String[]{dist, block, vill});
    }

    /**
     * Reads column 0 of each row; no match gives an empty list, not null.
     */
    private List<String> getList(String sql, String[] args) {
        List<String> labels = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            labels.add(c.getString(0));
        }
        c.close();
        return labels;
    }

    private String getCodes(String sql, String[] args) {
        String codes = "";
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        // For example, dtcode 10, blkcode 240 and pcode 3 give "10:240:3". No matching row gives
        // "" with no colons, so callers should check for it before splitting.
        if (c.moveToFirst()) {
            codes = c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2);
        }
        c.close();
        return codes;
    }

    /////////////////////////////// Samples and farmers ///////////////////////////////

    // number of samples saved for that district, block and village
    public String getTestId(String distcd, String blkcd, String vilcd) {
        // Counts regm rows that match all three codes and returns the count as text; two saved
        // samples give "2". The codes are compared as text, so "01" and "1" do not match.
        return String.valueOf(DatabaseUtils.queryNumEntries(getReadableDatabase(), "regm",
                "dist = ? AND block = ? AND vill = ?", new String[]{distcd, blkcd, vilcd}));
    }

    public void addRegM(String gid, String lat, String lng, String ftype, String dist, String block, String panch,
                        String vill, String tid, String sdate, String uid, String edate, String status, String pin, String ltype) {
        // No column names are given, so the arguments must follow the regm column order from
        // onCreate.
        getWritableDatabase().execSQL("INSERT INTO regm VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{gid, lat, lng, ftype, dist, block, panch, vill, tid, sdate, uid, edate, status, pin, ltype});
    }

    public void addRegD(String gid, String tid, String fname, String ffname, String mobile, String khata, String khasra,
                        String rtype, String edate, String status, String aadhar, String landmark, String farmsize,
                        String farmunit, String irrtype, String proof, String fnameh, String ffnameh, String sex,
                        String cast, String dbtno, String mobwa) {
        // As with addRegM, the 22 values bind in regd's column order from onCreate.
        getWritableDatabase().execSQL("INSERT INTO regd VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{gid, tid, fname, ffname, mobile, khata, khasra, rtype, edate, status, aadhar, landmark,
                        farmsize, farmunit, irrtype, proof, fnameh, ffnameh, sex, cast, dbtno, mobwa});
    }

    // "1" when a sample saved on this phone has that test id, else "0"
    public String checkRecord(String tid) {
        // Only regm is searched, so a test id that appears only in regd gives "0".
        if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "regm", "tid = ?", new String[]{tid}) > 0) {
            return "1";
        }
        return "0";
    }

    // samples not yet sent to the server
    public int getPendingRec() {
        // Counts only rows whose status is exactly "N"; any other value, including empty or
        // lower-case "n", is not pending.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "regm", "status = ?", new String[]{"N"});
    }

    /**
     * The 0.001 x 0.001 degree grid of a point: "rrrrcccc", followed by "-" and the number of
     * samples saved on this phone in that grid when there are any.
     */
    public String getGridNumber(String lat, String lng) {
        // Text that is not a number throws NumberFormatException, which this method does not
        // catch.
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lng);
        // For example, lat 25.123456 and lng 85.5 give floor(1123.456) = 1123 and 2500, so the
        // code is "11232500". Each part stays four digits only for offsets from 0 to 9999, that is
        // about 24 to 33.999 N and 83 to 92.999 E. Outside that box the width or the sign of the
        // code changes.
        String gid = String.format("%04d%04d", (int) Math.floor((la - 24) * 1000), (int) Math.floor((lo - 83) * 1000));
        // Counts rows whose gid equals the plain eight-digit code. If two such rows exist, the
        // result is "11232500-2".
        long cnt = DatabaseUtils.queryNumEntries(getReadableDatabase(), "regm", "gid = ?", new String[]{gid});
        return (cnt > 0) ? gid + "-" + cnt : gid;
    }

    public void setLastEntry(String time) {
        // Deleting first keeps a single row. MainActivity parses this text as dd-MMM-yyyy
        // HH:mm:ss, so a time in any other format shows no elapsed time.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("lastentry", null, null);
        db.execSQL("INSERT INTO lastentry VALUES (?)", new Object[]{time});
    }

    public String getLastEntry() {
        Cursor c = getReadableDatabase().rawQuery("SELECT ltime FROM lastentry", null);
        // No row gives "", which MainActivity shows as a last entry with no elapsed time.
        String time = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return time;
    }

    // 1 when Pictures/SoilSampleImg/fileName exists, else 0
    public int CheckImageFile(String fileName) {
        return imageFile(fileName).exists() ? 1 : 0;
    }

    // Pictures/SoilSampleImg/fileName in the public Pictures folder
    File imageFile(String fileName) {
        // The SoilSampleImg folder is not created here; TakeImages calls mkdirs before it writes
        // the photo.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SoilSampleImg");
        return new File(mediaStorageDir, fileName);
    }

    /////////////////////////////// Server ///////////////////////////////

    // the literal "" when the server holds no such test with that grid awaiting a result
    public String checkTestGrid(String tid, String gid) {
        // On success the tid itself is returned, so callers tell a match from no match by
        // comparing with "".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tid", tid));
        params.add(new BasicNameValuePair("gid", gid));
        JSONObject json = new JSONParser().makeHttpRequest(url_checkTestGrid, "POST", params);
        try {
            // A network failure gives an empty JSONObject from JSONParser; getInt then throws
            // JSONException, and the method returns "".
            if (json.getInt(KEY_SUCCESS) == 1) {
                return tid;
            }
        } catch (JSONException e) {
            Log.e("checkTestGrid", e.toString());
        }
        return "";
    }

    // "Uploaded" or "Not Uploaded", as the server says; "" when it can't be asked
    public String imgStaus(String tid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tid", tid));
        JSONObject json = new JSONParser().makeHttpRequest(url_imgStatus, "POST", params);
        try {
            // Returns the status text exactly as the server sent it. A missing key, including the
            // empty object after a network failure, throws and gives "".
            return json.getString("status");
        } catch (JSONException e) {
            Log.e("imgStaus", e.toString());
        }
        return "";
    }

    // Posts Pictures/SoilSampleImg/fileName; returns the HTTP status
    public int uploadFile(String fileName) {
        int status = 0;
        try {
            // The photo is sent as the multipart field uploaded_file. An IOException while sending
            // leaves status at 0.
            CloseableHttpClient httpClient = JSONParser.newHttpClient();
            HttpPost httpPost = new HttpPost(url_uploadImage);
            httpPost.setEntity(MultipartEntityBuilder.create().addBinaryBody("uploaded_file", imageFile(fileName)).build());
            HttpResponse response = httpClient.execute(httpPost);
            status = response.getStatusLine().getStatusCode();
            httpClient.close();
        } catch (IOException e) {
            Log.e("uploadFile", e.toString());
        }
        // Only a 200 answer marks the card. Any other code, or 0 after an exception, leaves shc
        // unchanged and is returned to the caller.
        if (status == 200) {
            // IMG<test id>.jpg
            String tid = fileName.substring(3, fileName.length() - 4);
            // Matches on tid alone, so every card with that test id becomes Uploaded, whatever its
            // gid.
            getWritableDatabase().execSQL("UPDATE shc SET status = ? WHERE tid = ?", new Object[]{"Uploaded", tid});
        }
        return status;
    }

    // Replaces the cards with the logged-in user's tests that have a result
    public void downloadSHC() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // With nobody logged in, UserDet gives "", and that empty uid is what gets posted.
        params.add(new BasicNameValuePair("uid", new UserFunctions().UserDet(myContext)));
        JSONObject json = new JSONParser().makeHttpRequest(url_downloadSHC, "POST", params);
        try {
            // If the answer lacks "shc", this line throws before the delete, so the old cards
            // stay. A card missing a field throws partway through, keeping only the cards inserted
            // before it.
            JSONArray shc = json.getJSONArray("shc");
            SQLiteDatabase db = getWritableDatabase();
            db.delete("shc", null, null);
            for (int i = 0; i < shc.length(); i++) {
                JSONObject card = shc.getJSONObject(i);
                db.execSQL("INSERT INTO shc VALUES (?, ?, ?, ?)",
                        new Object[]{card.getString("gid"), card.getString("tid"), card.getString("tdate"), ""});
            }
        } catch (JSONException e) {
            Log.e("downloadSHC", e.toString());
        }
    }

    public Cursor readEntry() {
        // The caller owns the returned cursor and must close it; its columns come in the order
        // gid, tid, tdate, status.
        return getReadableDatabase().rawQuery("SELECT gid, tid, tdate, status FROM shc", null);
    }

    public void UpdImgStatus(String gid, String tid, String status) {
        // Unlike uploadFile, this matches on both gid and tid, so it changes only one grid's card.
        getWritableDatabase().execSQL("UPDATE shc SET status = ? WHERE gid = ? AND tid = ?", new Object[]{status, gid, tid});
    }
}

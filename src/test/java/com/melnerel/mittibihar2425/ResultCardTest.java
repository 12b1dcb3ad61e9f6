/*
 * Covers entering lab results with updTestResult and listing soil health cards with their photos
 * in SHCWithImage. enterResult fills one whole result, clicks save and settles. A rejected result
 * shows a field error plus an alert, while an accepted one clears the form. The local
 * DatabaseHandler checks checkTestGrid and imgStaus are read while background work waits in a
 * queue, which shows nothing changed before the server answered. The card test writes a JPEG named
 * IMG plus the test id into Pictures/SoilSampleImg, then drives the download, long-press uploads
 * and refresh through toasts and card text.
 */
package com.melnerel.mittibihar2425;

import static com.melnerel.mittibihar2425.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mittibihar2425.pst.R;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Entering lab results, and soil health cards with their photos. */
@RunWith(RobolectricTestRunner.class)
public class ResultCardTest {

    /**
     * VALUES includes inputMn, so enterResult's loop first sets Mn to 7.1. The later line must
     * then overwrite it with the mn argument, which is how a blank Mn is produced.
     */
    private static final int[] VALUES = {R.id.inputPH, R.id.inputEC, R.id.inputOC, R.id.inputN, R.id.inputP, R.id.inputK,
            R.id.inputB, R.id.inputS, R.id.inputZn, R.id.inputCu, R.id.inputFe, R.id.inputMn};

    @Before
    public void setUp() {
        // Inline tasks are the default for these tests. A test that needs to see the pre-answer
        // state switches to tasksQueued and back with tasksInline.
        tasksInline();
        loggedIn();
    }

    /**
     * Every field except Mn gets 7.1 and the date is fixed at 05-Jan-2025, so only gid, tid and mn
     * vary between calls.
     */
    private void enterResult(updTestResult screen, String gid, String tid, String mn) {
        type(screen, R.id.inputGridId, gid);
        type(screen, R.id.inputTestId, tid);
        type(screen, R.id.inputTestDate, "05-Jan-2025");
        for (int id : VALUES) type(screen, id, "7.1");
        type(screen, R.id.inputMn, mn);
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
    }

    @Test
    public void aResultReachesTheServerOnceAndTheScreenClears() {
        Intent intent = new Intent(app(), updTestResult.class).putExtra("Uname", USER);
        updTestResult screen = Robolectric.buildActivity(updTestResult.class, intent).setup().get();

        // DatePicker months start at zero, so updateDate(2025, 0, 5) followed by the positive
        // button must fill the field with 05-Jan-2025.
        screen.findViewById(R.id.inputTestDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("05-Jan-2025", text(screen, R.id.inputTestDate));

        // A blank Mn is caught on the phone: the error lands on inputMn and the alert says nothing
        // was saved.
        enterResult(screen, "16002100", "2411-240101-002", "");
        assertEquals("Test Date Canot Not Be Blank", error(screen, R.id.inputMn).toString());
        assertEquals("Test Results Can Not Be Saved, Check & Correct Errors", lastAlert());

        // Grid 16012101 with this test id has no match on the server, so the error goes on
        // inputTestId.
        enterResult(screen, "16012101", "2411-240101-002", "0.8");
        assertEquals("Matching Test Id & Grid Not Found on the Server, Entry to this Test Not Allowed", error(screen, R.id.inputTestId).toString());

        List<Runnable> background = tasksQueued();
        enterResult(screen, "16002100", "2411-240101-002", "0.8");
        // the server is asked off the UI thread
        assertEquals("2411-240101-002", db().checkTestGrid("2411-240101-002", "16002100"));
        runQueued(background);
        assertEquals("Test Result Saved Successfully!", lastAlert());
        assertEquals(R.drawable.success, lastAlertIcon());
        assertEquals("", text(screen, R.id.inputTestId));
        assertEquals("", text(screen, R.id.inputPH));

        // Sending the same result again is refused, so a result reaches the server only once.
        enterResult(screen, "16002100", "2411-240101-002", "0.8");
        runQueued(background);
        assertEquals("Test Results Can Not Be Saved, Check & Correct Errors", lastAlert());
    }

    @Test
    public void aResultTheServerDidNotTakeStaysOnTheScreen() {
        Intent intent = new Intent(app(), updTestResult.class).putExtra("Uname", USER);
        updTestResult screen = Robolectric.buildActivity(updTestResult.class, intent).setup().get();

        // leaving the test id asks the server off the UI thread whether that test awaits a result
        List<Runnable> background = tasksQueued();
        // Focus moves from the test id to pH, which starts the check. Its error stays null until
        // the queued work has run.
        type(screen, R.id.inputGridId, "16012101");
        type(screen, R.id.inputTestId, "2411-240101-002");
        screen.findViewById(R.id.inputTestId).requestFocus();
        screen.findViewById(R.id.inputPH).requestFocus();
        assertNull(error(screen, R.id.inputTestId));
        runQueued(background);
        assertEquals("Matching Test Id & Grid Not Found on the Server, Mey Be Test Result Already Entered", error(screen, R.id.inputTestId).toString());
        // Inline execution is restored here, so the later enterResult calls finish their
        // background work inside the click.
        tasksInline();

        // no network: nothing is sent
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the offline case is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the result is refused, the typed id stays on screen and the local record still
        // matches.
        enterResult(screen, "16012101", "2411-240102-001", "0.8");
        assertEquals("Test Results Can Not Be Saved, Check & Correct Errors", lastAlert());
        assertEquals("2411-240102-001", text(screen, R.id.inputTestId));
        assertEquals("2411-240102-001", db().checkTestGrid("2411-240102-001", "16012101"));

        // the server's answer has no success: what JSONParser gives for a call that failed
        shadowOf(cm).setActiveNetworkInfo(online);
        // The screen's jsonParser is replaced so that every request returns an empty JSONObject. A
        // reply with no success value must be refused, and the pH entry stays on the form.
        screen.jsonParser = new JSONParser() {
            @Override
            public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
                return new JSONObject();
            }
        };
        enterResult(screen, "16012101", "2411-240102-001", "0.8");
        assertEquals("Test Results Can Not Be Saved, Check & Correct Errors", lastAlert());
        assertEquals("7.1", text(screen, R.id.inputPH));
    }

    /**
     * Returns the first-cell text of the first row that contains "Test Id : " plus the id, or null
     * when no row lists it.
     */
    private String card(TableLayout table, String tid) {
        for (int i = 0; i < table.getChildCount(); i++) {
            String text = ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString();
            if (text.contains("Test Id : " + tid)) return text;
        }
        return null;
    }

    /**
     * Long-clicks the first cell of every matching row, then settles so toasts and dialogs are
     * posted before the test reads them.
     */
    private void longPress(TableLayout table, String tid) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView tv = (TextView) ((TableRow) table.getChildAt(i)).getChildAt(0);
            if (tv.getText().toString().contains("Test Id : " + tid)) tv.performLongClick();
        }
        settle();
    }

    @Test
    public void cardsAreDownloadedAndACardsPhotoIsUploadedOnce() throws IOException {
        // Writes a 400 by 300 JPEG at quality 90 as the photo for 2411-240101-001. That id's card
        // should then be uploadable.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SoilSampleImg");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "IMG2411-240101-001.jpg"));
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        SHCWithImage screen = Robolectric.buildActivity(SHCWithImage.class).setup().get();
        TableLayout table = (TableLayout) screen.findViewById(R.id.tableLayout1);
        settle();
        // The table is empty until cards are downloaded.
        assertEquals(0, table.getChildCount());
        List<Runnable> background = tasksQueued();
        screen.findViewById(R.id.DownSHCData).performClick();
        // the cards come from the server in the background
        background.remove(0).run();
        assertNotEquals(0, db().readEntry().getCount());
        settle();
        runQueued(background);

        // A card reads grid, test id, test date and upload status on four lines.
        assertEquals("Grid Id : 16002100\nTest Id : 2411-240101-001\nTest On : 12-Dec-2024\nOn Server : Not Uploaded", card(table, "2411-240101-001"));
        // 2411-240103-001 has no photo file at this point. Its card ends with an asterisk and its
        // long press is refused.
        assertTrue(card(table, "2411-240103-001").endsWith("*"));
        // Cards for 2411-240102-001 and 2411-240201-001 must not be listed.
        assertEquals(null, card(table, "2411-240102-001"));
        assertEquals(null, card(table, "2411-240201-001"));

        longPress(table, "2411-240103-001");
        assertEquals("False Image Can Not be Uploaded !!!", ShadowToast.getTextOfLatestToast());

        // a photo gone from the phone after the list was shown
        File photo = new File(folder, "IMG2411-240101-001.jpg");
        // The photo is renamed away after the list was built, so the upload fails with a toast. It
        // is then renamed back for the next step.
        File away = new File(folder, "away.jpg");
        photo.renameTo(away);
        longPress(table, "2411-240101-001");
        runQueued(background);
        assertEquals("Image Can Not be Uploaded, Try Again !!!", ShadowToast.getTextOfLatestToast());
        away.renameTo(photo);

        longPress(table, "2411-240101-001");
        // the image is sent off the UI thread
        assertEquals("Not Uploaded", db().imgStaus("2411-240101-001"));
        runQueued(background);
        assertEquals("Image Uploaded Successfully!!!", ShadowToast.getTextOfLatestToast());
        // The refresh button rebuilds the list from the local database. The card now shows
        // Uploaded, and a second long press is refused as a duplicate.
        screen.findViewById(R.id.addmem_btn_id).performClick();
        runQueued(background);
        assertTrue(card(table, "2411-240101-001").endsWith("On Server : Uploaded"));
        longPress(table, "2411-240101-001");
        assertEquals("Already Uploaded Image, Can Not Duplicate !!!", ShadowToast.getTextOfLatestToast());

        // a photo that is no picture: as on a phone, it decodes to no bitmap, and the card shows no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid data disallowed, ShadowBitmapFactory decodes these bytes to no bitmap. The
        // refresh must still list the card as Not Uploaded and keep the screen open.
        out = new FileOutputStream(new File(folder, "IMG2411-240103-001.jpg"));
        out.write("not a picture".getBytes());
        out.close();
        screen.findViewById(R.id.addmem_btn_id).performClick();
        runQueued(background);
        assertTrue(card(table, "2411-240103-001").endsWith("On Server : Not Uploaded"));
        assertFalse(screen.isFinishing());
    }
}

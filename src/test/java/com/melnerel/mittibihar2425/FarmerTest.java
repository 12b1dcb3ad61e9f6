/*
 * Drives the farmer screens under Robolectric with helpers from TestSupport. setUp registers an
 * SMS service so that SmsManager can send. takePhoto clicks the photo button and answers the
 * camera with a small bitmap, and fillFarmer types a complete farmer with a chosen mobile. The
 * tests check several rules. A photo is saved under its test id only on RESULT_OK. Saving a farmer
 * needs the photo and sends an SMS to the mobile. A nine-digit mobile is refused. addFarmers saves
 * only after savedSample has stored the sample.
 */
package com.melnerel.mittibihar2425;

import static com.melnerel.mittibihar2425.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import mittibihar2425.pst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** The sample's photo, registering its farmer, and adding a farmer to a saved sample. */
@RunWith(RobolectricTestRunner.class)
public class FarmerTest {

    /**
     * The test id given to regFarmer, so the photo taken in takePhoto is saved as IMG plus TID
     * plus .jpg.
     */
    private static final String TID = "2412-240102-001";
    /**
     * The exact toast regFarmer shows when save is pressed before a photo exists.
     */
    private static final String NO_PHOTO = "Image for Selected Test Not Available/Taken, Can Not Save";

    @Before
    public void setUp() {
        tasksInline();
        // Clears the last sent message so that a test's null check sees only its own sends.
        shadowOf(sms()).clearLastSentMultipartTextMessageParams();
        // the phone's SMS service, which the host lacks: subscription 1, no other feature
        ISms smsService = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // Registering under "isms" makes this proxy the service SmsManager reaches in these tests.
        ShadowServiceManager.addBinderService("isms", ISms.class, smsService);
    }

    private regFarmer newSampleFarmer() {
        // Extras as regFarmer reads them: the grid id, TID, and the user under "mynum".
        Intent intent = new Intent(app(), regFarmer.class).putExtra("gid", "16002100").putExtra("tid", TID).putExtra("mynum", USER);
        return Robolectric.buildActivity(regFarmer.class, intent).setup().get();
    }

    /** The camera screen started from the farmer screen, answered by the host's camera. */
    private void takePhoto(Activity farmerScreen) {
        farmerScreen.findViewById(R.id.btnTakeImage).performClick();
        // The farmer screen's button starts TakeImages, and that intent, with its extras, is
        // replayed into a real TakeImages.
        Intent started = shadowOf(farmerScreen).getNextStartedActivity();
        TakeImages camera = Robolectric.buildActivity(TakeImages.class, started).setup().get();
        Intent asked = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // A 40 by 30 bitmap under "data" is the camera's answer, which TakeImages compresses to
        // JPEG.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(asked, Activity.RESULT_OK, photo);
        // isFinishing confirms that TakeImages returns to the farmer screen after handling the
        // answer.
        assertTrue(camera.isFinishing());
    }

    private void fillFarmer(Activity screen, String mobile) {
        type(screen, R.id.inputFarmer, "Mohan Singh");
        // The mobile is the one field the caller chooses; ten digits pass.
        type(screen, R.id.inputMobile, mobile);
        type(screen, R.id.inputFarmsize, "2");
        choose(screen, R.id.spinnerSex, "Male");
        choose(screen, R.id.spinnerCast, "OBC");
        choose(screen, R.id.spinnerPhoneType, "WhatsApp");
    }

    private SmsManager sms() {
        return SmsManager.getDefault();
    }

    @Test
    public void theCameraPhotoIsKeptUnderItsTestIdAndACancelKeepsNone() {
        Intent intent = new Intent(app(), TakeImages.class).putExtra("CalledFrom", "regFarmer").putExtra("TestId", "2412-240101-009").putExtra("GridId", "16002100");
        TakeImages camera = Robolectric.buildActivity(TakeImages.class, intent).setup().get();
        // A cancelled result with null data fails the check in TakeImages, so no file is written
        // for that test id.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, db().CheckImageFile("IMG2412-240101-009.jpg"));
        assertTrue(camera.isFinishing());

        // A RESULT_OK answer through a farmer screen writes the file for TID.
        takePhoto(newSampleFarmer());
        assertEquals(1, db().CheckImageFile("IMG" + TID + ".jpg"));
    }

    @Test
    public void theFarmerIsSavedOnlyWithThePhotoAndGetsAnSms() {
        regFarmer screen = newSampleFarmer();
        assertEquals(TID, text(screen, R.id.inputTestId));
        fillFarmer(screen, "9876543210");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        // Save before takePhoto is refused with NO_PHOTO.
        assertEquals(NO_PHOTO, ShadowToast.getTextOfLatestToast());

        takePhoto(screen);
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
        // The SMS goes to the typed mobile with +91 in front of it.
        assertEquals("+919876543210", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Farmer's Details Saved Successfully!", lastAlert());
        assertEquals(R.drawable.success, lastAlertIcon());
    }

    @Test
    public void aMobileNumberOfOtherThanTenDigitsIsRefused() {
        regFarmer screen = newSampleFarmer();
        takePhoto(screen);
        fillFarmer(screen, "987654321");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
        assertEquals("Farmer's Mobile Number is Wrong", error(screen, R.id.inputMobile).toString());
        // No SMS is sent when the mobile is refused; the clear in setUp makes this null check
        // depend only on this test.
        assertNull(shadowOf(sms()).getLastSentMultipartTextMessageParams());
        assertEquals("Farmer's Details Can Not Be Saved, Check & Correct Errors", lastAlert());
    }

    @Test
    public void aFarmerIsAddedOnlyToATestSavedOnThisPhone() {
        Intent intent = new Intent(app(), addFarmers.class).putExtra("mynum", USER);
        addFarmers screen = Robolectric.buildActivity(addFarmers.class, intent).setup().get();
        // The photo for TID is taken through a separate regFarmer screen before addFarmers tries
        // to save.
        takePhoto(newSampleFarmer());
        type(screen, R.id.inputGridId, "16002100");
        type(screen, R.id.inputTestId, TID);
        fillFarmer(screen, "9876543210");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
        // With no saved sample for TID, the screen clears the test id field and shows the failure
        // alert.
        assertEquals("", text(screen, R.id.inputTestId));
        assertEquals("Farmer's Details Can Not Be Saved, Check & Correct Errors", lastAlert());

        // After savedSample stores the sample, typing TID again lets the same screen save.
        savedSample("16002100", "240102", TID);
        type(screen, R.id.inputTestId, TID);
        screen.findViewById(R.id.btnCreateProduct).performClick();
        settle();
        assertEquals("Farmer's Details Saved Successfully!", lastAlert());
        assertEquals(R.drawable.success, lastAlertIcon());
        // The screen stays open after a success, ready for another farmer.
        assertFalse(screen.isFinishing());
    }
}

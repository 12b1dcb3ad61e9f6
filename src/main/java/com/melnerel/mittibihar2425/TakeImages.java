/*
 * Opens the camera as soon as it is created, using the test id, grid id and caller read from the
 * intent extras. When the camera answers, it writes the returned bitmap as a JPEG at the path
 * DatabaseHandler.imageFile gives for the test id, then finishes. A cancelled or empty answer
 * saves nothing but still finishes.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the camera for the sample's photo and keeps it as Pictures/SoilSampleImg/IMG<TestId>.jpg,
 * then goes back to the calling screen.
 */
public class TakeImages extends Activity {

    private static final int CAMERA_REQUEST = 1888;
    String TestId, GridId, CalledFrom;
    DatabaseHandler db = new DatabaseHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // getExtras() is null when the intent carries no extras, so callers have to pass all
        // three.
        CalledFrom = i.getExtras().getString("CalledFrom");
        TestId = i.getExtras().getString("TestId");
        GridId = i.getExtras().getString("GridId");
        Log.e("TakeImages", CalledFrom + " " + GridId + " " + TestId);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            // No EXTRA_OUTPUT is set, so the camera returns only a small bitmap in the "data"
            // extra, and that bitmap is what gets saved.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            File f = db.imageFile("IMG" + TestId + ".jpg");
            // mkdirs creates Pictures/SoilSampleImg on first use and does nothing when the folder
            // already exists.
            f.getParentFile().mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(f);
                // JPEG at quality 90 of 100; an existing photo for the same test id is
                // overwritten.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Log.e("TakeImages", e.toString());
            }
        }
        // back to the calling screen
        finish();
    }
}

/*
 * Lists stored soil-card records in a table, each row showing grid id, test id, test date, server
 * image status and the card's picture, and lets a long press upload that picture. LoadSHCTable
 * fetches missing statuses in the background into NetStat. BuildTable then reads the records on
 * the UI thread, writes those statuses back to the database and fills the rows. dnSHcFromServer
 * downloads records first and then starts LoadSHCTable. PD holds whichever progress dialog is
 * current, and TImgFileName is reused by the row builder and by the long-press handler.
 */
package com.melnerel.mittibihar2425;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import mittibihar2425.pst.R;

public class SHCWithImage  extends Activity
{
    
	
	DatabaseHandler MyDB = new DatabaseHandler(this);
	
    
    Button addmem_btn;
    TableLayout table_layout ;
    ProgressDialog PD; 
    /**
     * Image name in the form IMG plus test id plus .jpg; it is overwritten for each row and again
     * on each long press, so it only holds the latest one.
     */
    String TImgFileName = "";
    // the server's image status of each card stored without one, asked by LoadSHCTable in the background
    HashMap<String, String> NetStat = new HashMap<String, String>();
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shc_image);
        
        addmem_btn = (Button) findViewById(R.id.addmem_btn_id);
		table_layout = (TableLayout)findViewById(R.id.tableLayout1);
		Button btnClearScreen = (Button)findViewById(R.id.btnClearScreen);
		Button btndownSHCData = (Button)findViewById(R.id.DownSHCData);


		// The table is filled once on start and again on each press of addmem_btn.
		new LoadSHCTable().execute();					 
	 					 
		addmem_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				new LoadSHCTable().execute();
			}
		});// end of addmem_btn OnListener

		btnClearScreen.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and drops the activities above
				// it; finish() also ends this one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
				finish();
	        }

		 });// end of btnClearScreen OnListener

									 
	 btndownSHCData.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			new dnSHcFromServer().execute();
	        }

	 });// end of btndownSHCData OnListener
														 
	}// end of OnCreate 


	private void BuildTable()
	{
		// Cursor columns read below: 0 grid id, 1 test id, 2 test date, 3 stored server status,
		// which is empty until filled.
		Cursor c = MyDB.readEntry();
					
		int rows = c.getCount();
		int cols = c.getColumnCount();
		Log.e("records :", rows + " " + cols);
		
		// The loop runs getCount times and advances the cursor once per row, so it stops at the
		// last record.
		c.moveToFirst();
		
		for (int i = 0; i < rows; i++) 
		{
				
				TableRow row = new TableRow(this);
				row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

				final ImageView SHCimg = new ImageView(this);
						
				Log.e("TestId, NetSatus :", c.getString(1) + "  -  "  + c.getString(3));
					
				// The long-press handler cuts the ids out of this text by position, so the layout
				// must stay fixed: with an 8-character grid id, the test id starts at index 29.
				String RText = "Grid Id : " + c.getString(0) + "\n" +
							   "Test Id : " + c.getString(1);
							   RText += "\nTest On : " + c.getString(2);
							   
							   
				// An empty stored status is fetched by LoadSHCTable and written back here, so later builds
				// read it from column 3.
				if(c.getString(3).equals(""))
				{
					Log.e("TestId, NetSatus :", "Server Status");
					// Reads the status LoadSHCTable fetched for this test id; storing it means the
					// next build takes the else branch.
					String NStat = NetStat.get(c.getString(1));
					MyDB.UpdImgStatus(c.getString(0), c.getString(1), NStat);
					RText += "\nOn Server : " + NStat;
				}
				else
				{
					Log.e("TestId, NetSatus :", "Database Status");
					RText += "\nOn Server : " + c.getString(3);
				}
				
				   TextView tv = new TextView(this);
				   tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				   tv.setGravity(Gravity.LEFT);
				   tv.setTextSize(14.0f);
				   tv.setPadding(2, 10, 0, 10);
				   tv.setMinHeight(250);
				   tv.setTextColor(Color.WHITE);
				   tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				   					  
				   TImgFileName = "IMG"+c.getString(1) + ".jpg";
				   
				  // A count above zero means the image is recorded; the file is then read from the
				  // SoilSampleImg folder under the public Pictures directory.
				  if( MyDB.CheckImageFile(TImgFileName) > 0)
					{
						File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SoilSampleImg");
						File f=new File(mediaStorageDir, TImgFileName);	              		
						FileInputStream fis = null;
						Bitmap bmp = null;
						try {
							fis = new FileInputStream(f);
							bmp = BitmapFactory.decodeStream(fis);
							fis.close();
							// A file that does not decode gives no bitmap, and the row shows no image.
							if (bmp != null) {
							// Scale the image to a width of 384 pixels, keeping its aspect ratio.
							double ratio = 384.0 / bmp.getWidth();
							// For a 1024x768 image the ratio is 0.375 and the height 288, giving a
							// 384x288 bitmap.
							int nh = (int) (bmp.getHeight() * ratio);
							  Bitmap scaled = Bitmap.createScaledBitmap(bmp, 384, nh, true);
					       
							  SHCimg.setImageBitmap(scaled);
							}
						
						} catch (IOException e) 	{	e.printStackTrace();	}
						 
					}
					else
					{
						// The asterisk marks a row without an image file; the long-press handler
						// looks for it and refuses the upload.
						RText += "*";
						SHCimg.setImageResource(R.drawable.imgna);
					} 
				   
				   				   		            
				   tv.setOnLongClickListener(new View.OnLongClickListener() {
			        	  
			            @Override
			            public boolean onLongClick(View v) {
			                       
			            	TableRow row = (TableRow)v.getParent();
		        	        TextView Val1 = (TextView) row.getChildAt(0);
							String TvText = Val1.getText().toString();
							// substring(10,18) skips the 10-character Grid Id label and takes 8
							// characters; substring(29,45) takes the 16 characters after the
							// newline and Test Id label. These offsets hold only for an
							// 8-character grid id and a 16-character test id.
							String GridId = TvText.substring(10,18);
							String TestId = TvText.substring(29,45);
							
							
							int FileTag = TvText.lastIndexOf('*');
							// lastIndexOf gives -1 when the text is absent, and neither marker can
							// sit at index 0, so a value above zero means present.
							int isUploaded = TvText.lastIndexOf("On Server : Uploaded");
							Log.e("Selected Grid/Test", GridId + " / " + TestId);		
					        TImgFileName = "IMG"+TestId.trim() + ".jpg";
					        Log.e("Source File Name", TImgFileName);
					        // An uploaded row is refused first, even if it also carries the
					        // asterisk.
					        if(isUploaded > 0)
					        {
					        	Toast.makeText(SHCWithImage.this, "Already Uploaded Image, Can Not Duplicate !!!", Toast.LENGTH_SHORT).show();
								 
					        }
					        else if (FileTag > 0)
							{
								Toast.makeText(SHCWithImage.this, "False Image Can Not be Uploaded !!!", Toast.LENGTH_SHORT).show();
								
							}
							else
							{
								// The image is sent off the UI thread, and the server's answer is shown when it comes.
								new AsyncTask<String, Void, Integer>() {
								@Override
								protected Integer doInBackground(String... names) {
									// The name comes in as an execute argument, so later changes
									// to TImgFileName do not reach this task.
									return MyDB.uploadFile(names[0]);
								}

								@Override
								protected void onPostExecute(Integer status) {
								Log.e("File Upload Response",String.valueOf(status));
								// Only status 200 counts as success; any other code shows the
								// retry message.
								if (status == 200)
								Toast.makeText(SHCWithImage.this, "Image Uploaded Successfully!!!", Toast.LENGTH_SHORT).show();
								else
								Toast.makeText(SHCWithImage.this, "Image Can Not be Uploaded, Try Again !!!", Toast.LENGTH_SHORT).show();
								}
								}.execute(TImgFileName);
								
							}
					        
					        
							// Returning false leaves the long press unconsumed, so other handlers
							// may still receive it.
							return false; 
			                  
			               
			            }
			            
			 		});
				 
				 
				   tv.setText(RText);
				   row.addView(tv);
				   row.addView(SHCimg);
			 
			   
			    c.moveToNext();
				table_layout.addView(row);
				 
			}// end of loop
			c.close();
			
		
		
	}
	
	
	/**
	 * Uses the success icon when status is true and the fail icon otherwise; the OK button does
	 * nothing beyond closing the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        
        alertDialog.setTitle(title);
        
        alertDialog.setMessage(message);
        
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
        
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                 
                public void onClick(DialogInterface dialog, int which) {
                }
        });
        
        alertDialog.show();
    }
 
 
 /**
  * Asks the server in the background for the status of each card stored without one. It clears
  * the table and shows a dialog first, then rebuilds the table in onPostExecute.
  */
 private class LoadSHCTable extends AsyncTask<Void,Void,Void> {
     
     @Override
     protected void onPreExecute() 
     {
         super.onPreExecute();
         table_layout.removeAllViews();
         
 		// Replaces PD with a new dialog; onPostExecute dismisses this one once the table is built.
 		PD= new ProgressDialog(SHCWithImage.this);
         PD.setTitle("Please Wait..");
         PD.setMessage("Loading...");
         PD.setCancelable(false);
         PD.show();
 		   	    
     }

     @Override
     protected Void doInBackground(Void... mApi) 
     {
         // Runs off the UI thread; only rows with an empty status column cause a server query, and
         // each answer is keyed by test id.
         Cursor c = MyDB.readEntry();
         while (c.moveToNext())
             if (c.getString(3).equals(""))
                 NetStat.put(c.getString(1), MyDB.imgStaus(c.getString(1)));
         c.close();
         return null;
     }

     protected void onPostExecute(Void result) 
     {
         super.onPostExecute(result);
         
         // Runs on the UI thread after doInBackground, so NetStat is complete when BuildTable
         // reads it.
         BuildTable();
         PD.dismiss();
    
         
     }
     
	}// end of LoadSHCTable 


 /**
  * Downloads the records and then starts LoadSHCTable, so the table is rebuilt only after the download
  * call returns.
  */
 private class dnSHcFromServer extends AsyncTask<Void,Void,Void> {
   
   @Override
   protected void onPreExecute() 
   {
       super.onPreExecute();
       // The table is emptied now and refilled only when the LoadSHCTable started in onPostExecute
       // finishes.
       table_layout.removeAllViews();
       
		PD= new ProgressDialog(SHCWithImage.this);
       PD.setTitle("Please Wait..");
       PD.setMessage("Loading...");
       PD.setCancelable(false);
       PD.show();
 		   	    
   }

   @Override
   protected Void doInBackground(Void... mApi) 
   {
       MyDB.downloadSHC();
       return null;
   }

   protected void onPostExecute(Void result) 
   {
       super.onPostExecute(result);
       
       // This dialog is closed before LoadSHCTable opens its own.
       PD.dismiss();
       
       new LoadSHCTable().execute();
		 					 
  
       
   }
   
	}// end of Download SHC  
}// end class SHCWithImage

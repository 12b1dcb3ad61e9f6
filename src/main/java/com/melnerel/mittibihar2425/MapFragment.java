/*
 * Shows a map that, on each tap, centres on the position passed in the fragment arguments, not on
 * the tapped point. It marks that position with the grid number the local database gives for it,
 * and asks a grid server for the surrounding grids. The server call runs in an AsyncTask whose
 * onPostExecute draws nine coloured squares. The marker and map controls are added at once, so the
 * marker appears before the squares do. googleMap.clear() at the start of each tap removes the
 * previous marker and squares.
 */
package com.melnerel.mittibihar2425;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import mittibihar2425.pst.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment 
{
	
	/**
	 * Endpoint that is posted a single ctag parameter holding the grid number.
	 */
	private static String gridURL = "http://gridserver.example/gridGPS.php";
	
	/**
	 * Key whose value must parse to 1 before the grid object is read.
	 */
	private static String KEY_SUCCESS = "success";  
    private static String KEY_ERROR = "error";
    private static String KEY_ERROR_MSG = "error_msg";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		// The map is a child fragment inside this fragment's layout, so it is found through the
		// child fragment manager; onMapReady runs once the map can be used.
		SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);

		supportMapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
				{
					@Override
					public void onMapClick(LatLng latLng)
					{
						Log.e("Map Fragment", "Object Created");
						DatabaseHandler dbMaster = new DatabaseHandler(getActivity().getApplicationContext());
						JSONParser jsonParser = new JSONParser();
						
						// Missing arguments default to 0.0, which puts the marker at latitude and
						// longitude zero.
						Double Latitude = getArguments().getDouble("Latitude", 0.0);
				        Double Longitude = getArguments().getDouble("Longitude",0.0);
				       
				        
				        final LatLng latLng1 = new LatLng(Latitude, Longitude);
				        Log.e("Map Fragment Rec Lat : ", Latitude.toString());
				        Log.e("Map Fragment Rec Long :", Longitude.toString());
				        
				        // Grid number for the argument position, shown in the marker title and
				        // sent to the server as ctag.
				        String gno = dbMaster.getGridNumber(Latitude.toString(),Longitude.toString());
												
				       
				        final MarkerOptions markerOptions = new MarkerOptions();
				        markerOptions.position(latLng1);
				        
				        Log.e("Map Fragment", "Object Initialized");
				
											
						// To remove previous markers.
						googleMap.clear();
						// Move the camera to the received location.
						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng1, 16.0f));
						Log.e("Map Fragment", "Camera Focused");
				
						markerOptions.title("Grid Id : " + gno +"  (" + Latitude + ", " + Longitude + ")" );
						Log.e("Map Fragment GNO ", gno);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("ctag", gno));
						// The grid server is asked off the UI thread, and the grids are drawn when it answers.
						new AsyncTask<Void, Void, JSONObject>()
						{
						@Override
						protected JSONObject doInBackground(Void... args)
						{
							// Runs on a background thread; its result goes to onPostExecute on the
							// UI thread.
							return jsonParser.getJSONFromUrl(gridURL, params);
						}

						@Override
						protected void onPostExecute(JSONObject json)
						{
						// Key counter into the grid object: grid k owns the string keys 6k+1 to
						// 6k+6, so grid 0 reads keys 1 to 6 and the ninth grid reads keys 49 to
						// 54.
						int nos = 1;
						String CurrGIds,GNos;
						Double latMax,longMax,latMin,longMin;
						Integer GridColor;
						
						Log.e("JSON URL",gridURL);	
						Log.e("JSON",json.toString());
						
						try 
						{
				            // getString throws JSONException when the key is missing; the catch
				            // below logs it and no squares are drawn.
				            if (json.getString(KEY_SUCCESS) != null) 
				            {
				            	
				                String res = json.getString(KEY_SUCCESS); 
				                
				                if(Integer.parseInt(res) == 1)
				                {
				                	JSONObject json_grid = json.getJSONObject("grid");
				                	
				                	// Read all nine grids before drawing any of them.
				                	List<PolygonOptions> squres = new ArrayList<PolygonOptions>();
				                	List<String> gridIds = new ArrayList<String>();
				                	
				                	for(int k = 0; k < 9; k++)
					                {
				                		// Each grid uses six keys: id, sample count, lat1, lat2, long1, long2.
				                		latMin = Double.parseDouble(json_grid.getString("" + (nos + 2)));
										latMax = Double.parseDouble(json_grid.getString("" + (nos + 3)));
				                		longMin =  Double.parseDouble(json_grid.getString("" + (nos + 4)));
				                		longMax = Double.parseDouble(json_grid.getString("" + (nos + 5)));
										
				                		CurrGIds = json_grid.getString("" + nos);
										GNos = json_grid.getString("" + (nos + 1));
										// A sample count of exactly "0" gives a green square; any
										// other string, such as "3", gives a red one.
										if(GNos.equals("0"))
										{
											GridColor = Color.rgb(100, 250, 100);	
										}
										else
										{
											GridColor = Color.rgb(250, 100, 100);	
										}
										
										// The corners go min/min, min/max, max/max, max/min, so
										// the four points trace the rectangle's edge without
										// crossing.
										PolygonOptions squre = new PolygonOptions()
								            .add(
								            	new LatLng(latMin, longMin),
								                new LatLng(latMin, longMax),
								                new LatLng(latMax, longMax),
								                new LatLng(latMax, longMin)
								            	)
								            .fillColor(GridColor)
								            .strokeColor(Color.BLACK);
										squres.add(squre);
										gridIds.add(CurrGIds);
					                	nos += 6;
					                
					                }
				                	
				                	for(int k = 0; k < squres.size(); k++)
				                	{
				                		Polygon polygon = googleMap.addPolygon(squres.get(k));
				                		// Each polygon is tagged with its grid id so the id can be
				                		// read back from the drawn shape.
				                		polygon.setTag(gridIds.get(k));
				                	}
							
				                }
				            } 
						} 
						catch (JSONException e)
				        {
								e.printStackTrace();
						}
						}
						}.execute();
						
				        // Added right after the task starts, before the grids arrive; the task's
				        // later polygons do not clear it.
				        googleMap.addMarker(markerOptions);
						googleMap.getUiSettings().setCompassEnabled(true);
						googleMap.getUiSettings().setMapToolbarEnabled(true);
						googleMap.getUiSettings().setZoomControlsEnabled(true);
						
					}// End of Method onMapClick 
				
				});// End of  Mehtod   OnMapClickListener   end 
					
				
			}// End of  Mehtod   onMapReady  end 
			
		});// End of  Mehtod   getMapAsync  end 
		return view;
		 
	}// End of  Mehtod onCreateView end

	
}// End of Class MapFragment

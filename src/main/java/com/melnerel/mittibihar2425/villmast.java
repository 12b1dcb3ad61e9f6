/*
 * Holds six string values for one record, set together through the six-argument constructor or one
 * at a time through paired getters and setters; the no-argument constructor leaves every field
 * null until set. Nothing is validated or derived, so each getter returns exactly what was last
 * stored.
 */
package com.melnerel.mittibihar2425;

public class villmast {
	
	//private variables
	String _dtcode;	
	String _dtname;
	String _sdtcode;	
	String _sdtname;
	String _tvcode;	
	String _villname;
	
	// Empty constructor
	public villmast(){
		
	}
	// constructor
	public villmast(String dtc, String dtn, String sdtc, String sdtn, String tvc, String tvn){
		this._dtcode = dtc;
		this._dtname = dtn;
		this._sdtcode = sdtc;
		this._sdtname = sdtn;
		this._tvcode = tvc;
		// The sixth argument, tvn, is stored as the village name and read back through getvname,
		// not through a tv-prefixed getter.
		this._villname = tvn;
	}	
	
	// Here are the Methods to get or Set the Fields identfied above
	
	
	
	public String getdtc(){
		return this._dtcode;
	}
	
	public void setdtc(String dtc){
		this._dtcode = dtc;
	}
	

	
	public String getdtn(){
		return this._dtname;
	}
	
	public void setdtn(String dtn){
		this._dtname = dtn;
	}
	
	public String getsdtc(){
		return this._sdtcode;
	}
	
	public void setsdtc(String sdtc){
		this._sdtcode = sdtc;
	}

	public String getsdtn(){
		return this._sdtname;
	}
	
	public void setsdtn(String sdtn){
		this._sdtname = sdtn;
	}
	public String gettvc(){
		return this._tvcode;
	}
	
	public void settvc(String tvc){
		this._tvcode = tvc;
	}
	
	
	public String getvname(){
		return this._villname;
	}
	
	public void setvname(String vname){
		this._villname = vname;
	}
	}

/*
 * Parses a JSON response string into flat string maps in the constructor: top-level fields other
 * than "data" go into mainData, and "data", when present, is read as an array of objects (one
 * subData row each) or, failing that, as an object whose "posts" array fills subData and whose
 * other fields fill mainData2. Parse errors are only printed, so fields left unset stay null. The
 * getters expose these maps, and the getRet/getErr methods read fixed keys from mainData.
 */
package com.eltarix.pudding.net;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
	/**
	 * Set when the top-level object has a "data" key. isGetData combines it with a non-empty
	 * subData.
	 */
	private boolean isData = false;
	private HashMap<String, String> mainData = null;
	private HashMap<String, String> mainData2 = null;
	private ArrayList<HashMap<String, String>> subData = null;
	private JSONObject mainJObject;
	
	public ResponseData(String data) {
		JSONArray mainDataName;
		try {
			mainJObject = new JSONObject(data);
			mainDataName = mainJObject.names();
			mainData = new HashMap<String, String>();
			for (int i = 0; i < mainDataName.length(); i++) {
				if(mainDataName.getString(i).toString().equals("data")) {
					isData=true;
				} else {
					mainData.put(mainDataName.getString(i), mainJObject.getString(mainDataName.getString(i)));
				}
			}
			
			// Without a "data" key, subData and mainData2 stay null.
			if(!isData) {
				return;
			}
			
			subData = new ArrayList<HashMap<String, String>>();
			try {							
				JSONArray jsubdata = new JSONArray(mainJObject.getString("data").toString());
				// Row keys come only from the first element, so every later element needs each of
				// them or getString throws and parsing falls to the object fallback. An empty
				// array also throws here, then fails again as an object, ending with an empty
				// subData and a null mainData2.
				JSONArray subdataname = jsubdata.getJSONObject(0).names();
				for(int i=0; i<jsubdata.length(); i++) {
					HashMap<String, String> sdata = new HashMap<String, String>();
					for(int j=0; j<subdataname.length(); j++) {
						sdata.put(subdataname.getString(j), jsubdata.getJSONObject(i).getString(subdataname.getString(j)));
					}
					subData.add(sdata);
				}
			} catch (Exception e) {
				// "data" is not an array: treat it as an object that may hold a "posts" array
				subData.clear();
				try {
					JSONObject jsubobj = new JSONObject(mainJObject.getString("data").toString());
					JSONArray jsubname1 = jsubobj.names();
					// mainData2 is only created on this fallback path; after a successful array
					// parse it stays null.
					mainData2 = new HashMap<String, String>();
					for (int i = 0; i < jsubname1.length(); i++) {
						if(jsubname1.getString(i).toString().equals("posts")) {
							JSONArray jsubdata = new JSONArray(jsubobj.getString("posts").toString());
							JSONArray subdataname = jsubdata.length() > 0 ? jsubdata.getJSONObject(0).names() : null;
							for(int j=0; j<jsubdata.length(); j++) {
								HashMap<String, String> sdata = new HashMap<String, String>();
								for(int k=0; k<subdataname.length(); k++) {
									sdata.put(subdataname.getString(k), jsubdata.getJSONObject(j).getString(subdataname.getString(k)));
								}
								subData.add(sdata);
							}
						} else {
							mainData2.put(jsubname1.getString(i) ,jsubobj.getString(jsubname1.getString(i)));
						}
					}
				} catch(Exception ex) {
					// On any fallback failure no partial rows remain: subData is emptied, not
					// nulled, and mainData2 goes back to null.
					subData.clear();
					mainData2 = null;
					ex.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getJSONObject() {
		return mainJObject;
	}
	
	public boolean isGetData() {
		// True only when "data" existed and at least one row was parsed.
		if(subData == null || subData.size() == 0) return false;
		return isData;
	}
	
	public HashMap<String,String> getMainData() {
		return mainData;
	}
	
	public HashMap<String,String> getMain2Data() {
		return mainData2;
	}
	
	public ArrayList<HashMap<String, String>> getSubData() {
		return subData;
	}
	
	/**
	 * Returns "" when there is no "description" value.
	 */
	public String getRetMsg() {
		String ret = "";
		if(mainData != null)
			if(mainData.get("description") != null)
				ret = mainData.get("description");
		return ret;
	}
	
	/**
	 * Succeeds only on the exact string "true". A missing or other value makes both this and
	 * getRetFail false.
	 */
	public boolean getRetSuccess() {
		boolean ret = false;
		String getData = "";
		if(mainData != null) {
			getData = mainData.get("result");
			if(getData != null && getData.toString().equals("true")) {
				ret = true;
			}
		}
		return ret;
	}
	
	public boolean getRetFail() {
		boolean ret = false;
		String getData = "";
		if(mainData != null) {
			getData = mainData.get("result");
			if(getData != null && getData.toString().equals("false")) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Returns "" when mainData is null or has no "errCode".
	 */
	public String getErrCode() {
		String ret = "";
		String getData = "";
		if(mainData != null) {
			getData = mainData.get("errCode");
			if(getData != null) {
				ret = getData.toString();
			}
		}
		return ret;
	}
}

/*
 * Holds one serializable card link. setData(String) parses the text and delegates to
 * setData(JSONObject), which reads "uid", "open_count" and "link_no" with defaults 0, 0 and "". It
 * returns false only when parsing or a getter throws.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import java.io.Serializable;

import org.json.JSONObject;

public class CardLinkData implements Serializable {

	public int nLID;
	public int nOpenCount;
	public String strLinkNo;
	
	public CardLinkData(){
		
	}
	
	public boolean setData(String strJson){
		
		try{
			
			JSONObject obj = new JSONObject(strJson);
			return setData(obj);
			
		} catch(Exception e){
			return false;
		} 
	}
	
	public boolean setData(JSONObject obj){
		
		try{
			
			// The ID is read from the "uid" key.
			nLID = UJson.getInt(obj, "uid", 0);
			nOpenCount = UJson.getInt(obj, "open_count", 0);
			strLinkNo = UJson.getString(obj, "link_no", "");
			
		} catch(Exception e){
			return false;
		} 
		
		return true;
	}

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		bug.append("\n nLID : " + nLID);
		bug.append("\n nOpenCount : " + nOpenCount);
		bug.append("\n strLinkNo : " + strLinkNo);
		
		return bug.toString();
	}
}

/*
 * Holds one gacha log entry ("point", "title", "reg_date") with defaults 0, "" and "". Exceptions
 * from the getters are swallowed, leaving any fields already set.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import org.json.JSONObject;

public class GachaLogData {

	public int nPoint;
	public String strTitle;
	public String strDate;
	
	public GachaLogData(JSONObject obj){
		setData(obj);
	}
	
	public void setData(JSONObject obj){
		
		try{

			nPoint = UJson.getInt(obj, "point", 0);
			strTitle = UJson.getString(obj, "title", "");
			strDate = UJson.getString(obj, "reg_date", "");
			
		} catch(Exception e){
			
		} 
	}

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		bug.append("nPoint : " + nPoint);
		bug.append("\n strTitle : " + strTitle);
		bug.append("\n strDate : " + strDate);
		
		return bug.toString();
	}
}

/*
 * Holds one bookmark row filled from JSON by setData, with empty-string defaults for the number,
 * chapter ID and title.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import org.json.JSONObject;

public class BookMarkData {
	
	public String strNo, strChapterID, strTitle;	
	public boolean isLock, isOpen, isLook;
	public String strOpenTime;
	
	public BookMarkData(){
		
	}

	public void setData(JSONObject obj){
		
		strNo = UJson.getString(obj, "no", "");
		strChapterID = UJson.getString(obj, "cid", "");
		strTitle = UJson.getString(obj, "title", "");
		// A missing "read_log" defaults to "Y" and counts as open. Any value other than exactly
		// "Y" gives false.
		isOpen = UJson.getString(obj, "read_log", "Y").equals("Y");
	}

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		bug.append("strNo : " + strNo);
		bug.append("\n chapterID : " + strChapterID);
		bug.append("\n strTitle : " + strTitle);
		bug.append("\n isOpen : " + isOpen);
		
		return bug.toString();
	}
}

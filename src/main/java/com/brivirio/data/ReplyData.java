/*
 * Parses a reply JSON object into character, background, script, sound, vibration and index. An
 * empty bg or cter inherits from UDefine.SAVE_BG or UDefine.SAVE_CTER, which are the main-page
 * slots PageData also uses, and is written back. Unlike PageData, there is no "." check, and "txt"
 * is kept whole.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import org.json.JSONObject;

public class ReplyData {
	
	public String strCter;
	public String strSound;
	public String strBg;
	public String strScript;
	public int nVib;
	public int nIndex;
	
	public boolean isBgFadeIn;
	
	public ReplyData(){
		
	}
	
	public ReplyData(JSONObject jObj){
		setData(jObj);
	}
	
	public void setData(JSONObject jObj){
		
		strBg = UJson.getString(jObj, "bg", "");
		
		if (TextUtils.isEmpty(strBg)){
			if (!TextUtils.isEmpty(UDefine.SAVE_BG))
				strBg = UDefine.SAVE_BG;
		} 
		
		UDefine.SAVE_BG = strBg;
		
		strCter = UJson.getString(jObj, "cter", "");
		
		if (TextUtils.isEmpty(strCter)){
			
			if (!TextUtils.isEmpty(UDefine.SAVE_CTER)){
				strCter = UDefine.SAVE_CTER;
			}
			
		} 
		
		// A following main PageData inherits this character through the shared slot.
		UDefine.SAVE_CTER = strCter;
		
		strScript = UJson.getString(jObj, "txt", "");
		nIndex = UJson.getInt(jObj, "event", 0);
		strSound = UJson.getString(jObj, "snd", "");
		nVib = UJson.getInt(jObj, "vib", 0);
	}
	

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		
		bug.append(" strCter : " + strCter);
		bug.append("\n strScript : " + strScript);
		
		return bug.toString();
	}	
	

}

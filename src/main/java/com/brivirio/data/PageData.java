/*
 * Turns one page or reply JSON object into display fields. Missing values are inherited from
 * static "last seen" slots in UDefine, and each page writes its results back, so pages must be
 * parsed in story order. Main pages and replies use separate slots for the character, extra,
 * effect and positions, while background and music share one slot each. The "txt" value is split
 * into speaker, script and heart point. An event object builds a nested EventData, after which the
 * reply slots are reset.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;
import com.fentevia.util.UUtil;

import org.json.JSONObject;

public class PageData {

	public String strBg;
	public String strBgm;
	public String strCter;
	public String strExtra;
	public String strEff;
	public String strSound;
	public String strName;
	public String strScript;
	public int nVib;
	public int nHeartPoint;
	public int nIndex;
	public int nCterPos;
	public int nExtraPos;
	public EventData mEventData;

	/**
	 * Chooses whether the reply slots or the main slots are read and written.
	 */
	private boolean isReply; 
	
	public boolean isBgFadeIn;
	
	public PageData(JSONObject jObj, boolean isReply){

		setData(jObj, null, isReply);
	}
	
	public PageData(JSONObject jObj, JSONObject jEventObj, boolean isReply){

		setData(jObj, jEventObj, isReply);
	}
		
	/**
	 * A null pageObj sets only isReply and leaves every other field at its default.
	 */
	public void setData(JSONObject pageObj, JSONObject eventObj, boolean isReply){

		this.isReply = isReply;
		
		if (pageObj == null)
			return;
		
		strBg = UJson.getString(pageObj, "bg", "");
		// An empty bg inherits the saved background. A non-empty value with no "." is cleared, so
		// "bg01" becomes "" while "bg01.png" is kept.
		if (TextUtils.isEmpty(strBg)){
			if (!TextUtils.isEmpty(UDefine.SAVE_BG))
				strBg = UDefine.SAVE_BG;
		} else {
			if (strBg.indexOf(".") < 0)
				strBg = "";
		} 
		
		// Saved even when cleared, so a value without a dot stops later pages from inheriting a
		// background.
		UDefine.SAVE_BG = strBg;
		
		strCter = UJson.getString(pageObj, "cter", "");
		
		// Same rule as bg, but it inherits from the reply slot or the main slot depending on
		// isReply.
		if (TextUtils.isEmpty(strCter)){
			
			if (isReply){
				
				if (!TextUtils.isEmpty(UDefine.SAVE_REPLY_CTER)){
					strCter = UDefine.SAVE_REPLY_CTER;
				}
			} else {
			
				if (!TextUtils.isEmpty(UDefine.SAVE_CTER)){
					strCter = UDefine.SAVE_CTER;
				}
			}
		} else {
			
			if (strCter.indexOf(".") < 0)
				strCter = "";
		} 
		
		
		// -1 means absent. The saved position is used only if it is 0 or more, and an explicit
		// value above 2 becomes 0.
		nCterPos = UJson.getInt(pageObj, "cterpos", -1);
		if (nCterPos == -1) {
			
			if (isReply){
				
				if (UDefine.SAVE_REPLY_CTER_POS > -1){
					nCterPos = UDefine.SAVE_REPLY_CTER_POS;					
				}
			} else {
				
				if (UDefine.SAVE_CTER_POS > -1){
					nCterPos = UDefine.SAVE_CTER_POS;					
				}
			}
		} else {	
			
			if (nCterPos > 2)
				nCterPos = 0;
		} 
		
		// With no character, the position is forced to 0 whatever was read or inherited.
		if (TextUtils.isEmpty(strCter))
			nCterPos = 0;
		
		strExtra = UJson.getString(pageObj, "extra", "");
		
		
		if (TextUtils.isEmpty(strExtra)){
			
			if (isReply){
				
				if (!TextUtils.isEmpty(UDefine.SAVE_REPLY_EXTRA)){
					strExtra = UDefine.SAVE_REPLY_EXTRA;
				}
			} else {
			
				if (!TextUtils.isEmpty(UDefine.SAVE_EXTRA)){
					strExtra = UDefine.SAVE_EXTRA;
				}
			}
		} else {
			
			if (strExtra.indexOf(".") < 0)
				strExtra = "";
		} 
		
		// Follows the same rules as the character position, using the extra slots.
		nExtraPos = UJson.getInt(pageObj, "extrapos", -1);
		if (nExtraPos == -1) {
			
			if (isReply){
				
				if (UDefine.SAVE_REPLY_EXTRA_POS > -1){
					nExtraPos = UDefine.SAVE_REPLY_EXTRA_POS;					
				}
			} else {
				
				if (UDefine.SAVE_EXTRA_POS > -1){
					nExtraPos = UDefine.SAVE_EXTRA_POS;					
				}
			}
		} else {	
			
			if (nExtraPos > 2)
				nExtraPos = 0;
		} 
		
		if (TextUtils.isEmpty(strExtra))
			nExtraPos = 0;
		
		strEff = UJson.getString(pageObj, "effect", "");
		
		if (TextUtils.isEmpty(strEff)){
			
			if (isReply){
				
				if (!TextUtils.isEmpty(UDefine.SAVE_REPLY_EFFECT)){
					strEff = UDefine.SAVE_REPLY_EFFECT;
				}
			} else {
			
				if (!TextUtils.isEmpty(UDefine.SAVE_EFFECT)){
					strEff = UDefine.SAVE_EFFECT;
				}
			}
		} else {
			
			if (strEff.indexOf(".") < 0)
				strEff = "";
		} 
		
		// Writes this page's resolved values back so the next page of the same kind can inherit
		// them.
		if (isReply){
			
			UDefine.SAVE_REPLY_CTER = strCter;
			UDefine.SAVE_REPLY_EXTRA = strExtra;
			UDefine.SAVE_REPLY_EFFECT = strEff;
			
			UDefine.SAVE_REPLY_CTER_POS = nCterPos;
			UDefine.SAVE_REPLY_EXTRA_POS = nExtraPos;
		} else {
		
			UDefine.SAVE_CTER = strCter;
			UDefine.SAVE_EXTRA = strExtra;
			UDefine.SAVE_EFFECT = strEff;
			
			UDefine.SAVE_CTER_POS = nCterPos;
			UDefine.SAVE_EXTRA_POS = nExtraPos;
		}
		
		strBgm = UJson.getString(pageObj, "bgm", "");
		
		if (TextUtils.isEmpty(strBgm)){
			if (!TextUtils.isEmpty(UDefine.SAVE_BGM))
				strBgm = UDefine.SAVE_BGM;
		} else {
			if (strBgm.indexOf(".") < 0)
				strBgm = "";
		} 
		
		// Background music uses one shared slot for pages and replies.
		UDefine.SAVE_BGM = strBgm;
		
		strSound = UJson.getString(pageObj, "snd", "");
		nVib = UJson.getInt(pageObj, "vib", 0);
		
		// Example: "[Mina]Hello[3]" gives strName "Mina", then "Hello[3]" splits into script
		// "Hello" and heart point 3. Text that starts with "[" but has no "]" leaves strName unset
		// and the text whole.
		String tmp = UJson.getString(pageObj, "txt", "");
		if (tmp.indexOf("[") == 0){
			if (tmp.indexOf("]") > 0){
				strName = tmp.substring(1, tmp.indexOf("]"));
				tmp = tmp.substring(tmp.indexOf("]")+1, tmp.length());
			}
		} else {
			strName = "";
		} 
		
		// A "[" at position 0 is not treated as a heart-point suffix.
		if (tmp.lastIndexOf("[") > 0 && tmp.endsWith("]")){
			
			nHeartPoint = UUtil.getInteger(tmp.substring(tmp.lastIndexOf("[")+1, tmp.length()-1));
			strScript = tmp.substring(0, tmp.lastIndexOf("["));
		} else {
			strScript = tmp;
		}
		
		// A zero heart point, whether missing or parsed as 0, becomes 1.
		if (nHeartPoint == 0)
			nHeartPoint = 1;
		
		//초이스 타입이면 이벤트 있음... 
		nIndex = UJson.getInt(pageObj, "event", 0);
		
		if (eventObj != null){
			
			// Replies of this event start from this page's character. Afterwards the reply slots
			// are cleared so the next event does not inherit them.
			UDefine.SAVE_REPLY_CTER = strCter;
			mEventData = new EventData(eventObj);
			
			UDefine.SAVE_REPLY_CTER = "";
			UDefine.SAVE_REPLY_EXTRA = "";
			UDefine.SAVE_REPLY_EFFECT = "";
			
			UDefine.SAVE_REPLY_CTER_POS = 0;
			UDefine.SAVE_REPLY_EXTRA_POS = 0;
		}
	}

	
	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		
		bug.append(" strBg : " + strBg);
		bug.append("\n strBgm : " + strBgm);
		bug.append("\n strCter : " + strCter);
		bug.append("\n strSound : " + strSound);
		bug.append("\n strName : " + strName);
		bug.append("\n nVib : " + nVib);
		bug.append("\n strScript : " + strScript);
		
		if (mEventData != null)
			bug.append("\n mEventData : " + mEventData.toString());
		
		return bug.toString();
	}	
	
	

}

/*
 * Turns one chapter's JSON string into chapter fields, an ordered list of PageData, and lists of
 * gift and sound names. setData clears the three lists and then fills them. Pages are built in
 * array order, and PageData reads and writes shared static UDefine slots, so each page inherits
 * from the page before it. A page's "event" string is used as a key on the root object to find
 * that page's event JSON.
 */
package com.brivirio.data;

import android.content.Context;
import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookData {
	
	public String strChapterID, strNextChapterID;
	public String strTitle; 			// 1화 '제목'
	public String strDownUrl;
	public String strSharedUrl;
	
	public int nCoin;
	public int nCoinMode;
	public int nNextCoin;
	public int nNextCoinMode;
	public ArrayList<String> arrGiftList = new ArrayList<String>();
	public ArrayList<String> arrSoundList = new ArrayList<String>();
	
	public ArrayList<PageData> mPageDataList = new ArrayList<PageData>();
	
	
	public BookData(){
		
	}
	
	/**
	 * Returns false when strJson is not valid JSON or a step throws. The lists are cleared first,
	 * so a failure part way through leaves only what was filled before the exception.
	 */
	public boolean setData(Context context, String nextCterID, String strJson){
		
		arrGiftList.clear();
		arrSoundList.clear();
		mPageDataList.clear();
		
		try{
			
			JSONObject jObj = new JSONObject(strJson);
			strChapterID = UJson.getString(jObj, "cid", "");
			// The next chapter ID comes from the caller, not from the JSON.
			strNextChapterID = nextCterID;
			strTitle = UJson.getString(jObj, "title", "");
			strDownUrl = UJson.getString(jObj, "down_url", "");
			strSharedUrl = UJson.getString(jObj, "shared_url", "");	
			
			nCoin = UJson.getInt(jObj, "coin", 0);
			nNextCoin = UJson.getInt(jObj, "ncoin", 0);
			nCoinMode = UJson.getInt(jObj, "coinmode", 0);
			nNextCoinMode = UJson.getInt(jObj, "ncoinmode", 0);
			
			setPageData(context, jObj);
			
			setGift(UJson.getJSONArray(jObj, "giftnames"));
			setSound(UJson.getJSONArray(jObj, "telsounds"));
			
		} catch(Exception e){
			System.err.println(e + " BookData_JsonError : " + strJson);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps only non-empty "snd" values, in array order. A non-object element throws, and the
	 * caught exception ends the loop with the earlier names kept.
	 */
	public void setSound(JSONArray arr){
		
		try{
			
			if (arr != null && arr.length() > 0){
				
				for (int i=0; i < arr.length(); i++){
					
					JSONObject jAtrrObj = arr.getJSONObject(i);
					String sound_name = UJson.getString(jAtrrObj, "snd", "");
					
					if (!TextUtils.isEmpty(sound_name)){
						arrSoundList.add(sound_name);
					} 
				} 
			} 
			
		} catch(Exception ex){
			
		}
	}
	
	/**
	 * Same rules as setSound, but reads the "txt" key. A null or empty array adds nothing.
	 */
	public void setGift(JSONArray arr){
		
		try{
			
			if (arr != null && arr.length() > 0){
				
				for (int i=0; i < arr.length(); i++){

					JSONObject jAtrrObj = arr.getJSONObject(i);
					String gift_name = UJson.getString(jAtrrObj, "txt", "");
					
					if (!TextUtils.isEmpty(gift_name)){
						arrGiftList.add(gift_name);
					} 
				} 
			} 
			
		} catch(Exception ex){
			
		}
	}
	
	/**
	 * A page whose parsing throws is logged and skipped, so mPageDataList can be shorter than the
	 * "page" array. A missing "page" array leaves the list empty.
	 */
	public void setPageData(Context context, JSONObject rootObj){
		

		JSONArray arr = UJson.getJSONArray(rootObj, "page");
		
		if (arr != null){
			
			for (int i=0; i < arr.length(); i++){
			
				JSONObject pageObj = null;
				PageData mData = null;
				
				try{
					
					pageObj = arr.getJSONObject(i);
		
					JSONObject eventObj = null;
					String strEvent = UJson.getString(pageObj, "event", "");
					
					if (!TextUtils.isEmpty(strEvent)){
						
						// Seeds the reply character from the last main-page character before the
						// event's replies are parsed.
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;
						
						eventObj = UJson.getJSONObject(rootObj, strEvent);
					}
					
					mData = new PageData(pageObj, eventObj, false);
					
				} catch(Exception e){
					System.err.println("e : " + e);
				} 
				
				if (mData != null)
					mPageDataList.add(mData);
			}
		}
	}

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		bug.append("chapterID : " + strChapterID);
		bug.append("\n nextChapterID : " + strNextChapterID);
		bug.append("\n strTitle : " + strTitle);
		bug.append("\n strDownUrl : " + strDownUrl);
		
		for (int i=0; i < mPageDataList.size(); i++){
			bug.append("\n mPageDataList[" + i + "] : " + mPageDataList.get(i).toString());	
		}
		
		return bug.toString();
	}	
	
	
}

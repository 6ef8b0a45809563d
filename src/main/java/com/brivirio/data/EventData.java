/*
 * Parses an event JSON object into its type, index and selection count, and groups the "reply"
 * array into ChoiceData entries. The constants are the known q_type values. Each reply is parsed
 * as a reply PageData, which reads and writes the reply slots in UDefine.
 */
package com.brivirio.data;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventData {
	
	public static final int EVENT_DEFAULT_CHOICE = 1;
	public static final int EVENT_COERCION_CHOICE = 2;
	public static final int EVENT_COERCION_COUNT_CHOICE = 3;
	public static final int EVENT_RANDOM_SELECT = 4;
	public static final int EVENT_SMS_SEND = 5; 
	public static final int EVENT_SMS_RECEIVE = 6;
	public static final int EVENT_TEL_SEND = 7; 
	public static final int EVENT_TEL_RECEIVE = 8;
	public static final int EVENT_QUARTER = 10; 
	public static final int EVENT_QUARTER1 = 11; 
	
	public int nType, nIndex, nSelectCount;
	
	public ArrayList<ChoiceData> mChoiceDataList = new ArrayList<ChoiceData>();

	public EventData(JSONObject jObj){
		setData(jObj);
	}
	
	public void setData(JSONObject jObj){
		
		nType = UJson.getInt(jObj, "q_type", 0);
		nIndex = UJson.getInt(jObj, "q_index", 0);
		nSelectCount = UJson.getInt(jObj, "q_selection", 0);
		
		setChoiceData(jObj);
	}
	
	/**
	 * A reply whose nIndex is above the one that opened the current group, or the last reply,
	 * closes that group. The group's first page becomes the choice, and the pages after it become
	 * its replies. Example: nIndex values 0,0,1,0,2,0 give choices headed by pages 0, 2 and 4,
	 * with replies {1}, {3} and {5}.
	 */
	private void setChoiceData(JSONObject jObj){
		
		JSONArray arr = UJson.getJSONArray(jObj, "reply");
		
		ArrayList<PageData> arrPageData = new ArrayList<PageData>();
		
		if (arr != null){
			
			// 객체가 아닌 답은 빼고 묶는다 (arr 와 arrPageData 의 위치가 같아야 한다)
			for (int i = arr.length()-1; i >= 0; i--)
				if (arr.optJSONObject(i) == null) arr.remove(i);
			
			// startPos is the header page of the open group, and lastPos is the nIndex that opened
			// it.
			int idx = 0;
			boolean isEnd = false;
			int startPos = 0;
			int lastPos = 0;
			
			do{
				
				if (arr.length() > idx){
					
					JSONObject replyObj = null;
					PageData mData = null;
					
					try{
						replyObj = arr.getJSONObject(idx);
						mData = new PageData(replyObj, true);
						
					} catch(Exception e){
						
					}
					
					if (mData != null)
						arrPageData.add(mData);
					
					if (mData.nIndex > lastPos || idx == arr.length()-1){
						
						// Resets the reply character to the main-page character so the next
						// group's replies do not inherit from this group.
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;
						
						ChoiceData mChoiceData = new ChoiceData();
						mChoiceData.strScript = arrPageData.get(startPos).strScript;
						mChoiceData.strSound = arrPageData.get(startPos).strSound;
						mChoiceData.nHeartPoint = arrPageData.get(startPos).nHeartPoint;
						
						startPos++;
						// For the last reply the end is idx+1, so that reply is included.
						// Otherwise the closing page is excluded and starts the next group.
						mChoiceData.setReplyData(arrPageData, startPos, idx == arr.length()-1 ? idx+1 : idx);
						lastPos = mData.nIndex;
						mChoiceDataList.add(mChoiceData);
						
						startPos = idx;
					}
					
					idx++;
				} else{
					isEnd = true;
				} 
				
			} while(!isEnd);
		} 
	}
	

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		
		bug.append(" nType : " + nType);
		bug.append("\n nIndex : " + nIndex);
		bug.append("\n nSelectCount : " + nSelectCount);
		bug.append("\n mChoiceDataList.size() : " + mChoiceDataList.size());
		
		for (int i=0; i < mChoiceDataList.size(); i++){
			bug.append("\n mChoiceDataList[" + i + "] : " + mChoiceDataList.get(i).toString());
		}
		
		return bug.toString();
	}	
	
	
}

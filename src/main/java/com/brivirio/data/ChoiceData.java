/*
 * Holds one selectable choice of an event, with its script, sound, heart point and the reply pages
 * shown after it, as filled by EventData.
 */
package com.brivirio.data;

import java.util.ArrayList;

public class ChoiceData {
	
	public String strScript;
	public String strSound;
	public int nHeartPoint;
	public ArrayList<PageData> mReplyDataList = new ArrayList<PageData>();
	
	public ChoiceData(){
		
	}
	
	/**
	 * Appends references to arr[startPos] up to arr[lastPos - 1], so lastPos is exclusive.
	 * startPos >= lastPos adds nothing. The list is appended to, never cleared.
	 */
	public void setReplyData(ArrayList<PageData> arr, int startPos, int lastPos){
		
		for (int i=startPos; i < lastPos; i++){
			mReplyDataList.add(arr.get(i));
		}
	}

	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		
		bug.append(" strScript : " + strScript);
		bug.append(" strSound : " + strSound);
		bug.append(" nHeartPoint : " + nHeartPoint);
		
		for (int i=0; i < mReplyDataList.size(); i++){
			bug.append("\n mReplyDataList["+ i + "] : " + mReplyDataList.get(i).toString());
		}
		
		return bug.toString();
	}
}

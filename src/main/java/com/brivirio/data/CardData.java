/*
 * Holds a serializable card record parsed from JSON. setData(String) parses the text and delegates
 * to setData(JSONObject), which reads the scalar fields with defaults of 0 or "" and then builds
 * the link list through getLinks.
 */
package com.brivirio.data;

import com.fentevia.util.UJson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardData implements Serializable {

	public int nGID;
	public int nLevel;
	public int nImageSize;
	public int nSoundSize;
	public int nUse_Count;
	public String strTitle;
	public String strText;
	public String strSound;
	public String strUrl;
	public String strImage;
	public ArrayList<CardLinkData> mLinkData;	
	
	public CardData(){

	}
	
	public boolean setData(String strJson){
		
		try{
			
			JSONObject obj = new JSONObject(strJson);
			// Malformed JSON makes this return false before any field is set.
			return setData(obj);
			
		} catch(Exception e){
			return false;
		} 
	}
	
	public boolean setData(JSONObject obj){
		
		try{
			
			nGID = UJson.getInt(obj, "gid", 0);
			strTitle = UJson.getString(obj, "title", "");
			strText = UJson.getString(obj, "text", "");
			
			nLevel = UJson.getInt(obj, "level", 0);
			strUrl = UJson.getString(obj, "url", "");
			strImage = UJson.getString(obj, "image", "");
			nImageSize = UJson.getInt(obj, "imagesize", 0);
			strSound = UJson.getString(obj, "snd", "");
			nSoundSize = UJson.getInt(obj, "sndsize", 0);
			nUse_Count = UJson.getInt(obj, "gacha_count", 0);
			
			// getJSONArray throws when "links" is missing or is not an array. setData then returns
			// false, with the scalar fields already assigned and mLinkData unchanged, which is
			// null on a fresh object.
			mLinkData = getLinks(obj.getJSONArray("links"));
			
		} catch(Exception e){
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Builds one CardLinkData per element and ignores its setData result. A non-object element
	 * throws, ending the loop, and the links read so far are returned. A null jArr yields an empty
	 * list.
	 */
	private ArrayList<CardLinkData> getLinks(JSONArray jArr){
		
		ArrayList<CardLinkData> arr = new ArrayList<CardLinkData>();
		
		try{
			
			for (int i=0; i < jArr.length(); i++){
				
				JSONObject linkObj = jArr.getJSONObject(i);
				CardLinkData linkData = new CardLinkData();
				linkData.setData(linkObj);
				arr.add(linkData);
			}
			
		} catch(Exception e){
			
		}
		
		return arr;
	}

	/**
	 * Debug text. The link list is not included.
	 */
	public String toString() {
		
		StringBuffer bug = new StringBuffer();
		bug.append("\n nGID : " + nGID);
		bug.append("\n strTitle : " + strTitle);
		bug.append("\n strText : " + strText);
		bug.append("\n nLevel : " + nLevel);
		bug.append("\n strUrl : " + strUrl);
		bug.append("\n strImage : " + strImage);
		bug.append("\n nImageSize : " + nImageSize);
		bug.append("\n strSound : " + strSound);
		bug.append("\n nSoundSize : " + nSoundSize);
		bug.append("\n nUse_Count : " + nUse_Count);
		
		return bug.toString();
	}
}

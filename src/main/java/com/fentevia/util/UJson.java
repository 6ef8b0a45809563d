/*
 * Null-tolerant helpers around org.json. The add methods create the container when given null and
 * return it for chaining. The getters trim the key and return null or a default instead of
 * throwing when the key is missing, null or of the wrong type.
 */
package com.fentevia.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json에대한 정리 클래스
 *
 * JSONObject, JSONArray에서 발생하는 오류를 예외처리하여 그 키값이 없으면 디폴트값을 리턴한다.
 *
 */

public class UJson {

    /**
     * Appends each element in order to the given array, or to a new one when it is null.
     */
    public static <T> JSONArray addJArray(JSONArray jsonArray, T[] value){

        if(jsonArray == null){
            jsonArray = new JSONArray();
        }
        for(int i=0 ; i< value.length; i++){
            jsonArray.put(value[i]);
        }
        return jsonArray;
    }

    public static <T> JSONObject addJObject(JSONObject jsonObject, String strKey, T value) throws JSONException{

        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        // put throws JSONException for a non-finite number, which is passed on to the caller.
        jsonObject.put(strKey, value);
        return jsonObject;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String strKey){
        strKey = strKey.trim();

        if(jsonObject == null){
            return null;
        }

        JSONArray jsonArray = null;
        try{
            jsonArray = jsonObject.getJSONArray(strKey);
        }catch (Exception e){}

        return jsonArray;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String strKey){
        strKey = strKey.trim();

        if(jsonObject == null){
            return null;
        }

        JSONObject jObj = null;
        try{
            jObj = jsonObject.getJSONObject(strKey);
        }catch (Exception e){}

        return jObj;
    }

    public static String getString(JSONObject jsonObject, String strKey, String strDefault){

        strKey 		= strKey.trim();

        // isNull is true for both a missing key and a JSON null; an empty string also falls back
        // to the default, and any value is trimmed, so {"k":" a "} gives "a".
        if(jsonObject.isNull(strKey)){return strDefault;}

        String strValue = jsonObject.optString(strKey, "");
        if(strValue.length() > 0){
            return strValue.trim();
        }

        return strDefault.trim();
    }

    public static boolean getBoolean(JSONObject jsonObject, String strKey, String strTrue, boolean bDefault){
        strKey = strKey.trim();
        if(jsonObject.isNull(strKey)){return bDefault;}
        // Compares the value's text exactly, so with strTrue "Y" only "Y" is true, and "y" or "N"
        // is false.
        return jsonObject.optString(strKey, "").equals(strTrue);
    }

    public static boolean getBoolean(JSONObject jsonObject, String strKey, boolean bDefault){

        strKey = strKey.trim();
        if(jsonObject.isNull(strKey)){return bDefault;}

        return jsonObject.optBoolean(strKey, bDefault);
    }

    public static int getInt(JSONObject jsonObject, String strKey, int nDefault){

        strKey = strKey.trim();
        if(jsonObject.isNull(strKey)){return nDefault;}

        // optInt also converts numeric strings and truncates decimals, so "12" and 12.7 both give
        // 12; anything else gives nDefault.
        int nValue = jsonObject.optInt(strKey, nDefault);
        if(nValue == nDefault){return nDefault;}

        return nValue;
    }

    public static long getLong(JSONObject jsonObject, String strKey, long lDefault){

        strKey = strKey.trim();
        if(jsonObject.isNull(strKey)){return lDefault;}

        long lValue = jsonObject.optLong(strKey, lDefault);
        if(lValue == lDefault){return lDefault;}

        return lValue;
    }
}

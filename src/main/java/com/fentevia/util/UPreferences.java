package com.fentevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 프리퍼런스에 데이터 저장 및 로드를 관리
 *
 */
public class UPreferences {

    public static void clear(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.clear();
        // commit writes synchronously on the calling thread. Its result is ignored here.
        edit.commit();
    }

    public static boolean getBoolean(Context context, String strKey) {
        return getBoolean(context,strKey, false);
    }

    public static boolean getBoolean(Context context, String strKey, boolean bDefault) {
        if (context == null) {
            // A null context gives false even when bDefault is true.
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(strKey, bDefault);
    }

    public static boolean setBoolean(Context context, String strKey, boolean bValue) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(strKey, bValue);
        // commit blocks until written and returns whether the value was saved.
        return edit.commit();
    }


    /**
     * 지정 키에 대한 문자열 정보를 얻어온다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @return 문자열 정보 반환
     */
    public static String getString(Context context, String strKey) {
        if (context == null) {
            return "";
        }

        // A missing key gives "".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(strKey, "");
    }

    /**
     * 지정 키에 해당하는 문자열 값을 설정한다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @param strVal  설정하고자 하는 문자열 정보
     * @return 성공여부 반환
     */
    public static boolean setString(Context context, String strKey, String strVal) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(strKey, strVal);
        return edit.commit();
    }

    /**
     * 지정 키에 대한 실수 정보를 얻어온다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @return 실수 정보 반환
     */
    public static float getFloat(Context context, String strKey) {
        if (context == null) {
            return 0.0f;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(strKey, 0.0f);
    }

    /**
     * 지정 키에 해당하는 실수 값을 설정한다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @param fVal    설정하고자 하는 실수 정보
     * @return 성공여부 반환
     */
    public static boolean setFloat(Context context, String strKey, float fVal) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putFloat(strKey, fVal);
        return edit.commit();
    }

    /**
     * 지정 키에 대한 정수 정보를 얻어온다.
     *
     * @param context      메모리 공간 관리시 사용
     * @param strKey       지정 키
     * @param nDefaultVal  디폴트 값
     *
     * @return 정수 정보 반환
     */
    public static int getInt(Context context, String strKey, int nDefaultVal) {
        if (context == null) {
            // A null context gives 0, not nDefaultVal.
            return 0;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getInt(strKey, nDefaultVal);
    }

    /**
     * 지정 키에 대한 정수 정보를 얻어온다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey    지정 키
     *
     * @return 정수 정보 반환
     */
    public static int getInt(Context context, String strKey) {
        if (context == null) {
            return 0;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getInt(strKey, 0);
    }

    /**
     * 지정 키에 해당하는 정수 값을 설정한다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @param nVal    설정하고자 하는 정수 정보
     * @return 성공여부 반환
     */
    public static boolean setInt(Context context, String strKey, int nVal) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(strKey, nVal);
        return edit.commit();
    }

    /**
     * 지정 키에 대한 long형 정보를 얻어온다.
     *
     * @param context 메모리 공간 관리시 사용
     * @param strKey  지정 키
     * @return long형 정보 반환
     */
    public static long getLong(Context context, String strKey) {
        if (context == null) {
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(strKey, 0);
    }

    /**
     * 지정 키에 해당하는 long형 값을 설정한다.
     *
     * @param context   메모리 공간 관리시 사용
     * @param strKey    지정 키
     * @param nVal      설정하고자 하는 long형 정보
     *
     * @return 성공여부 반환
     */
    public static boolean setLong(Context context, String strKey, long nVal) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(strKey, nVal);
        return edit.commit();
    }

    /**
     * 구분자를 "|?|?|"의 문자열로 저장한다.
     **/
    public static boolean setArray(Context context, String strKey, String[] strValues) {
        if (context == null) {
            return false;
        }

        String strTemp = "";
        for (int i = 0; i < strValues.length; i++) {
            // Every value, including the last, is followed by the separator. For example,
            // {"a","b"} becomes "a|?|?|b|?|?|". A null entry is stored as "null", and a value
            // containing the separator splits into extra entries when read back.
            strTemp += strValues[i] + "|?|?|";
        }

        return setString(context, strKey, strTemp);
    }

    public static String[] getArray(Context context, String strKey) {
        if (context == null) {
            return null;
        }

        // '|' and '?' are regex metacharacters, so they are escaped. split drops the trailing
        // empty piece, so "a|?|?|b|?|?|" reads back as {"a","b"}. A missing key or an empty saved
        // array gives {""}.
        return getString(context, strKey).split("\\|\\?\\|\\?\\|");
    }

}

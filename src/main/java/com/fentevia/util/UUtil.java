/*
 * Static helpers used across the app: string checks on links, network and storage state, date
 * fields from the clock, bitmap conversion and scaling, keyboard and view toggles, number
 * formatting, and an app-local device identifier. The class keeps no mutable state of its own; the
 * private constants only supply the preference key and file name used by the device-ID methods.
 * The device-ID path runs getDevicesUUID into getFirstDevicesUUID, which stores a generated value
 * in UPreferences under LOCAL_DEVICE_ID so later calls read back the same string.
 * getMediaStoreDeviceID reads a separate stored file through UFile instead.
 */
package com.fentevia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.brivirio.util.Util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class UUtil {

    /**
     * Preference key shared by getDevicesUUID and getFirstDevicesUUID; changing it makes an
     * existing install look empty and generate a new ID.
     */
    private static String LOCAL_DEVICE_ID ="pref_save_local_deviceid";
    private static String LOCAL_DIR_NAME="/.EXAMPLEAPP/";
    private static String LOCAL_FILE_NAME =".single_9175.cms";
    /**
     * File name passed to UFile.readImageFile by getMediaStoreDeviceID.
     */
    private static String LOCAL_MEDIASTORE_FILE_NAME ="single_9175.cms";

    /**
     * Walks every installed package and returns true on the first exact, case-sensitive
     * packageName match, otherwise false.
     */
    public static boolean isInstallApp(Activity activity, String appname) {
        List<PackageInfo> appList=activity.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        boolean ret=false;
        for(int i=0; i<appList.size() ; i++){
            PackageInfo app = appList.get(i);
            if(app.packageName.equals(appname)){
                ret=true;
                break;
            }
        }
        return ret;
    }

    public static boolean isUrl(String href){
        boolean ret =false;
        String href_lower = href.toLowerCase(Locale.ENGLISH);
        if(href_lower.indexOf("http://")>-1 || href_lower.indexOf("https://")>-1){
            ret = true;
        }
        return ret;
    }

    public static boolean isIntent(String href){
        boolean ret =false;
        String href_lower = href.toLowerCase(Locale.ENGLISH);
        if(href_lower.indexOf("intent://")>-1){
            ret = true;
        }
        return ret;
    }

    public static boolean isGoogleMarket(String href){
        boolean ret =false;
        String href_lower = href.toLowerCase(Locale.ENGLISH);
        if(href_lower.indexOf("market://details?id=")>-1){
            ret = true;
        }
        return ret;
    }

    /**
     * Matches ".png" or ".jpg" anywhere, so "a.png?x=1" is true but "photo.jpeg" is false because
     * it never contains ".jpg".
     */
    public static boolean isImageFile(String href){
        boolean ret =false;
        String href_lower = href.toLowerCase(Locale.ENGLISH);
        if(href_lower.indexOf(".png")>-1 || href_lower.indexOf(".jpg")>-1){
            return true;
        }
        return ret;
    }

    /**
     * No active network gives false; otherwise the result is the active network's isConnected
     * state.
     */
    public static boolean isNetConnected(Context mContext)
    {
        boolean ret = false;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetwork = connMgr.getActiveNetworkInfo();
        if(mNetwork == null){
            ret= false;
        }else{
            ret = mNetwork.isConnected();
        }
        return ret;
    }
    /**
     * A null context yields "" instead of throwing; the same holds for the formatting overload
     * below.
     */
    public static String getString(Context context, int id){
        if(context==null) return "";
        return context.getString(id);
    }
    public static String getString(Context context, int id, Object... formatArgs){
        if(context==null) return "";
        return context.getString(id, formatArgs);
    }
    /**
     * Mobile is checked first, so a device with both mobile and Wi-Fi connected reports 1. Each
     * lookup has its own try, so a null NetworkInfo for a missing network type leaves only that
     * flag false.
     */
    public static int getNetState(Context context)
    {
        // 3G/LTE 와 Wifi 정보를 얻어온다.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bMobile = false;
        try{bMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();}catch (Exception e){}
        boolean bWifi = false;
        try{bWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();}catch (Exception e){}

        if (bMobile) {
             return 1;// mobile 연결
        }else if (bWifi) {
             return 2;//wifi 연결
        }else{
             return 0;// 연결 안 됨 
        }

    }
    /**
     * True only when the state equals MEDIA_MOUNTED, ignoring case. Read-only mounts and any
     * exception give false.
     */
    public static boolean isSdCardMounted() {
        try {
            String diskState=Environment.getExternalStorageState();
            if (diskState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reads the static int field named res_id from a class such as a generated resource class.
     * getInt ignores its argument for static fields. A missing or non-int field gives -1.
     */
    public static int getResId(String res_id, Class<?> res_type) {
        int res_value;
        try {
            Field field = res_type.getDeclaredField(res_id);
            res_value = field.getInt(field);
        } catch (Exception e) {
            res_value = -1;
        }
        return res_value;
    }
    /**
     * PNG is lossless, so compress ignores quality here. A null bitmap returns null.
     */
    public static byte[] bitmapToByteArray( Bitmap bitmap, int quality ) {
        if(bitmap==null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.PNG, quality, stream) ;
        return stream.toByteArray();
    }
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, so recycling the result also affects the
            // drawable.
            return ((BitmapDrawable)drawable).getBitmap();
        }
        // 고유 크기가 없는 그림(색 등)은 1x1 로
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas before draw, or the drawable paints into whatever bounds it
        // held before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    //시간 차이를 시 단위로 얻는 함수, long형에서 long형으로 
    public static int getTimeLag(long from, long to){
        long l= 3600000;
        // Integer division truncates toward zero. A from-to of 5,400,000 ms gives 1, -5,400,000
        // gives -1, and the result is positive when from is later.
        return (int)((from-to)/l);
    }
     
    public static String getDate(Context context) {
        // The no-time overloads use the current clock. All formatting uses the locale from the
        // resources configuration and the default time zone.
        return getDate(context, System.currentTimeMillis());
    } 
    public static int getYear(Context context) {
        return getYear(context, System.currentTimeMillis());
    }
    public static int getMonth(Context context) {
        return getMonth(context, System.currentTimeMillis());
    }
    public static int getDay(Context context) {
        return getDay(context, System.currentTimeMillis());
    }
    public static String getDate(Context context, long millisec) {
        // A new SimpleDateFormat is built on every call, so no formatter is shared between
        // threads. java.sql.Date only carries the millisecond value, and the time fields still
        // print.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", context.getResources().getConfiguration().locale);
        return sdf.format(new Date(millisec));
    } 
    public static int getYear(Context context, long millisec) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", context.getResources().getConfiguration().locale);
        // Month and day overloads follow the same pattern; MM yields 1-12 and dd yields 1-31 after
        // parsing.
        return Integer.parseInt(sdf.format(new Date(millisec)));
    }
    public static int getMonth(Context context, long millisec) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM", context.getResources().getConfiguration().locale);
        return Integer.parseInt(sdf.format(new Date(millisec)));
    }
    public static int getDay(Context context, long millisec) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd", context.getResources().getConfiguration().locale);
        return Integer.parseInt(sdf.format(new Date(millisec)));
    }
    public static int getInteger(String num) {
        try{
            // Trims before parsing. Null, empty, non-numeric or out-of-int-range text all return
            // 0, so a genuine "0" cannot be told apart from a failure.
            return Integer.parseInt(num.trim());
        }catch(Exception e){
            return 0;
        }
    }
    //전화번호 조회
    public static String getPhoneNumber(Activity activity){
        // Stays "" unless READ_PHONE_STATE is granted and the line number is non-null.
        String returnVal="";
        int permssion = ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE);
        if (permssion == PackageManager.PERMISSION_GRANTED) {
            //권한을 이미 가지고 있다면
            TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

            //폰번호 가져옴 ( +82 10-xxxx-xxxx )
            String PhoneNum = tm.getLine1Number();
            if (PhoneNum != null) {
                if (PhoneNum.startsWith("+")) {
                    // Keeps the last ten characters after a leading 0: "+821012345678" becomes
                    // "01012345678", which is 11 characters.
                    PhoneNum = "0" + PhoneNum.substring(PhoneNum.length() - 10, PhoneNum.length());
                }
                // Ten characters format as 3-3-4 and eleven as 3-4-4, so "01012345678" becomes
                // "010-1234-5678". Any other length leaves "".
                if (PhoneNum.length() == 10) {
                    returnVal = PhoneNum.substring(0, 3) + "-" + PhoneNum.substring(3, 6) + "-" + PhoneNum.substring(PhoneNum.length() - 4, PhoneNum.length());
                } else if (PhoneNum.length() == 11) {
                    returnVal = PhoneNum.substring(0, 3) + "-" + PhoneNum.substring(3, 7) + "-" + PhoneNum.substring(PhoneNum.length() - 4, PhoneNum.length());
                }
            }
        }
        return returnVal;

    }
    //비트맵을 바이트 배열로 리턴
    public static byte[] bitmapToBytes(Bitmap bm){
        if(bm!=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100, unlike the PNG in bitmapToByteArray. JPEG has no alpha, so
            // transparent areas are lost. Null in gives null out.
            bm.compress( Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        }else{
            return null;
        }
    }
    public static int getRand(int to){
        Random rand = new Random();
        // The result lies in 0 to to-1. nextInt throws IllegalArgumentException when to is zero or
        // negative.
        return rand.nextInt(to);
    }
    //현재 시간과 난수로 임의의 16진수 이름 생성.
    public static String getRandName(){
        String tm = System.currentTimeMillis() + "";
        // The first six millisecond digits plus a random multiple of 1,000,000; e.g. "170000" with
        // rand 5 gives 5,170,000.
        int num = Integer.parseInt(tm.substring(0, 6))+getRand(100)*1000000;
        // The remaining digits times ten plus a random digit; "0000123" with rand 7 gives 1237.
        // Both values stay below 100,000,000, so int does not overflow.
        int num2 = Integer.parseInt(tm.substring(6, tm.length()))*10+getRand(10);
        String num16 = String.format("%02X", num);
        String num162 = String.format("%02X", num2);
        // %02X only pads to two digits, so the length varies. The example gives "4EE350" + "4D5" =
        // "4EE3504D5", with no separator between the parts.
        return num16+num162;
    }

    public static String getVersionName(Context context)
    {
        try
        {
            String pkname = context.getApplicationInfo().packageName;
            // Looks up this app's own package. A lookup failure returns "", and getVersionCode
            // returns 0 in the same case.
            return context.getPackageManager().getPackageInfo(pkname, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e){return "";}
    }
    public static int getVersionCode(Context context)
    {
        try
        {
            String pkname = context.getApplicationInfo().packageName;
            return context.getPackageManager().getPackageInfo(pkname, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e){return 0;}
    }
    public static int getDptoPx(Context context,int dp) {
        Resources r = context.getResources();
        // The cast truncates: at density 1.5, 5 dp is 7.5 and returns 7 px. getSptoPx also applies
        // the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    public static int getSptoPx(Context context,int sp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }
    //천단위 컴마 만들기
    public static String getMoney(long money){
        // Groups by thousands with the default locale's separator: 1234567 gives "1,234,567", and
        // a negative value keeps its minus sign.
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(money);
    }
    public static String getMoney(String money){
        // Empty text gives "". Null throws on length(), and non-digit text throws
        // NumberFormatException, unlike getInteger, which returns 0.
        if(money.length()==0) return "";
        long imoney = Long.parseLong(money);
        return getMoney(imoney);
    }
    /**
     * Sets enabled, clickable and touch focus together. For an EditText, disabling also clears
     * focusable, while enabling leaves focusable as it was.
     */
    public static void setEnable(View object, boolean enabled){
        object.setEnabled(enabled);
        object.setClickable(enabled);
        object.setFocusableInTouchMode(enabled);
        if(object instanceof EditText){
            if(!enabled)object.setFocusable(enabled);
        }
    }
    public static void removeImageView(ImageView imageView) {
        if(imageView!=null){
            Drawable drawable = imageView.getDrawable();
            removeDrawable(drawable);
        }
    }
    public static void removeImageViewBackGround(ImageView imageView) {
        if(imageView!=null){
            Drawable drawable = imageView.getBackground();
            removeDrawable(drawable);
        }
    }
    /**
     * Recycles the bitmap behind a BitmapDrawable and detaches the callback of any non-null
     * drawable. After this, the bitmap must not be drawn again by any view that shares it.
     */
    public static void removeDrawable(Drawable drawable){
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if(bitmap!=null) {
                bitmap.recycle();
            }
        }
        if(drawable!=null) {
            drawable.setCallback(null);
        }
    }
    public static Bitmap resizeHeight(Bitmap bitmap, int maxHeight){
        return resizeHeight(bitmap, maxHeight,false);
    }
    /**
     * With resize true, scales to exactly maxHeight up or down; with false, only shrinks images
     * taller than maxHeight. For 800x1200 and maxHeight 600, the width becomes 600*800/1200 = 400.
     * Multiplying before dividing keeps integer precision, and null passes through unchanged.
     */
    public static Bitmap resizeHeight(Bitmap bitmap, int maxHeight, boolean resize){
        if(bitmap !=null){
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            if(resize) {
                int resizeWidth = maxHeight * width / height;
                return Bitmap.createScaledBitmap(bitmap, resizeWidth, maxHeight, true);
            }else{
                if(height>maxHeight){
                    int resizeWidth = maxHeight * width / height;
                    return Bitmap.createScaledBitmap(bitmap, resizeWidth, maxHeight, true);
                }else{
                    return bitmap;
                }
            }
        }else{
            return bitmap;
        }
    }
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int resizeHeight, resizeWidth;
        Bitmap resizedBitmap = null;
        // Always scales, even when the image is already smaller. A bitmap narrower than the box
        // ratio fits to height, otherwise to width. For 1000x500 into 400x400, 2.0 is not below
        // 1.0, so the result is 400 by 500*400/1000 = 200. A null bitmap throws.
        if((float)width/(float)height < (float)maxWidth/(float)maxHeight){
            resizeWidth = width * maxHeight / height;
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, maxHeight, true);
        }else{
            resizeHeight = height * maxWidth / width;
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, resizeHeight, true);
        }
        return resizedBitmap;
    }
    //키보드 보여주기
    public static void enableKeyboard(Context context, EditText editText){
        enableKeyboard(context, editText, InputMethodManager.SHOW_FORCED);
    }
    public static void enableKeyboard(Context context, EditText editText, int mod){
        // Focus is requested before showSoftInput so the keyboard attaches to this field. The
        // two-argument form passes SHOW_FORCED.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, mod);
    }
    //키보드 감추기
    public static void disableKeyboard(Context context, EditText editText){
        InputMethodManager lInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only while the input method is accepting text. It clears the field's focus, then
        // hides the keyboard through the field's window token.
        if(lInputMethodManager.isAcceptingText()){
            editText.clearFocus();
            lInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Null becomes ""; any other string is trimmed.
     */
    public static String getStringNotNull(String str){
        if(str==null) return "";
        return str.trim();
    }

    /**
     * true maps to "Y" and false to "N".
     */
    public static String boolToString(boolean is){
        String strRet="N";
        if(is){
            strRet="Y";
        }
        return strRet;
    }
    //가장 먼저 만든 단말기 코드를 리턴.
    public static String getDevicesUUID(Context context){
        String deviceID = UPreferences.getString(context, LOCAL_DEVICE_ID);
        // An empty stored ID falls back to getFirstDevicesUUID, which reads the same key again
        // before generating a new one.
        if(TextUtils.isEmpty(deviceID)){
            return getFirstDevicesUUID(context);
        }else{
            return deviceID;
        }
    }
    /*
     * 단말기 코드를 생성하면 preference 에 저장한다.
     */
    public static String getFirstDevicesUUID(Context context){
        String deviceID = UPreferences.getString(context, LOCAL_DEVICE_ID);
        if(    TextUtils.isEmpty(deviceID)) {
            // substring(9) drops the first eight hex digits and hyphen of the 36-character UUID,
            // leaving 27 characters in the form 4-4-4-12. The value is saved before returning, so
            // later calls return the same ID.
            deviceID = UUID.randomUUID().toString().substring(9);
            UPreferences.setString(context, LOCAL_DEVICE_ID, deviceID);
        }
        return deviceID;
    }
    /*
     * 로컬에 이 앱만의 단말번호가 쓰여있는지 확인 반환
     */
    public static String getMediaStoreDeviceID(Context context){

        byte[] bytes = UFile.readImageFile(context, LOCAL_MEDIASTORE_FILE_NAME);

        // Three outcomes: a null read gives "", an empty file gives null, and otherwise the method
        // returns text.
        if(bytes==null) return "";
        if(bytes.length==0) return null;
        // If Util.getByteDecrypt yields non-empty bytes, those become the string; otherwise the
        // raw file bytes do. Both use the platform default charset.
        byte[] decd = Util.getByteDecrypt(bytes);

        if(decd!=null && decd.length>0) {
            return new String(decd);
        }else {
            return new String(bytes);
        }

    }

    public static String urlEncode(String str) {
        try {
            // Percent-escapes are EUC-KR byte values, so Hangul encodes differently than it would
            // under UTF-8, and spaces become "+". On any exception, the input is returned
            // unchanged.
            str = URLEncoder.encode(str, "EUC-KR");
        } catch (Exception e) {}
        return str;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Below API 24, the one-argument fromHtml is used. From 24 on, FROM_HTML_MODE_LEGACY keeps
        // the older block spacing, so the output matches across versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(html);
        }else{
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
    }
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        // Same version split, with the image getter and tag handler passed through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(source,imageGetter, tagHandler);
        } else {
            return Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        }
    }
}

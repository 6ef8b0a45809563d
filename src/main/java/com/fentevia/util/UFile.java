package com.fentevia.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 파일과 관련된 기능을 관리한다.
 *
 */

public class UFile {

    public final static String TAG = UFile.class.getSimpleName();

    public static boolean isMounted(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }

    // 넘어온 url을 해쉬코드로 만든다.
    public static String getHashCode(String url){
        // String.hashCode can be negative, and different URLs can produce the same name.
        return String.valueOf(url.hashCode());
    }

    // 캐쉬 주소파일에 존재하는 파일 리스트를 읽는다.
    // 받은 첫번째 매개변수의 캐쉬주소에있는 파일리스트가 1개 이상일때 두번째 매개변수로 받은 타임랙(초) 이상의 값을 가지는 파일을 삭제한다.
    // 캐쉬주소의 총 파일 용량이 100메가가 넘으면 모든 파일을 삭제한다.
    public static void cacheFileCheck(String cacheDirPath, int timeLag){
        // Only direct entries are examined. A path that is not a directory gives null, so nothing
        // happens.
        File[] cacheFiles = getFiles(cacheDirPath);

        if(cacheFiles != null){

            long nSize = 0;
            for(int i=0 ; i<cacheFiles.length; i++){
                nSize += cacheFiles[i].length();
            }

            // The limit is 100,000,000 bytes over the top-level entries. Above it everything is
            // deleted, whatever its age.
            if(nSize > 100*1000*1000){
                for(int i=0 ; i<cacheFiles.length; i++){
                    deleteFile(cacheFiles[i]);
                }
            }else{
                for(int i=0 ; i<cacheFiles.length; i++){
                    if(UUtil.getTimeLag(System.currentTimeMillis(), cacheFiles[i].lastModified()) >= timeLag){
                        deleteFile(cacheFiles[i]);
                    }
                }
            }
        }
    }

    public static byte[] readFile(String strPath, String strSaveName){

        byte[] data = null;
        try {
            data = readFile(new File(strPath, strSaveName));
        }catch(Exception e){ }
        return data;
    }

    /**
     * 파일에서 바이트 배열 얻기.(앱 내부 저장소)
     *
     * @param file 읽어들일 파일.
     * @return 바이트 배열.
     */
    public static byte[] readFile(File file) {
        byte[] buffer = null;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "r");

            long longlen = raf.length();
            // Sizes that do not fit in an int are rejected. Any failure returns null.
            int len = (int) longlen;
            if (len != longlen)
                throw new IOException("File size >= 2 GB");

            buffer = new byte[len];

            raf.readFully(buffer);

        } catch (Exception e) {
            buffer = null;
        } finally {
            try {
                // raf is null when opening failed. The resulting exception is caught here.
                raf.close();
            } catch (Exception e) {
            }
        }

        return buffer;
    }

    /**
     * 폴더로부터 파일목록얻기.
     *
     * @param pathName 폴더 경로.
     * @return 파일 목록.
     * @see File#listFiles()
     */
    public static File[] getFiles(String pathName) {
        return getFiles(new File(pathName));
    }

    /**
     * 폴더로부터 파일목록얻기.
     *
     * @param dir 폴더
     * @return 파일 목록.
     * @see File#listFiles()
     */
    public static File[] getFiles(File dir) {
        if (dir.isDirectory()) {
            return dir.listFiles();
        }

        return null;
    }

    /**
     * 지정 디렉토리 만들기.
     *
     * @param strDirName 디렉토리 명.
     */
    public static boolean makeDirectory(String strDirName) {

        boolean bRet = false;
        int index = 0;

        // Creates each '/'-ended prefix in turn. For example, "a/b/c" creates "a/", then "a/b/",
        // then "a/b/c".
        while (strDirName != null) {

            index = strDirName.indexOf('/', index);

            if (index < 0) {
                File f = new File(strDirName);
                // The result reflects only the last mkdir. It is false when the final directory
                // already exists, or when the path ends in '/'.
                bRet = f.mkdir();
                break;
            }

            index++;
            String strSub = strDirName.substring(0, index);

            File f = new File(strSub);
            if (f.isDirectory() == false) {
                bRet = f.mkdir();
            }
        }

        return bRet;
    }

    /**
     * 지정 경로에 대한 Uri를 얻는다.
     *
     * @param strPath 지정 경로
     * @param strName 파일명
     * @return Uri객체
     */
    public static Uri getFileUri(String strPath, String strName) {
        try {
            File f = new File(strPath, strName);
            return Uri.fromFile(f);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 파일 저장하기.
     *
     * @param strPath 저장할 폴더 경로.
     * @param strSaveName 저장할 파일명.
     * @param pData 저장할 데이터.
     * @return 성공여부.
     */
    public static boolean saveFile(String strPath, String strSaveName, byte[] pData) {
        // External storage must be mounted even when strPath is not on it.
        if (!isMounted()) {
            return false;
        }

        boolean bRet = false;
        try {
            File f;

            // 폴더 생성
            makeDirectory(strPath);

            // 파일 생성
            if (pData == null)
                pData = new byte[0];
            f = new File(strPath, strSaveName);
            try (OutputStream fos = new FileOutputStream(f)) {
                fos.write(pData, 0, pData.length);
                fos.flush();
            }

            bRet = true;
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * 파일 저장하기.
     *
     * @param strPath 저장할 폴더 경로.
     * @param strSaveName 저장할 파일명.
     * @param bitmap 저장할 bitmap객체.
     * @return 성공여부.
     */
    public static boolean saveFile(String strPath, String strSaveName, Bitmap bitmap) {
        if (!isMounted()) {
            return false;
        }

        boolean bRet = false;
        try {
            File f;

            // 폴더 생성
            makeDirectory(strPath);

            // 파일 생성
            f = new File(strPath, strSaveName);
            try (OutputStream fos = new FileOutputStream(f)) {
                // Always writes JPEG at quality 90, whatever the extension in strSaveName.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }

            bRet = true;
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * 파일 삭제하기.
     *
     * @param f 삭제할 파일 객체.
     *
     * @return 성공여부.
     */
    public static boolean deleteFile(File f) {
        if (!isMounted()) {
            return false;
        }

        if (f.isDirectory()) { // 디렉토리 일때는 속한 모든 파일들을 삭제한다.
            File[] list = f.listFiles();
            for (File file : list) {
                deleteFile(file);
            }
        }

        // The entry is renamed to a name with the current millis appended, then deleted. If the
        // rename fails, x does not exist, so false is returned and f stays.
        File x = new File(f.getAbsolutePath() + System.currentTimeMillis());
        f.renameTo(x);

        return x.delete();
    }

    /**
     * 지정 경로의 파일을 다른 이름으로 복사를 하여 새로운 파일을 생성한다. 원본 스트림은 1024 바이트씩 읽는다.
     *
     * @param strDstPath 생성 대상 파일명(고유경로)
     * @param strSrcPath 원본 파일명(고유명)
     * @return 성공여부
     */
    public static boolean copyFile(String strDstPath, String strSrcPath) {
        boolean bRet = false;

        OutputStream output = null;
        InputStream is = null;

        try {
            output = new FileOutputStream(strDstPath);
            is = new FileInputStream(strSrcPath);

            byte[] buf = new byte[1024];
            int len = 0;
            // Reading stops when read returns 0 or less. Both streams are closed whether the copy
            // succeeded or not.
            while ((len = is.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            bRet = true;
        } catch (Exception e) {
        }

        try {
            if (output != null) {
                output.flush();
                output.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }

        return bRet;
    }

    /**
     * 지정 경로의 파일을 지정 경로로 이동한다.
     *
     * @param strDstPath     생성 대상 파일명(고유경로)
     * @param strSrcPath     원본 파일명(고유명)
     * @return 성공여부
     */
    public static boolean moveFile(String strDstPath, String strSrcPath){
        boolean bRet = copyFile(strDstPath, strSrcPath);

        if (bRet) {
            // The source is removed only after a full copy.
            new File(strSrcPath).delete();
        }

        return bRet;
    }

    public static Bitmap getFileBitmap(String strFullPath){
        if(UUtil.isSdCardMounted()){
            Bitmap bmp = null;
            try{
                bmp = BitmapFactory.decodeFile(new File(strFullPath).toString());
            }catch(Exception e){}
            return bmp;
        }else{
            return null;
        }
    }

    public static Drawable getFileDrawable(Resources resources, String strFullPath){
        if(UUtil.isSdCardMounted()){
            Bitmap bmp = getFileBitmap(strFullPath);
            if(bmp == null){
                return null;
            }
            return new BitmapDrawable(resources, bmp);
        }else{
            return null;
        }
    }

    /**
     * MediaStore에 이미지 파일을 저장한다.
     *
     * @param context
     * @param fileName
     * @param input
     * @return 성공여부.
     */
    public static boolean saveImageFile(Context context, String fileName, byte[] input) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

        //관련된 SDK 버전이상일 경우에 아래 쿼리에서 is_pending기능을 1로 설정을 한다.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING 1 keeps the new entry hidden from other apps until it is cleared below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver contentResolver = context.getContentResolver();
        // insert may return null. openFileDescriptor then throws, and false is returned.
        Uri item = contentResolver.insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try {
            ParcelFileDescriptor pfd = null;
            // Below KITKAT pfd stays null, so the entry is deleted and false is returned.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                pfd = contentResolver.openFileDescriptor(item, "w", null);
            }
            if(pfd != null){
                try (FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                    fos.write(input);
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(item, values, null, null);
                }
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // 저장하지 못한 항목은 남기지 않는다
        if (item != null)
            contentResolver.delete(item, null, null);
        return false;
    }

    /**
     * MediaStore에서 파일명으로 이미지 파일을 read를 한다.
     *
     * @param context
     * @param fileName
     * @return
     */
    public static byte[] readImageFile(Context context, String fileName){

        // Image Restore
        Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE };
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";

        String[] selectionArgs = new String [] {
                fileName
        };

        Cursor cursor = context.getContentResolver().query(sourceUri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            // When several images share the display name, only the first row returned is read.
            String id = cursor.getString(0);
            cursor.close();
            Uri dataUri = Uri.parse(sourceUri.toString() + "/" + id);

            byte[] buf = null;
            try (InputStream is = context.getContentResolver().openInputStream(dataUri)) {
                // Copy the stream to the local file.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int next = is.read();
                while (next != -1) {
                    output.write((byte) next);
                    next = is.read();
                }
                buf = output.toByteArray();
                output.flush();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null when the stream failed, but an empty array when no image matched.
            return buf;
        }else{
            if (cursor != null)
                cursor.close();
            return new byte[0];
        }
    }

}

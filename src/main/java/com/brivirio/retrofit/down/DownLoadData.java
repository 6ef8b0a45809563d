package com.brivirio.retrofit.down;

/**
 * One file to fetch. size feeds the overall progress total, and strSaveFileName is hashed before
 * being used on disk.
 */
public class DownLoadData
{
    public String strUrl;			// 파일 다운로드 주소
    public String strSaveFileName;	// 파일 저장 이름 (hash)
    public String strSavePath;		// 파일 저장 경로 (전체 경로)
    public int size;				// 다운로드 파일 사이즈
}

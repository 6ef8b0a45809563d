/*
 * Downloads a list of files one after another, saves each under a hashed name and reports progress
 * through OnDownloadTaskListener. The constructor sums the expected sizes and starts at once.
 * fileDownLoad requests the item at nCount, an AsyncTask copies the body to disk through
 * writeFile, and updateEvent turns the result into a listener call. EVENT_COMPLETE advances nCount
 * and starts the next item, so the chain moves through the list in order until it finishes, is
 * cancelled or reports an error. cancel only sets a flag, checked before each request and after
 * each written chunk.
 */
package com.brivirio.retrofit.down;

import android.content.Context;
import android.os.AsyncTask;

import com.brivirio.retrofit.SingleInterface;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.fentevia.util.UFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileDownLoad
{
    private final String TAG = FileDownLoad.class.getSimpleName();

    /**
     * Result codes returned by writeFile and dispatched by updateEvent, numbered as in the table
     * above writeFile.
     */
    private final int EVENT_COUNT = 0;
    private final int EVENT_SIZE = 1;
    private final int EVENT_COMPLETE = 2;
    private final int EVENT_CANCEL = 3;
    private final int EVENT_ERROR_NETWORK = 4;
    private final int EVENT_ERROR_IO = 5;
    private final int EVENT_ERROR_NULL = 6;
    private final int EVENT_ERROR_RETROFIT = 7;

    private OnDownloadTaskListener mOnDownloadTaskListener;
    private Context mContext;
    private List<DownLoadData> downList;

    private int nMode;				// 다운로드 모드 (취소/에러 이벤트로 전달)
    /**
     * totalSize is the sum of the declared sizes, while downSize counts the bytes actually
     * written. Files skipped because they already exist add nothing to downSize.
     */
    private int totalSize;			// 전체 다운로드 파일 용량
    private int downSize;			// 전체 다운로드 된 파일 용량
    private int nCount;				// 다운로드 되는 카운트
    private int nTotalCount;		// 전체 카운트
    private boolean isCancel;		// true 면 다운로드 취소
    private boolean isExce;			// IO/NULL 예외 시 에러 반환 여부 - false 면 건너뛰고 계속 진행

    public FileDownLoad(Context context, int mode, List<DownLoadData> list, OnDownloadTaskListener mListener)
    {
        setInit(context, mode, list, false, mListener);
    }

    public FileDownLoad(Context context, int mode, List<DownLoadData> list, boolean exce, OnDownloadTaskListener mListener)
    {
        setInit(context, mode, list, exce, mListener);
    }

    /**
     * Downloading starts inside the constructor, so the listener must be ready before
     * construction. An empty list triggers no callback at all, not even onDownloadcompleted.
     */
    private void setInit(Context context, int mode, List<DownLoadData> list, boolean exce, OnDownloadTaskListener mListener)
    {
        mContext = context;
        downList = list;
        nMode = mode;
        nCount = 0;
        nTotalCount = 0;
        totalSize = 0;
        downSize = 0;
        isExce = exce;
        mOnDownloadTaskListener = mListener;
        // The totals are computed before the first request, so the first onDownloadSize already
        // carries the full total.
        nTotalCount = downList.size();
        for (DownLoadData data : downList)
            totalSize += data.size;

        if(nTotalCount > 0)
            fileDownLoad();
    }

    // 다운로드 취소 (진행 중인 파일은 지우고 onDownloadCancel 로 알린다)
    public void cancel()
    {
        // Takes effect at the next check: either before the next file's request or after the
        // current chunk is written.
        isCancel = true;
    }

    private void fileDownLoad()
    {
        // A cancel that lands between two files ends the chain here with onDownloadCancel, before
        // any request is made.
        if(checkCancel(null, null) == true)
        {
            updateEvent(EVENT_CANCEL);
            return;
        }

        DownLoadData data = downList.get(nCount);

        // A fresh client without the header client or a converter is built for each file. An
        // absolute strUrl replaces this base URL, and a relative one resolves against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UDefine.SERVER_URL() + "single/app/")
                .build();

        SingleInterface tmpInterface = null;
        tmpInterface = retrofit.create(SingleInterface.class);

        Call<ResponseBody> call = tmpInterface.sendDownLoad(data.strUrl);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
            {
                // The body is written on an AsyncTask thread, so updateEvent also runs there. The
                // listener callbacks and the next file's request all start from that background
                // thread.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        // For a non-2xx status, body() is null. Unless the file already exists,
                        // writeFile then hits a NullPointerException on it, and isExce decides
                        // whether the item is skipped or reported.
                        int nRet = writeFile(response.body());
                        updateEvent(nRet);

                        return null;
                    }
                }.execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // A transport failure always reports an error, whatever isExce says, and the chain
                // stops.
                updateEvent(EVENT_ERROR_RETROFIT);
            }
        });
    }

    /*
     * 이벤트 반환값
     * 0 : Count
     * 1 : Size
     * 2 : Complete
     * 3 : Cancel
     * 4 : ERROR_NETWORK
     * 5 : ERROR_IO
     * 6 : ERROR_NULL
     * 7 : ERROR_RETROFIT
     */
    private int writeFile(ResponseBody body)
    {
        // 데이터 존재유무 여부
        if (downList.size() > nCount)
        {
            BufferedInputStream bin = null;
            BufferedOutputStream bout = null;

            DownLoadData data = downList.get(nCount);
            // The target directory is created before the file is opened, so a first write to a new
            // path doesn't fail.
            UFile.makeDirectory(data.strSavePath);

            // The file is saved under the hash of strSaveFileName, so the existence check below
            // matches files already written to the same path in earlier runs.
            String hashFile = Util.getHashCode(data.strSaveFileName);

            File file = new File(data.strSavePath, hashFile);

            // The count event fires before the skip check, so skipped files still advance the
            // count progress.
            updateEvent(EVENT_COUNT);

            // 이미 받은 파일은 건너뛴다
            if (file.exists() == true)
            {
                // The unread body is closed so the response isn't left open when the item is
                // skipped.
                if (body != null) body.close();
                return EVENT_COMPLETE;
            }

            try
            {
                bin = new BufferedInputStream(body.byteStream());
                bout = new BufferedOutputStream(new FileOutputStream(file));

                // The body is copied in 8192-byte reads, and onDownloadSize fires after each one.
                // A 20000-byte file gives at least three updates (8192 + 8192 + 3616), more if
                // reads return fewer bytes.
                byte[] buffer = new byte[8192];
                int nReadableByte = 0;

                while ((nReadableByte = bin.read(buffer)) != -1) // 읽을 수 있을때까지 반복
                {
                    bout.write(buffer, 0, nReadableByte); // 파일에 쓴다.
                    downSize += nReadableByte;

                    updateEvent(EVENT_SIZE);

                    if (checkCancel(bin, bout) == true)
                    {
                        // The partial file is deleted so the existence check won't treat it as
                        // finished on a later run.
                        UFile.deleteFile(file); // 다운받던 파일 삭제
                        streamFree(bin, bout);
                        return EVENT_CANCEL;
                    }
                }

                streamFree(bin, bout);    // 스트림 닫기
            }
            catch (NullPointerException e)
            {
                UFile.deleteFile(file); // 다운받던 파일 삭제
                streamFree(bin, bout);

                // With isExce false, a failed item counts as complete and the chain moves on with
                // the partial file gone. With true, the chain stops with onDownloadError.
                return isExce == true ? EVENT_ERROR_NULL : EVENT_COMPLETE;
            }
            catch (IOException e)
            {
                UFile.deleteFile(file); // 다운받던 파일 삭제
                streamFree(bin, bout);

                return isExce == true ? EVENT_ERROR_IO : EVENT_COMPLETE;
            }
            catch (Exception e)
            {
                UFile.deleteFile(file); // 다운받던 파일 삭제
                streamFree(bin, bout);
                // Any other exception always stops the chain with an error, whatever isExce says.
                return EVENT_ERROR_NETWORK;
            }

            return EVENT_COMPLETE;
        }
        else
            return EVENT_COMPLETE;
    }

    /**
     * On EVENT_COMPLETE, nCount is incremented and fileDownLoad is called again, so every file
     * after the first is started from inside this method.
     */
    private void updateEvent(int nEvent)
    {
        if (mOnDownloadTaskListener != null)
        {
            if (nEvent == EVENT_COUNT)
                mOnDownloadTaskListener.onDownloadCount(nCount, nTotalCount);
            else if (nEvent == EVENT_SIZE)
                mOnDownloadTaskListener.onDownloadSize(downSize, totalSize);
            else if (nEvent == EVENT_COMPLETE)
            {
                nCount++;

                // Example: with three files, the third completion raises nCount to 3, and
                // onDownloadcompleted fires once.
                if (nCount >= downList.size())
                    mOnDownloadTaskListener.onDownloadcompleted();
                else
                    fileDownLoad();
            }
            else if (nEvent == EVENT_CANCEL)
                mOnDownloadTaskListener.onDownloadCancel(nMode);
            else
                mOnDownloadTaskListener.onDownloadError(downSize, nMode);
        }
    }

    // 취소시 다운로드 종료 처리
    private boolean checkCancel(InputStream in, OutputStream out)
    {
        if (isCancel == true)
        {
            // The streams are closed only when both are given; the check made before a request
            // passes nulls.
            if(in != null && out != null)
                streamFree(in, out);

            return true;
        }

        return false;
    }

    /**
     * The output is closed first so buffered bytes are flushed to the file. Each close has its own
     * try, so a failure on one still lets the other close.
     */
    private void streamFree(InputStream in, OutputStream out)
    {
        try
        {
            // flush and close
            if (out != null)
                out.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            if (in != null)
                in.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Cancel and error both pass back the mode from the constructor so the caller can tell which
     * download ended. onDownloadcompleted fires once, after the last file.
     */
    public interface OnDownloadTaskListener
    {
        public void onDownloadCancel(int mode);
        public void onDownloadError(int size, int mode);
        public void onDownloadcompleted();
        public void onDownloadSize(int size, int totalSize);
        public void onDownloadCount(int count, int totalCount);
    }
}

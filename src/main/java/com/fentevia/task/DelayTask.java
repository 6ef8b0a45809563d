/*
 * Waits on a background thread for a given number of milliseconds, then reports a caller-chosen
 * type code back to the listener on the main thread. execute takes the type first and the delay
 * second.
 */
package com.fentevia.task;

import android.os.AsyncTask;

/**
 * 딜레이 태스크
 *
 * 웹서버를 이용하지 않고 안드로이드 내부에서만 비동기태스크를 이용하고자 할때 사용을 한다.
 *
 */

public class DelayTask extends AsyncTask<Integer, Void, Void>  {

    public interface OnDelayTaskListener{
        void onDelayComplte(int nType);
    }

    private OnDelayTaskListener mOnDelayTaskListener;
    private int nType;

    public DelayTask(OnDelayTaskListener onDelayTaskListener){
        mOnDelayTaskListener = onDelayTaskListener;
    }
    @Override
    protected Void doInBackground(Integer... params) {
        try{

            // Any exception, such as an interrupted sleep, is ignored, and the listener is still
            // called.
            nType = params[0];

            Thread.sleep(params[1]);

        }catch (Exception e){}
        return null;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        mOnDelayTaskListener.onDelayComplte(nType);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}

/*
 * Runs a root check on an AsyncTask worker thread and hands the boolean result to a listener once
 * it finishes.
 */
package com.scottyab.rootbeer;

import android.content.Context;
import android.os.AsyncTask;

public class CheckRootTask extends AsyncTask<Boolean, Integer, Boolean> {

    private final Context mContext;
    private OnCheckRootFinishedListener mListener;

    public CheckRootTask(Context context, OnCheckRootFinishedListener listener){
        mListener = listener;
        mContext = context;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Runs off the UI thread. The params are ignored, and logging is switched on before
        // isRooted computes the result.
        RootBeer rootBeer = new RootBeer(mContext);
        rootBeer.checkForNativeLibraryReadAccess();
        rootBeer.setLogging(true);
        return rootBeer.isRooted();
    }

    @Override
    protected void onPostExecute(Boolean result){
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, so the listener is called there.
        mListener.onCheckRootFinished(result);
    }


    public interface OnCheckRootFinishedListener {
        public void onCheckRootFinished(boolean isRooted);
    }
}

/*
 * Runs one page's work by handing its single AsyncTaskPageData argument to two callbacks. The
 * first runs in doInBackground and the second on the UI thread, both with the same object. The
 * task also records its page, data type and a thread priority.
 */
package cn.fenvatia.cclauncher;

import android.os.AsyncTask;
import android.os.Process;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type ty) {
        page = p;
        threadPriority = Process.THREAD_PRIORITY_DEFAULT;
        dataType = ty;
    }
    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Any argument count other than one returns null at once, and onPostExecute then
        // dereferences that null result.
        if (params.length != 1) return null;
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }
    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }
    
    void setThreadPriority(int p) {
        threadPriority = p;
    }
    /**
     * Applies the stored priority to the calling thread only, so it must run on the worker to
     * affect the background work.
     */
    void syncThreadPriority() {
        Process.setThreadPriority(threadPriority);
    }
    
    AsyncTaskPageData.Type dataType;
    // The page that this async task is associated with
    int page;
    int threadPriority;
}

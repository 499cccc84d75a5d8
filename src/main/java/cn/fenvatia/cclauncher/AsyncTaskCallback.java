/*
 * Callback run with a task and the page data it is processing.
 */
package cn.fenvatia.cclauncher;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}

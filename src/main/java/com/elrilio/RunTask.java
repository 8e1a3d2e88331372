/*
 * Runs the subclass's onRun on an AsyncTask, either blocking until its result is ready or
 * returning at once and reporting through a CallbackEventHandler. Each run builds a new task and
 * clears lastError. Exceptions from onRun are kept in lastError and, once the task finishes, sent
 * to the callback's onError instead of onCompleted, together with the params of that run.
 */
package com.elrilio;

import android.os.AsyncTask;
import com.elrilio.events.CallbackEventHandler;

public abstract class RunTask<P, RS> {

    // 一个用于运行任务的类
    private AsyncTask<P, Integer, RS> task = null;

    private CallbackEventHandler<RS> callback;

    private Exception lastError;

    public final Exception getLastError() {
        return lastError;
    }

    protected  RunTask<P, RS> setLastError(Exception e) {
         lastError = e; e.printStackTrace(); return this;
    }

    private P[] params;

    /**
     * Set by each public entry point before privateRun; true skips the blocking get.
     */
    private boolean isAsync = false;

    public RunTask(CallbackEventHandler<RS> callback) {
        super();
        this.callback = callback;
    }
    public RunTask(CallbackEventHandler<RS> callback,P... params) {
        super();
        this.params = params;
        this.callback = callback;
    }


    public RunTask(P... params) {
        super();
        this.params = params;
    }

    /**
     * Both modes hand the same params to onRun and later to the callback; the result is null in
     * async mode and on failure.
     */
    private RS privateRun(P... params) {
        RS result = null;
        lastError = null;
        this.params = params;
        task = new AsyncTask<P, Integer, RS>() {

            @Override
            protected RS doInBackground(P... params) {
                try {
                  return RunTask.this.onRun(params);
                } catch (Exception e) {
                    RunTask.this.lastError = e;
                }
              return null;
            }
            @Override
            protected void onPostExecute(RS rs) {
                if (callback != null) {
                    if (RunTask.this.getLastError() != null)
                        RunTask.this.callback.onError(RunTask.this.params, RunTask.this.getLastError());
                    else
                        callback.onCompleted(RunTask.this.params,rs);
                }
            }
            @Override
            protected void onCancelled() {
                if (callback != null)
                    callback.onCanceled(RunTask.this.params);
            }
        };
        task.execute(params);

        if(!isAsync) {
            try {
                // Blocks until the background run ends; an interruption or cancellation lands in
                // lastError through setLastError.
                result = task.get();
            } catch (Exception e) {
                setLastError(e);
            }
        }
        return result;
    }

    /*
     * 取消运行中这个任务
     */
    public final void cancel() {
        if (task != null) {
            try {
                // Interrupts a running onRun; the task then calls onCancelled, which reports
                // onCanceled, instead of onPostExecute.
                task.cancel(true);
            }catch (Exception e){

            }
        }
    }

    /**
     * 判断任务是否取消了
     */
    public final boolean isCanceled() {
        // False before the first run; later runs replace the task, so this reflects only the
        // latest one.
        return (task != null && task.isCancelled());
    }

    public RunTask<P, RS> setCallback(CallbackEventHandler<RS> callback) {

        this.callback = callback; return this;
    }
    /**
     * 执行函数
     */
    public RS execute(P... params) throws Exception {
        isAsync = false;
        RS rs = privateRun(params);
        if(this.lastError != null)
            throw this.lastError;
        return rs;
    }

    /**
     * Returns defaultValue whenever the run stored an error, e.g. onRun throwing, instead of
     * throwing.
     */
    public RS execute(RS defaultValue,P... params)  {
        isAsync = false;
        try {
            RS rs = privateRun(params);
            if (lastError == null) defaultValue = rs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void executeAsync(P... params) throws Exception {
        isAsync = true;
        privateRun(params);
        if(this.lastError != null)
            throw this.lastError;
    }

    public void execute(CallbackEventHandler<RS> callback, P... params) {
        // The new handler replaces the stored one and stays for later runs.
        if (this.callback != callback)
            this.setCallback(callback);
        isAsync = true;
        privateRun(params);
    }

    protected abstract RS onRun(P... params) ;

}

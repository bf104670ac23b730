package com.pribevan.mars.core.common.utils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pribevan.mars.core.MarsMain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class for non-blocking operations
 * <p>Override {@link #onPreExecute()} run on UI thread</p>
 * <p>Override {@link #doInBackground(Object[])} run on background</p>
 * <p>Override {@link #onPostExecute(Object)} run on UI thread</p>
 * <p>Call {@code execute(initial params);} to done</p>
 * TODO: Support progress
 */
public abstract class ExecutorAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED,
    }

    Status status = Status.PENDING;

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params... rowParams);

    protected void onPostExecute(Object result) {

    }

    @NonNull
    public final Status getStatus() {
        return status;
    }

    /**
     * Way to create new thread single
     *
     * @param rowParams initial data. Good to use env (i.e. {@link android.content.Context})
     */
    public void execute(final Params... rowParams) {
        // A task runs at most once; a second execute call throws whether the first is still
        // running or done.
        if (status != Status.PENDING) switch (status) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
        }

        status = Status.RUNNING;
        // onPreExecute is posted to the UI thread and the worker starts without waiting, so the
        // two may run in either order.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                status = Status.RUNNING;
                onPreExecute();
            }
        });

        // Each execute call creates its own single-thread executor for this one background job.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                // The worker calls the inner no-arg doInBackground, which forwards the captured
                // rowParams.
                final Result result = doInBackground();
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                        // FINISHED is set only after onPostExecute returns on the UI thread.
                        status = Status.FINISHED;
                    }

                    // Bridges the typed Result to the outer onPostExecute(Object) hook.
                    @UiThread
                    private void onPostExecute(Result result) {
                        ExecutorAsyncTask.this.onPostExecute(result);
                    }
                });
            }

            @WorkerThread
            private Result doInBackground() {
                return ExecutorAsyncTask.this.doInBackground(rowParams);
            }
        });
        executor.shutdown();
    }
}

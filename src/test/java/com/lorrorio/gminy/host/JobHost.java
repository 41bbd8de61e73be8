package com.lorrorio.gminy.host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part of JobIntentService, which Robolectric's JobScheduler does not play: each
 * enqueued work intent is handed to a new instance of the job's service on one background thread,
 * one at a time and in order, as the platform would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger pending = new AtomicInteger();
    private static final AtomicReference<Throwable> failure = new AtomicReference<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        final String serviceClass = job.getService().getClassName();
        final Intent intent = work.getIntent();
        final Context app = RuntimeEnvironment.getApplication();
        pending.incrementAndGet();
        // the platform starts the job from the main thread, so the work begins after what that
        // thread is doing now (e.g. the onResume that enqueued it and then registers for the result)
        new Handler(Looper.getMainLooper()).post(() -> worker.execute(() -> {
            try {
                handle(app, serviceClass, intent);
            } catch (Throwable e) {
                failure.compareAndSet(null, e);
            } finally {
                pending.decrementAndGet();
            }
        }));
        return JobScheduler.RESULT_SUCCESS;
    }

    /** True when no work is waiting or running; rethrows what a finished work item threw. */
    public static boolean isIdle() {
        Throwable e = failure.getAndSet(null);
        if (e != null) {
            throw new IllegalStateException("a work item failed", e);
        }
        return pending.get() == 0;
    }

    private static void handle(Context app, String serviceClass, Intent work) throws Exception {
        Service service = (Service) Class.forName(serviceClass).getDeclaredConstructor().newInstance();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, app);
        service.onCreate();
        Method onHandleWork = find(service.getClass(), "onHandleWork");
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        service.onDestroy();
    }

    private static Method find(Class<?> cls, String name) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, Intent.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }
}

package com.lorrorio.gminy.host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part of JobIntentService, which Robolectric's JobScheduler does not play: each
 * enqueued work intent is handed to a fresh instance of the job's service, one at a time and in
 * order, as the platform would. Work enqueued while other work runs waits for it.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Deque<Object[]> queue = new ArrayDeque<>();
    private static boolean running;

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
            if (running) {
                return JobScheduler.RESULT_SUCCESS;
            }
            running = true;
        }
        try {
            Object[] next;
            while ((next = poll()) != null) {
                handle((String) next[0], (Intent) next[1]);
            }
        } finally {
            synchronized (queue) {
                running = false;
            }
        }
        return JobScheduler.RESULT_SUCCESS;
    }

    private static Object[] poll() {
        synchronized (queue) {
            return queue.poll();
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(String serviceClass, Intent work) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(serviceClass);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
            Method onHandleWork = findOnHandleWork(cls);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(controller.get(), work);
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("work for " + serviceClass + " failed", e);
        }
    }

    private static Method findOnHandleWork(Class<?> cls) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls + ".onHandleWork");
    }
}

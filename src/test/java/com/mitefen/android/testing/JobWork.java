package com.mitefen.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's job scheduler drops the work a JobIntentService is handed; this one keeps it, and
 * run(...) does it as the system would: on a worker thread while the main looper delivers the
 * responses and broadcasts. Named in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (pending) {
            pending.add(new Object[] {job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Does the waiting work of the service (and what that work enqueues for it) until none is left. */
    public static void run(Class<? extends JobIntentService> service) throws Exception {
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method onHandleWork = service.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work = next(service); work != null; work = next(service)) {
            final Intent w = work;
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(instance, w);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "job-work");
            worker.start();
            for (int i = 0; i < 400 && worker.isAlive(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (failure[0] != null) throw new AssertionError(failure[0]);
        }
    }

    private static Intent next(Class<?> service) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                if (pending.get(i)[0].equals(service.getName())) return (Intent) pending.remove(i)[1];
            }
            return null;
        }
    }

    /** Forgets the work of an earlier test. */
    public static void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }
}

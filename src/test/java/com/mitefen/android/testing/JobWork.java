package com.mitefen.android.testing;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the work the app hands to its JobIntentServices. Robolectric's JobScheduler keeps only the
 * JobInfo of enqueued work; the Scheduler shadow (@Config(shadows = JobWork.Scheduler.class)) keeps
 * the work's intent too, and runAll() gives each intent to its service's onHandleWork, as the
 * system's job would. The work runs on a worker thread (the services wait for Volley answers,
 * which are delivered on the main looper) while the main looper is idled.
 */
public final class JobWork {

    private static final List<Object[]> QUEUE = new ArrayList<>();

    private JobWork() { }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false, minSdk = 26)
    public static class Scheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (QUEUE) {
                QUEUE.add(new Object[] { job.getService(), work.getIntent() });
            }
            return super.enqueue(job, work);
        }
    }

    /** Forgets the work of an ended test (AppStaticsReset). */
    static void clear() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    /** Runs the queued work, and any work it queues in turn; returns how many items ran. */
    public static int runAll() throws Exception {
        int ran = 0;
        while (true) {
            Object[] next;
            synchronized (QUEUE) {
                if (QUEUE.isEmpty()) return ran;
                next = QUEUE.remove(0);
            }
            run(Class.forName(((ComponentName) next[0]).getClassName()).asSubclass(JobIntentService.class), (Intent) next[1]);
            ran++;
        }
    }

    /** Idle.until, running the work the app queues meanwhile (answers queue more) until the condition holds. */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        Idle.until(what, () -> {
            try {
                runAll();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        });
    }

    private static void run(Class<? extends JobIntentService> type, Intent work) throws Exception {
        Service service = Robolectric.buildService(type).create().get();
        Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        inBackground(type.getSimpleName() + "'s work", () -> {
            try {
                handle.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        });
    }

    /** Runs a job's blocking work on its own thread, as the system does, while the main looper delivers the answers it waits for. */
    public static void inBackground(String what, Runnable work) throws InterruptedException {
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "job-work");
        worker.start();
        Idle.until(what, () -> !worker.isAlive());
        if (failure[0] != null) throw new AssertionError(what + " failed", failure[0]);
    }
}

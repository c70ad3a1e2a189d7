/*
 * Thread helpers. getOrSet fills a ThreadLocal on first use. thread builds a Thread that runs the
 * given block, applies the options passed, and starts it if asked. thread$default fills in the
 * omitted arguments from a bit mask before calling thread.
 */
package concurrency;

import kotlin.internal.InlineOnly;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function0;

@SourceDebugExtension({"SMAP\nThread.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Thread.kt\nkotlin/concurrent/ThreadsKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,61:1\n1#2:62\n*E\n"})
public final class ThreadsKt {
    @InlineOnly
    public static final <T> T getOrSet(ThreadLocal<T> threadLocal, Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(threadLocal, "<this>");
        Intrinsics.checkNotNullParameter(action, "default");
        T t = threadLocal.get();
        // A stored null counts as absent, so the default function runs again on each call until it
        // returns a non-null value.
        if (t == null) {
            t = action.invoke();
            threadLocal.set(t);
        }
        return t;
    }

    @NonNull
    public static final Thread thread(final boolean start, boolean isDaemon, @Nullable ClassLoader contextClassLoader, @Nullable String name, int priority, @NonNull final Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        Thread thread = new Thread() {
            @Override
            public void run() {
                block.invoke();
            }
        };
        // The options are applied before start because setDaemon throws on a thread that is
        // already running. The priority is set only when it is positive, so the default -1 keeps
        // the inherited priority.
        if (isDaemon) {
            thread.setDaemon(true);
        }
        if (priority > 0) {
            thread.setPriority(priority);
        }
        if (name != null) {
            thread.setName(name);
        }
        if (contextClassLoader != null) {
            thread.setContextClassLoader(contextClassLoader);
        }
        if (start) {
            thread.start();
        }
        return thread;
    }

    public static Thread thread$default(boolean start, boolean isDaemon, ClassLoader contextClassLoader, String name, int priority, Function0 block, int mask, Object defaults) {
        // Each set bit marks an omitted argument: 1 gives start true, 2 daemon false, 4 no class
        // loader, 8 no name, and 16 priority -1. For example, mask 6 uses daemon false and no
        // loader, and keeps the other arguments as passed.
        return thread((mask & 1) != 0 ? true : start, (mask & 2) != 0 ? false : isDaemon, (mask & 4) != 0 ? null : contextClassLoader, (mask & 8) != 0 ? null : name, (mask & 16) != 0 ? -1 : priority, block);
    }
}

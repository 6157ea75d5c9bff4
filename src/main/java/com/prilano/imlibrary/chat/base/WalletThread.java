/*
 * Provides four named task threads, each backed by a LooperHandler that feeds a MessageLoop: the
 * main UI thread, plus three HandlerThreads for file, I/O and core work. postTask() queues a
 * Runnable on the chosen thread. postTaskAndReply() runs a Callable there and delivers its result
 * back on the calling thread, which must itself be one of the four. Both methods lazily call
 * ensureInitialized(), which starts the threads once. Each handler drains its whole queue per
 * Looper message and posts a new message only when none is pending.
 */
package com.prilano.imlibrary.chat.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class WalletThread {

    /**
     * ID_COUNT names no thread, so a post method given it matches no case and queues the task
     * nowhere.
     */
    public enum ID {
        UI,
        FILE,
        IO,
        CORE,
        ID_COUNT
    }

    private static LooperHandler uiHandler;

    private static HandlerThread fileThread;
    private static LooperHandler fileHandler;

    private static HandlerThread ioThread;
    private static LooperHandler ioHandler;

    private static HandlerThread coreThread;
    private static LooperHandler coreHandler;

    /**
     * volatile, so the unlocked fast-path check sees the handlers fully assigned by the thread
     * that initialized them.
     */
    private static volatile boolean initialized = false;

    public static void ensureInitialized() {

        if (initialized) {
            return;
        }

        synchronized (WalletThread.class) {
            // Checked again under the lock, so that two first callers do not both start threads.
            if (initialized) {
                return;
            }

            if (Looper.getMainLooper() == null) {
                throw new RuntimeException("IMEThreadHandler should init on thread with looper!");
            }

            uiHandler = new LooperHandler();

            fileThread = new HandlerThread("FileThread");
            // getLooper() blocks until the started thread has prepared its Looper, so start() must
            // come first.
            fileThread.start();
            fileHandler = new LooperHandler(fileThread.getLooper());

            ioThread = new HandlerThread("IOThread");
            ioThread.start();
            ioHandler = new LooperHandler(ioThread.getLooper());

            coreThread = new HandlerThread("CoreThread");
            coreThread.start();
            coreHandler = new LooperHandler(coreThread.getLooper());

            // Set last, after every handler exists, so no caller that passes the fast check sees a
            // null handler.
            initialized = true;
        }
    }

    public static Future postTaskAndReply(ID thread_id, Callable task, ReplyCallback callback) {
        if (!initialized) {
            ensureInitialized();
        }

        long this_thread_id = Thread.currentThread().getId();
        Executor replyExecutor = null;

        // The reply executor is the handler of the thread making this call, matched by thread id.
        // For the UI case the id compared is the main thread id stored in the UI handler's loop.
        if (this_thread_id == uiHandler.getOwnerThreadId()) {
            replyExecutor = uiHandler;
        } else if (this_thread_id == fileThread.getId()) {
            replyExecutor = fileHandler;
        } else if (this_thread_id == ioThread.getId()) {
            replyExecutor = ioHandler;
        } else if (this_thread_id == coreThread.getId()) {
            replyExecutor = coreHandler;
        } else {
            // Calls from any other thread, such as a plain worker thread, are rejected before
            // anything is queued.
            throw new RuntimeException("IMEThreadHandler::postTaskAndReply must called on named thread!");
        }

        ReplyTask rtask = new ReplyTask(task, callback, replyExecutor);

        switch (thread_id) {
            case UI:
                uiHandler.execute(rtask);
                break;
            case FILE:
                fileHandler.execute(rtask);
                break;
            case IO:
                ioHandler.execute(rtask);
                break;
            case CORE:
                coreHandler.execute(rtask);
                break;
            default:
                break;
        }

        return rtask;
    }

    public static Future postTask(ID thread_id, Runnable task) {

        if (!initialized) {
            ensureInitialized();
        }

        RunnableTask rtask = new RunnableTask(task);

        switch (thread_id) {
            case UI:
                uiHandler.execute(rtask);
                break;
            case FILE:
                fileHandler.execute(rtask);
                break;
            case IO:
                ioHandler.execute(rtask);
                break;
            case CORE:
                coreHandler.execute(rtask);
                break;
            default:
                break;
        }

        return rtask;
    }

    private static class LooperHandler extends Handler implements Executor {

        private MessageLoop loop;
        /**
         * True while a drain message is pending, so a burst of execute() calls posts only one
         * message.
         */
        private volatile boolean scheduled = false;

        private Message createMessage(int what) {
            Message msg = Message.obtain();
            msg.what = what;
            // Asynchronous messages are not held back by Looper synchronization barriers, so a
            // drain is not delayed behind them.
            AsyncMessages.setAsynchronous(msg, true);
            return msg;
        }

        private void scheduleLoop() {

            if (scheduled) {
                return;
            }

            // Checked again under the lock, so two threads that race past the first check post
            // only one message.
            synchronized (this) {
                if (!scheduled) {
                    scheduled = true;
                    this.sendMessage(createMessage(1));
                }
            }

        }

        private LooperHandler() {

            super(Looper.getMainLooper());

            loop = new MessageLoop();
            // The loop's owner is the looper's thread, so loop() accepts calls only from
            // handleMessage() running there.
            loop.setOwnerThreadId(Looper.getMainLooper().getThread().getId());
        }

        private LooperHandler(Looper looper) {

            super(looper);

            loop = new MessageLoop();
            loop.setOwnerThreadId(looper.getThread().getId());
        }

        public long getOwnerThreadId() {
            return loop.getOwnerThreadId();
        }

        public void execute(Runnable task) {
            loop.execute(task);
            // The task is enqueued before scheduling, so either a drain that is already running
            // sees it or a new message is posted.
            scheduleLoop();
        }

        public void handleMessage(Message message) {
            if (loop != null) {
                // Cleared before draining, so a task added after the queue is found empty posts a
                // fresh message instead of waiting unrun.
                scheduled = false;
                try {
                    // A zero timeout runs every queued task, including any added during the drain,
                    // and stops as soon as the queue is empty. That normal end is swallowed below,
                    // while a RuntimeException from a task propagates onto the looper thread.
                    loop.loop(0);
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (MessageLoop.MessageLoopEmptyException be) {
                }
            }
        }

        /**
         * Routes Message.setAsynchronous through a single default setter created in a static
         * initializer.
         */
        private static abstract class AsyncMessages {

            interface AsyncSetter {
                void setAsynchronous(Message message, boolean async);
            }

            static class DefaultAsyncSetter implements AsyncSetter {

                @Override
                public void setAsynchronous(Message message, boolean async) {
                    message.setAsynchronous(async);
                }
            }

            static final AsyncSetter asyncSetter;

            static {
                asyncSetter = new DefaultAsyncSetter();
            }

            public static void setAsynchronous(Message message, boolean async) {
                asyncSetter.setAsynchronous(message, async);
            }
        }
    }
}

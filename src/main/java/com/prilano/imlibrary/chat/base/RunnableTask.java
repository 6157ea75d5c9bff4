/*
 * FutureTask over a Runnable with a null result: get() returns null once the runnable has run, and
 * throws an ExecutionException wrapping its exception if it failed.
 */
package com.prilano.imlibrary.chat.base;

import java.util.concurrent.FutureTask;

/**
 * The Runnable twin of ReplyTask: postTask queues it on a named thread and hands it back as the
 * Future of the task, with no reply.
 */
public class RunnableTask extends FutureTask {

    public RunnableTask(Runnable runnable) {
        super(runnable, null);
    }
}

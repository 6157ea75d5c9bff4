/*
 * Declares an abstract, package-private Executor that adds no members of its own.
 */
package com.prilano.imlibrary.chat.base;

import java.util.concurrent.Executor;

abstract class AbstractTaskExecutor implements Executor {
}

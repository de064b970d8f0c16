/*
 * Holds one coroutine dispatcher backed by a fixed pool of daemon threads, named markdown-1,
 * markdown-2 and so on.
 */
package com.valnorix.compose.markdown.dispatcher

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Background threads on which markdown files are read and parsed, kept apart from the IO pool.
 */
object MarkdownThreadPool {
    /**
     * The pool is held between two and four threads: a single-core device still gets 2, and an
     * eight-core device gets 4.
     */
    private val threadCount = Runtime.getRuntime().availableProcessors().coerceIn(2, 4)

    private val threadFactory = object : ThreadFactory {
        // One counter serves every thread this factory makes, so thread names count up without
        // repeats.
        private val index = AtomicInteger(0)
        // Daemon threads don't keep the JVM running at exit.
        override fun newThread(runnable: Runnable): Thread =
            Thread(runnable, "markdown-${index.incrementAndGet()}").apply { isDaemon = true }
    }

    /**
     * The executor is created on the first read of dispatcher.
     */
    val dispatcher: CoroutineDispatcher by lazy {
        Executors.newFixedThreadPool(threadCount, threadFactory).asCoroutineDispatcher()
    }
}

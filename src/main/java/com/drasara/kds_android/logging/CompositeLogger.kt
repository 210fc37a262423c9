/*
 * Fans each log call out to every logger in the list, in list order, passing the same message and
 * throwable unchanged. With an empty list every call does nothing, and an exception from one
 * logger stops the loop, so later loggers miss that message.
 */
package com.drasara.kds_android.logging

/**
 * 複数のロガーをまとめて扱うための複合クラス
 *
 * @property loggers 呼び出すロガーのリスト
 */
class CompositeLogger(
        private val loggers: List<Logger>
) : Logger {

    override fun debug(message: String, t: Throwable?) {
        loggers.forEach { logger ->
            logger.debug(message, t)
        }
    }

    override fun info(message: String, t: Throwable?) {
        loggers.forEach { logger ->
            logger.info(message, t)
        }
    }

    override fun warn(message: String, t: Throwable?) {
        loggers.forEach { logger ->
            logger.warn(message, t)
        }
    }

    override fun error(message: String, t: Throwable?) {
        loggers.forEach { logger ->
            logger.error(message, t)
        }
    }
}

/*
 * Builds loggers that write to two files under the app's files directory; a context must first be
 * registered with init.
 */
package com.drasara.kds_android.logging

import android.content.Context
import java.io.File

object LoggerFactory {

    /**
     * 100 * 1024 * 1000 = 102,400,000 bytes is the size limit handed to the checker for both log
     * files.
     */
    private const val LIMIT_BYTES = 100 * 1024 * 1000L

    private var context: Context? = null

    /**
     * Only the first context is kept, and later calls are ignored.
     */
    fun init(context: Context) {
        if (this.context == null) {
            this.context = context
        }
    }

    /**
     * Each call builds a new formatter tagged with the class's simple name and a new size checker,
     * creating the log directories if needed. The full log gets a DEBUG-level file logger and the
     * error log an ERROR-level one.
     */
    fun getLogger(clazz: Class<*>): Logger {
        val context =
            context ?: throw IllegalStateException("LoggerFactory must be initialized before calling getLogger()")
        val tag = clazz.simpleName

        val formatter = LogFormatterImpl(context, tag)

        val logFile = File(context.filesDir, LogFile.ALL.path)
        logFile.parentFile?.mkdirs()

        val errorLogFile = File(context.filesDir, LogFile.ERROR.path)
        errorLogFile.parentFile?.mkdirs()

        val fileSizeChecker = FileSizeChecker(LIMIT_BYTES, listOf(logFile, errorLogFile))

        return CompositeLogger(
            listOf(
                FileLogger(
                    LogLevel.DEBUG,
                    formatter,
                    logFile,
                    fileSizeChecker
                ),
                FileLogger(
                    LogLevel.ERROR,
                    formatter,
                    errorLogFile,
                    fileSizeChecker
                )
            )
        )
    }
}

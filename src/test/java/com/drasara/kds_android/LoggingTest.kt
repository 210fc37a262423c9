/*
 * Checks the file logging on a Robolectric application. Lines logged through LoggerFactory loggers
 * land in the all-log behind a fixed header, and only error lines are copied to the error log. A
 * FileLogger stops appending once its FileSizeChecker limit is passed, and FileUtil.unzip rebuilds
 * the folders named in an archive. The @Before hook has to run before any logger is requested, so
 * the factory writes under this test's filesDir.
 */
package com.drasara.kds_android

import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.logging.FileLogger
import com.drasara.kds_android.logging.FileUtil
import com.drasara.kds_android.logging.FileSizeChecker
import com.drasara.kds_android.logging.LogFormatterImpl
import com.drasara.kds_android.logging.LogLevel
import com.drasara.kds_android.logging.LoggerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LoggingTest : AppTest() {

    // A device has one Application per process; Robolectric makes one per test, so the factory
    // is pointed at this test's before its loggers are made.
    @Before
    fun currentApplication() {
        // The field is private, so isAccessible is switched on before set() stores this test's app
        // in the LoggerFactory object.
        LoggerFactory::class.java.getDeclaredField("context").apply { isAccessible = true }.set(LoggerFactory, app)
    }

    @Test
    fun linesAreFormattedAndErrorsAlsoGoToTheErrorLog() {
        val logger = LoggerFactory.getLogger(StartActivity::class.java)
        logger.info("[TOP][launch] kds_version : 1.6.0")
        logger.error("[TOP][onFailure] OnGetOpenInfo error", RuntimeException("refused"))

        val all = File(app.filesDir, "logs/kds_all.log").readText()
        val errors = File(app.filesDir, "logs/kds_error.log").readText()
        // Header expected before each message: date and time, the level in angle brackets followed
        // by one or more spaces, then OS, CLASS (the simple name of the class given to getLogger),
        // IP and a non-empty UUID.
        val head = """\d{4}-\d\d-\d\d \d\d:\d\d:\d\d <%s> +\(OS=[^)]*\) \(CLASS=StartActivity\) \(IP=[^)]*\) \(UUID=[^)]+\) """
        assertTrue(Regex(head.format("INFO") + """\[TOP]\[launch] kds_version : 1\.6\.0\n""").containsMatchIn(all))
        // An error line is the message, then " : ", then the throwable's toString, here the
        // exception class name and "refused".
        assertTrue(Regex(head.format("ERROR") + """\[TOP]\[onFailure] OnGetOpenInfo error : java\.lang\.RuntimeException: refused""").containsMatchIn(all))
        // The error log must hold the error line but not the info line, and starting with "20"
        // checks that its first line opens with the year.
        assertTrue(errors.startsWith("20") && "<ERROR>" in errors && "<INFO>" !in errors)
    }

    @Test
    fun nothingIsWrittenOnceTheFilesPassTheLimit() {
        val file = File(app.filesDir, "limited.log").apply { writeText("0123456789") }
        val logger = FileLogger(LogLevel.DEBUG, LogFormatterImpl(app, "T"), file, FileSizeChecker(10, listOf(file)))
        logger.info("fits")
        // The length is read after the first call, so the check only needs the second call to
        // leave the file untouched, whatever the first call did with a file already holding ten
        // characters.
        val size = file.length()
        logger.info("over")
        assertEquals(size, file.length())
    }

    @Test
    fun unzipMakesTheFoldersOfTheArchive() {
        val zip = File(app.filesDir, "logs.zip")
        ZipOutputStream(zip.outputStream()).use {
            // One explicit directory entry, plus a file two levels down whose "old" folder has no
            // entry of its own, so unzip has to create that folder itself.
            it.putNextEntry(ZipEntry("logs/"))
            it.closeEntry()
            it.putNextEntry(ZipEntry("logs/old/kds_all.log"))
            it.write("all\n".toByteArray())
            it.closeEntry()
        }
        val dest = File(app.filesDir, "unzipped")
        FileUtil.unzip(zip, dest)
        assertEquals("all\n", File(dest, "logs/old/kds_all.log").readText())
    }
}

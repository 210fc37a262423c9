/*
 * Zips the current full and error logs under names built from the business day, run time and POS
 * number, then, unless archive-only mode is set, posts every zip found in their directories to the
 * HQ backbone upload endpoint as one multipart form. The work runs off the main thread in
 * doInBackground. On a successful response the uploaded zips are deleted; otherwise they stay on
 * disk, where the next run will find them again.
 */
package com.drasara.kds_android.logging

import android.content.Context
import android.os.AsyncTask
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor

class LogUploadTask(context: Context,
                    private val hqIpAddress: String,
                    private val companyCode: String,
                    private val storeCode: String,
                    private val businessDay: String,
                    private val posNo: String,
                    private val isarchive: Boolean,
                    private val callback: (Boolean) -> Unit) : AsyncTask<Unit, Unit, Boolean>() {

    companion object {
        private val logger = LoggerFactory.getLogger(LogUploadTask::class.java)

        private val DATE_FORMAT = SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN)

        /**
         * One client is shared by every task, and it logs full request and response bodies.
         */
        private val client: OkHttpClient = OkHttpClient.Builder().also {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            // The "lt" header carries the secure header value; keep it out of the logs
            interceptor.redactHeader("lt")
            it.addInterceptor(interceptor)
        }.build()

    }

    private val logFile: File = File(context.filesDir, LogFile.ALL.path)

    private val errorLogFile: File = File(context.filesDir, LogFile.ERROR.path)

    /**
     * This is captured when the task is constructed, so both archives from one run get the same
     * suffix.
     */
    private val executedAt: String = DATE_FORMAT.format(Date())

    override fun doInBackground(vararg params: Unit?): Boolean {

        try {
            archiveLogFile(logFile, businessDay, "${executedAt}_${posNo}")
            archiveLogFile(errorLogFile, businessDay, "${executedAt}_${posNo}")

            // The union is a set, so a zip in a directory shared by both logs appears only once;
            // zips left by earlier failed or archive-only runs are included too.
            val files = FileUtil.getFilesByExtension(logFile.parentFile, ".zip")
                .union(FileUtil.getFilesByExtension(errorLogFile.parentFile, ".zip"))

            // In archive-only mode no request is made, and the method falls through to return
            // true.
            if (!isarchive) {
                val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("clientType", "kds")
                // Each zip becomes its own part, named attachment0, attachment1 and so on, in set
                // order.
                files.forEachIndexed { index, file ->
                    body.addFormDataPart("attachment${index}",
                                         file.name,
                                         file.asRequestBody("application/octet-stream".toMediaType()))
                }

                val request = Request.Builder()
                    .url("$hqIpAddress/backbone/up_file")
                    .header("lt", BackboneUtil.getSecureHeader(companyCode, storeCode))
                    .post(body.build())
                    .build()

                val response = client.newCall(request).execute()
                response.close()
                return if (response.isSuccessful) {
                    files.forEach { FileUtil.deleteFile(it) }
                    true
                } else {
                    logger.info("ログアップロード失敗")
                    false
                }

            }
        } catch (ex: Exception) {
            logger.error("ログアップロードで例外発生", ex)
            return false
        }

        return true
    }

    /**
     * A missing or empty log is skipped. Otherwise the log is renamed in place, zipped beside
     * itself, and the renamed plain file is removed, so all.log with prefix B and suffix T_P ends
     * as B_all.log_T_P.zip.
     */
    private fun archiveLogFile(logFile: File, prefix: String, suffix: String) {

        if (logFile.exists()
            && logFile.length() > 0) {
            val newName = "${prefix}_${logFile.name}_${suffix}"

            val afterFile = File(logFile.parent, newName)
            logFile.renameTo(afterFile)

            val zipFile = File(afterFile.parent, afterFile.name + ".zip")
            FileUtil.archive(afterFile, zipFile)
            FileUtil.deleteFile(afterFile)
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // A null result counts as failure.
        callback(result == true)
    }
}

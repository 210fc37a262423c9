/*
 * General file helpers: clearing or creating a directory, deleting with a fallback, unpacking a
 * zip while refusing entries that resolve outside the target, zipping a single file, and listing
 * files by name suffix. The zip methods stream through 1024-byte buffers and close their streams
 * with use, and IO errors propagate as IOException.
 */
package com.drasara.kds_android.logging

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * ファイル操作のユーティリティクラス
 */
object FileUtil {

    /**
     * ストレージにあるディレクトリー内のファイルを削除する。存在しない場合新規作成する。
     *
     * @param dir ディレクトリー
     */
    fun initDirectory(dir: File) {
        when {
            // Only direct children are deleted; deleteFile does not recurse, so a non-empty
            // subdirectory stays. The result of mkdirs is ignored.
            !dir.exists() -> dir.mkdirs()
            else -> dir.listFiles()?.forEach { deleteFile(it) }
        }
    }

    /**
     * ファイルを削除する。削除不可の場合は、アプリプロセス終了時に削除処理を予約する。
     *
     * @param file ファイル
     */
    fun deleteFile(file: File) {
        if (!file.delete()) {
            // deleteOnExit only registers the path, and deletion happens only if the VM later
            // shuts down normally.
            file.deleteOnExit()
        }
    }

    /**
     * 指定したzipファイルを解凍する。
     *
     * @param zipFile 解凍したいzipファイル
     * @param destDir 出力先ディレクトリ
     */
    @Throws(IOException::class)
    fun unzip(zipFile: File, destDir: File) {
        // Every extracted file must start with the canonical destination path plus a separator.
        // For destDir /data/x, an entry named ../y resolves to /data/y and is rejected before
        // anything is written for it. Entries extracted earlier stay on disk.
        val destDirPath = destDir.canonicalPath
        ZipInputStream(FileInputStream(zipFile)).use {
            var zipEntry = it.nextEntry
            while (zipEntry != null) {
                File(destDir, zipEntry.name).also { unzippedFile ->
                    if (!unzippedFile.canonicalPath.startsWith(destDirPath + File.separator)) {
                        throw IOException("Zip entry is outside of the target directory: ${zipEntry.name}")
                    }
                    // Parent directories are created even when the entry's own directory entry is
                    // missing or comes later in the archive.
                    unzippedFile.parentFile?.mkdirs()
                    if (zipEntry.isDirectory) unzippedFile.mkdirs()
                    else BufferedOutputStream(FileOutputStream(unzippedFile))
                            .use { bos ->
                                val buf = ByteArray(1024)
                                // Here it is the ZipInputStream, whose read returns only the
                                // current entry's bytes and then -1 at the entry's end.
                                var len = it.read(buf)
                                while (len != -1) {
                                    bos.write(buf, 0, len)
                                    len = it.read(buf)
                                }
                            }
                }
                it.closeEntry()
                zipEntry = it.nextEntry
            }
        }
    }

    /**
     * 指定したファイルを圧縮する。
     *
     * @param targetFile 圧縮したいファイル
     * @param zipFile 出力先zipファイル
     */
    @Throws(IOException::class)
    fun archive(targetFile: File, zipFile: File) {
        // The zip gets one entry named after targetFile's bare name, with no directory path, and
        // an existing zipFile is overwritten.
        ZipOutputStream(FileOutputStream(zipFile)).use {
            it.putNextEntry(ZipEntry(targetFile.name))
            BufferedInputStream(FileInputStream(targetFile)).use { bis ->
                val buf = ByteArray(1024)
                var len = bis.read(buf)
                // read returns -1 at end of stream, so testing for a positive count ends the loop
                // just like the -1 test in unzip.
                while (len > 0) {
                    it.write(buf, 0, len)
                    len = bis.read(buf)
                }
            }
            it.closeEntry()
        }
    }

    /**
     * 指定したディレクトリー内の指定した拡張子のファイルを取得する。
     * @return 指定したディレクトリーのファイル群
     */
    fun getFilesByExtension(parentDir: File?, extension: String) = when {
        // A null or non-directory parent yields an empty set. The suffix match is case-sensitive
        // and literal, so the extension "log" also matches "catalog".
        parentDir == null || !parentDir.isDirectory -> emptySet<File>()
        else -> parentDir.listFiles { _, name ->
            name.endsWith(extension)
        }?.toSet() ?: emptySet()
    }
}

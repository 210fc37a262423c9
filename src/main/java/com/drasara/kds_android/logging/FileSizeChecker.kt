package com.drasara.kds_android.logging

import java.io.File

/**
 * ログファイルのサイズが制限を超えないことを確認するためのクラス
 *
 * @property limitBytes ログファイルのサイズ制限
 * @property files サイズ制限を超えないことを確認したいログファイルのリスト
 */
class FileSizeChecker
constructor(
        private val limitBytes: Long,
        private val files: List<File>
) {

    /**
     * ログファイルのサイズが制限を超えていないかを判定する
     *
     * @return true:制限を超えている, false:制限を超えていない
     */
    fun exceedsLimit(): Boolean {
        val logSize = files.map { it.length() }.sum()
        return logSize > limitBytes
    }
}

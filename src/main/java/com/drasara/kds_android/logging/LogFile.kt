package com.drasara.kds_android.logging

/**
 * ログファイル
 *
 * @property path ファイルパス
 */
enum class LogFile(
        val path: String
) {
    ALL("logs/kds_all.log"),
    ERROR("logs/kds_error.log");
}

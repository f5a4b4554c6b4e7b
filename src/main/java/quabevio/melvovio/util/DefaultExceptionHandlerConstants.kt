/*
 * Constants shared by the crash handler: log file name, entry cap and entry delimiter.
 */
@file:JvmName("DefaultExceptionHandlerKt")

package quabevio.melvovio.util

const val FILE_NAME = "crashes.txt"
const val LOG_LIMIT = 20
const val CRASH_DELIMITER = "----------CRASH START----------"

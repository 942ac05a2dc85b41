package app.io

import java.io.File

/**
 * readText loads the whole file into memory and decodes it as UTF-8.
 */
object FileHelper {
    /** The file's text; a file that does not exist reads as empty. */
    fun read(file: File): String = if (file.exists()) file.readText() else ""
}

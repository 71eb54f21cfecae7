package org.florisboard.lib.kotlin.io

import java.io.File

/** Deletes everything in this folder, the folder itself stays. */
fun File.deleteContentsRecursively() {
    listFiles()?.forEach { it.deleteRecursively() }
}

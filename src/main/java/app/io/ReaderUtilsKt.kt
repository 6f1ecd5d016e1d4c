/*
 * Reader extension helpers for copying, line iteration and whole-text reads.
 */
package app.io

import java.io.BufferedReader
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import kotlin.io.lineSequence as stdlibLineSequence

/**
 * Reads until read returns -1 and returns the char count; neither stream is closed or flushed.
 */
@Throws(IOException::class)
fun Reader.copyTo(out: Writer, bufferSize: Int = 8192): Long {
    val buffer = CharArray(bufferSize)
    var charsCopied = 0L
    var read = 0
    while (read(buffer).also {read=it} >= 0) {
        out.write(buffer, 0, read)
        charsCopied += read
    }
    return charsCopied
}

/**
 * Wraps this reader in a buffered reader and closes it, and so this reader, after the last line.
 */
fun Reader.forEachLine(action: (String)->Unit) {
    this.buffered().use { reader ->
        for (line in reader.lineSequence()) {
            action(line)
        }
    }
}

fun BufferedReader.lineSequence(): Sequence<String> {
    return this.stdlibLineSequence()
}

fun Reader.readLines(): List<String> {
    val lines = ArrayList<String>()
    forEachLine { lines.add(it) }
    return lines
}

/**
 * Unlike readLines, this leaves the reader open.
 */
@Throws(IOException::class)
fun Reader.readText(): String {
    val writer = StringWriter()
    copyTo(writer)
    return writer.toString()
}

/*
 * Declares a command executor whose shared instance sits in a mutable, nullable companion field.
 */
package app.command

import java.io.PrintWriter

interface CommandHandler {

    companion object Holder {
        var instance: CommandHandler? = null
    }

    fun execute(command: String, writer: PrintWriter, data: Array<String>?): Boolean
}

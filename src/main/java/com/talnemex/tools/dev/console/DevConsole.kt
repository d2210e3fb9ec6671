package com.talnemex.tools.dev.console

import com.talnemex.tools.dev.commands.CommandRegistry
import com.talnemex.utils.Log

/**
 * Runs console lines. A line "#name text" runs the registered command name with text.
 */
class DevConsole private constructor() {
    fun execute(line: String) {
        if (!line.startsWith("#")) return
        val name = line.substring(1).substringBefore(' ')
        val command = CommandRegistry.getInstance().get(name)
        if (command == null) Log.w(this, "Unknown command: $name")
        else command.execute(line.substring(1).substringAfter(' ', ""))
    }

    /** True for a line that names a registered command ("#name text"). */
    fun isCommand(line: String): Boolean =
        line.startsWith("#") && CommandRegistry.getInstance().get(line.substring(1).substringBefore(' ')) != null

    /** Runs [line] when it names a registered command; true when it did. */
    fun tryExecute(line: String): Boolean = isCommand(line).also { if (it) execute(line) }

    companion object {
        private val instance = DevConsole()

        @JvmStatic
        fun instance() = instance
    }
}

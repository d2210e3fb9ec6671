/*
 * Holds one process-wide map from name to command. Registering a name again replaces the earlier
 * command, and register returns the registry for chaining.
 */
package com.talnemex.tools.dev.commands

/** The debug console's commands by name. */
class CommandRegistry private constructor() {
    private val commands = HashMap<String, DevConsoleCommand>()

    fun register(name: String, command: DevConsoleCommand): CommandRegistry = apply { commands[name] = command }

    fun get(name: String): DevConsoleCommand? = commands[name]

    companion object {
        private val instance = CommandRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}

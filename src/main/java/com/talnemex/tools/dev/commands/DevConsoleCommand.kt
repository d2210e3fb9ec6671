package com.talnemex.tools.dev.commands

/** A debug console command; text is what follows the command's name. */
interface DevConsoleCommand {
    fun execute(text: String)
}

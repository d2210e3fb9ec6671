package com.talnemex.mvp.di

/**
 * The smallest dependency container: builds a class through its public constructor, taking each
 * parameter from a module by type. A view scope is one module's providers, made for one screen.
 */
object Di {
    @JvmStatic
    fun createInViewScope(type: Class<*>?, module: Module): Any {
        val viewClass = requireNotNull(type) { "No view class to create" }
        // The longest constructor whose parameters the module can all provide.
        val constructor = viewClass.constructors
            .sortedByDescending { it.parameterTypes.size }
            .firstOrNull { c -> c.parameterTypes.all { module.provides(it) } }
            ?: throw IllegalArgumentException("No constructor of ${viewClass.name} can be built in view scope")
        return constructor.newInstance(*constructor.parameterTypes.map { module.get(it) }.toTypedArray())
    }
}

/** Providers by type; a parameter takes the first provider whose type it accepts. */
class Module {
    private val providers = LinkedHashMap<Class<*>, () -> Any>()

    fun <T : Any> bind(type: Class<T>, provider: () -> T): Module = apply { providers[type] = provider }

    fun provides(type: Class<*>): Boolean = providers.keys.any { type.isAssignableFrom(it) }

    fun get(type: Class<*>): Any = providers.entries.first { type.isAssignableFrom(it.key) }.value()
}

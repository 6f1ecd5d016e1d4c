/*
 * Resolves the module name of a continuation's class through three reflective calls:
 * Class.getModule, then Module.getDescriptor, then ModuleDescriptor.name. The methods are looked
 * up once and cached. When any lookup fails, NOT_FOUND is cached instead, so later calls return
 * null without retrying.
 */
package f9

import java.lang.reflect.Method

/**
 * Caches the reflective methods used to look up the module name of a continuation's class.
 */
internal object ModuleNameResolver {
    class ModuleCache(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    /**
     * Sentinel compared by identity in getModuleName.
     */
    private val NOT_FOUND = ModuleCache(null, null, null)
    private var cache: ModuleCache? = null

    private fun buildCache(continuation: BaseContinuationImpl): ModuleCache =
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")

            // The Module classes are loaded through the continuation's own class loader.
            val getDescriptorMethod = continuation.javaClass.classLoader
                .loadClass("java.lang.Module")
                .getDeclaredMethod("getDescriptor")

            val nameMethod = continuation.javaClass.classLoader
                .loadClass("java.lang.module.ModuleDescriptor")
                .getDeclaredMethod("name")

            ModuleCache(getModuleMethod, getDescriptorMethod, nameMethod)
                .also { cache = it }
        } catch (e: Exception) {
            // Any exception means something wasn't loaded in a particular environment.
            NOT_FOUND
                .also { cache = it }
        }

    fun getModuleName(continuation: BaseContinuationImpl): String? =
        (cache ?: buildCache(continuation)).run {
            // A null at any step of the chain, or a name that is not a String, gives null.
            if (this === NOT_FOUND) null
            else getModuleMethod
                ?.invoke(continuation.javaClass)
                ?.let { getDescriptorMethod?.invoke(it) }
                ?.let { nameMethod?.invoke(it) } as? String
        }
}

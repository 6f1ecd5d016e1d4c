/*
 * Builds a StackTraceElement for a continuation from its DebugMetadata annotation, using the label
 * field to pick a line number and prefixing the class name with any resolved module name.
 */
package f9

internal fun checkDebugMetadataVersion(expected: Int, actual: Int) {
    // Only a version newer than expected fails; equal or older passes.
    if (actual > expected) {
        throw IllegalStateException(
            "Debug metadata version mismatch. Expected: $expected, got $actual. Please update the Kotlin standard library."
                .toString()
        )
    }
}

internal fun BaseContinuationImpl.getDebugMetadata(): DebugMetadata? {
    return javaClass.getAnnotation(DebugMetadata::class.java)
}

internal fun BaseContinuationImpl.getDebugLabel(): Int {
    return try {
        // The stored label minus one indexes lineNumbers, so label 3 maps to index 2; a non-Int
        // value or any reflection failure gives -1.
        val field = javaClass.getDeclaredField("label")
        field.isAccessible = true
        (field.get(this) as? Int ?: 0) - 1
    } catch (e: Exception) {
        -1
    }
}

internal fun BaseContinuationImpl.getStackTraceElement(): StackTraceElement? {
    var result: StackTraceElement? = null

    getDebugMetadata()?.let { debugMetadata ->
        checkDebugMetadataVersion(1, debugMetadata.version)

        val label = getDebugLabel()
        val lineNumber =
            if (label < 0) -1 else debugMetadata.lineNumbers[label]

        val moduleName = ModuleNameResolver.getModuleName(this)
        // With module name app and class a.B this yields app/a.B.
        val className = moduleName?.let { "$it/${debugMetadata.className}" } ?: debugMetadata.className

        result =
                StackTraceElement(className, debugMetadata.methodName, debugMetadata.sourceFile, lineNumber)
    }

    return result
}

/*
 * Makes Robolectric build a fresh class loader for every test method and every run. It does this
 * by adding a class name unique to the method and run to the instrumentation configuration.
 * Configurations that differ do not share a sandbox.
 */
package ru.elretix.droid

import java.util.WeakHashMap
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric with a class loader of its own for every test. On a device each start of the app is a
 * new process; Robolectric keeps one class loader for many tests, so the app's top-level Koin
 * modules, built once per class loader, would load their child modules for the first test only.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    /**
     * The excluded name need not exist; it only makes this configuration unequal to any other
     * test's, so no cached loader is reused.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("${method.declaringClass.name}.${method.name}.${runNumber()}")
            .build()

    /** This runner's number: a test run again (by a new runner) gets a new class loader too. */
    private fun runNumber() = synchronized(numbers) { numbers.getOrPut(this) { ++count } }

    /**
     * Keyed weakly by runner, so finished runners can be collected; count only grows, and both are
     * guarded by the synchronized block on numbers.
     */
    private companion object {
        val numbers = WeakHashMap<AppTestRunner, Int>()
        var count = 0
    }
}

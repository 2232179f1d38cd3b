package ru.elrebex.booksaloud.jobs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with one change: org.apache.http comes from the served HttpClient jar
 * only. android-all holds a few legacy classes of that package (conn.ssl.SSLSocketFactory among
 * them) that Robolectric would load first, and DefaultHttpClient then fails on every https
 * request (IncompatibleClassChangeError) - the account API's.
 */
public class ServerRunner extends RobolectricTestRunner {

	public ServerRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}

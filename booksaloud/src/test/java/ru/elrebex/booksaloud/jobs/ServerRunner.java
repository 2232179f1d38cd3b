/*
 * Supplies the runner that the job tests name in @RunWith. It keeps every Robolectric default and
 * changes only which classes the sandbox loads itself and which come from the normal test class
 * path.
 */
package ru.elrebex.booksaloud.jobs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with one change: the whole org.apache.http package comes from the served
 * HttpClient jar, outside the sandbox. android-all holds a few legacy classes of that package
 * (among them conn.ssl.SSLSocketFactory) that Robolectric would load first, and DefaultHttpClient
 * then fails on every https request (IncompatibleClassChangeError) - the account API's. The class
 * is also named on its own because Robolectric tells sandboxes apart by named classes only.
 */
public class ServerRunner extends RobolectricTestRunner {

	public ServerRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The per-method default configuration is copied into the builder first, so each test
		// method gets Robolectric's usual setup plus exactly these two exclusions.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.build();
	}
}

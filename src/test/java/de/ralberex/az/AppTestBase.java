package de.ralberex.az;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each test starts the app on a fresh install, with the news server replacement answering. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected final AppHost host = new AppHost();

	@After
	public void closeApp() {
		host.close();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
	}

	/** Fails unless some shown text, list rows included, contains the part. */
	protected void assertShows(String part) {
		assertTrue("screen lacks \"" + part + "\":\n" + host.screen(), shows(part));
	}

	protected boolean shows(String part) {
		for (String line : host.screenTexts()) {
			if (line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The server requests since the given count whose path contains the part. */
	protected int requestsSince(int from, String part) {
		List<String> all = host.getServer().requests;
		int n = 0;
		for (String r : all.subList(from, all.size())) {
			if (r.contains(part)) {
				n++;
			}
		}
		return n;
	}
}

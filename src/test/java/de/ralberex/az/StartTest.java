package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.DatabaseHelper;
import de.ralberex.az.data.XMLParser;
import de.ralberex.az.data.XMLTaskGetNews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** MainActivity's own jobs: the first start, the daily clean-up, upgrades and push. */
public class StartTest extends AppTestBase {

	private static final String[] MENU = { "München", "Bayern", "Sport", "Kultur" };

	@Test
	public void firstStartImportsTheCategoriesAsksForPushOnceAndShowsStreamAndMenu() {
		host.launch();
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("clear", 0).getBoolean("clear", true));
		assertNotNull(host.shownDialog());
		host.back();
		assertNotNull("the question has to be answered", host.shownDialog());
		host.answer("Nein");
		assertFalse(prefs().getBoolean("pushenabled", true));
		assertShows("TOPMELDUNGEN");

		host.tapId(R.id.buttonLeft);
		for (String name : MENU) {
			assertShows(name);
		}
		assertShows("Push-Nachrichten inaktiv");

		host.back().launch();
		assertNull("the push question comes once", host.shownDialog());
	}

	@Test
	public void afterADatabaseUpgradeTheNextStartImportsTheCategoriesAgain() throws Exception {
		host.pushAnswered(true).launch().back();
		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 2, 3);
		assertEquals(0, helper.getCategoryDao().countOf());

		// onCreate alone, before any download could bring categories
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(12, helper.getCategoryDao().countOf());
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void dailyCleanUpKeepsTheTwentyNewestOfACategoryOnceADayHasPassed() throws Exception {
		host.pushAnswered(true).launch();
		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		int now = (int) System.currentTimeMillis();

		storeArticles(helper, 25, "a");
		prefs().edit().putInt("last_deletion_checktime", now - 3600000).commit();
		host.leaveAndReturn();
		assertEquals("less than a day since the mark", 30, relevant(helper, "20"));

		prefs().edit().putInt("last_deletion_checktime", now - 90000000).commit();
		host.leaveAndReturn();
		assertEquals(20, relevant(helper, "20"));
		assertEquals(0, helper.getNewsDao().queryForEq("news_id", "a-0").get(0).getRelevant_fuer_anzeige());
		assertEquals(1, helper.getNewsDao().queryForEq("news_id", "a-24").get(0).getRelevant_fuer_anzeige());
		assertTrue("the mark moved", prefs().getInt("last_deletion_checktime", 0) - now >= 0);

		storeArticles(helper, 5, "b");
		host.leaveAndReturn();
		assertEquals("the day has not passed again", 25, relevant(helper, "20"));
		OpenHelperManager.releaseHelper();
	}

	/** Stores count new articles in category 20 (Bayern), newer than the downloaded ones. */
	private static void storeArticles(DatabaseHelper helper, int count, String prefix) {
		StringBuilder xml = new StringBuilder("<news>");
		for (int i = 0; i < count; i++) {
			xml.append("<set><news_id>").append(prefix).append('-').append(i).append("</news_id><type>article</type>")
					.append("<ressort_id>20</ressort_id><title>").append(prefix).append(i)
					.append("</title><relevant_fuer_anzeige>yes</relevant_fuer_anzeige><pubDateUnix>")
					.append(1790000000 + i + ("b".equals(prefix) ? 100 : 0)).append("</pubDateUnix></set>");
		}
		List<ACNews> news = XMLParser.parse(new ByteArrayInputStream(xml.append("</news>").toString()
				.getBytes(StandardCharsets.UTF_8)));
		new XMLTaskGetNews(null, helper).doInserts(news);
	}

	private static long relevant(DatabaseHelper helper, String category) throws Exception {
		return helper.getNewsDao().queryBuilder().where().eq("ressort_id", category).and()
				.eq("relevant_fuer_anzeige", 1).countOf();
	}

	@Test
	public void withPushOnMessagesShowAndTheRegistrationReachesTheServer() {
		host.pushAnswered(true).launch();
		assertTrue("asks the push service for an id", askedPushService());

		host.push("message", "Hallo Welt", "com.google.android.c2dm.intent.RECEIVE");
		assertEquals("Neue Nachricht: Hallo Welt", ShadowToast.getTextOfLatestToast());

		host.push("registration_id", "reg-1", "com.google.android.c2dm.intent.REGISTRATION");
		assertTrue(host.getServer().pushIds.contains("reg-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));

		// an id the server has not confirmed is sent again on the next start
		GCMRegistrar.setRegisteredOnServer(RuntimeEnvironment.getApplication(), false);
		int before = host.getServer().requests.size();
		host.back().launch();
		assertEquals(1, requestsSince(before, "push_register.php?plattform=android&regId=reg-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void withPushOffNothingRegistersAndNoMessageShows() {
		host.pushAnswered(false).launch();
		assertFalse(askedPushService());
		host.push("message", "Hallo Welt", "com.google.android.c2dm.intent.RECEIVE");
		assertNull(ShadowToast.getLatestToast());
	}

	private boolean askedPushService() {
		for (Intent intent : host.outside) {
			if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}

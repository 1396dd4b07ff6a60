package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.agimind.widget.SlideHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The web page screen, the header buttons, the back key and the page-view reports. */
public class WebAndHeaderTest extends AppTestBase {

	@Test
	public void aWebPageLoadsWithItsNameHandsOtherSchemesOnAndBackStepsThroughItsHistory() {
		host.pushAnswered(true).launch().tapIn("WETTER", R.id.background);
		assertEquals(1, host.current().getIntent().getIntExtra("fragid", 0));
		assertShows("Wetter");
		WebView web = (WebView) host.current().findViewById(R.id.webviewContent);
		assertEquals("http://weather.example/wetter/detail.php", shadowOf(web).getLastLoadedUrl());
		host.pageLoaded().followLink("http://weather.example/wetter/morgen.php");
		assertEquals("http://weather.example/wetter/morgen.php", shadowOf(web).getLastLoadedUrl());

		host.followLink("tel:089123456");
		Intent other = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("tel:089123456", other.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		host.followLink("tel:089123456");
		assertEquals("no app takes the link here, and the page stays", OneViewActivity.class, host.current().getClass());

		host.back();
		assertEquals("back went back in the page", 1, shadowOf(web).getGoBackInvocations());
		assertEquals(OneViewActivity.class, host.current().getClass());
		host.back();
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void theLeftButtonTogglesTheMenuOrGoesBackAndTheRightGoesHome() {
		host.pushAnswered(true).launch();
		SlideHolder slider = (SlideHolder) host.current().findViewById(R.id.slideHolder);
		host.tapId(R.id.buttonLeft);
		assertTrue(slider.isOpened());
		host.tap("Kultur");
		host.tapId(R.id.buttonLeft);
		assertTrue(slider.isOpened());
		host.tapId(R.id.buttonLeft);
		assertFalse(slider.isOpened());

		host.tap("Lesung im Literaturhaus München").tap("Staatsoper zeigt neue Inszenierung");
		host.tapId(R.id.buttonLeft);
		assertShows("Kurz gefasst: Lesung im Literaturhaus München.");
		host.tap("Staatsoper zeigt neue Inszenierung").tapId(R.id.buttonRight);
		assertEquals(MainActivity.class, host.current().getClass());
		assertEquals("hide", host.current().getIntent().getStringExtra("SHOW_INTERSTITIAL"));
		assertTrue((host.current().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertShows("TOPMELDUNGEN");
	}

	@Test
	public void eachScreenReportsItsPageView() {
		int before = host.getServer().requests.size();
		host.pushAnswered(true).launch();
		host.tapId(R.id.buttonLeft).tap("Bayern");
		host.tap("Zugspitzbahn meldet Besucherrekord").back();
		host.tapId(R.id.buttonLeft).tap("Gemerkte Artikel");
		host.tapId(R.id.buttonLeft).tap("Kontakt");
		for (String view : new String[] { "seiten_id=&seiten_typ=1", "seiten_id=20&seiten_typ=2",
				"seiten_id=art-20-5-120&seiten_typ=3", "seiten_id=g&seiten_typ=2", "seiten_id=&seiten_typ=4" }) {
			assertTrue(view, requestsSince(before, "/reporting/reporting_app.php?device=Android&identifier=Android&" + view) > 0);
		}
		assertTrue(host.getServer().pageViews.get("3:art-20-5-120") > 0);
	}
}

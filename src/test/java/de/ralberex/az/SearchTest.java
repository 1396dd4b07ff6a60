package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The search screen, opened from the stream's right button. */
public class SearchTest extends AppTestBase {

	@Test
	public void aTermDownloadsPageByPageUntilTheServerHasNoMoreAndAnEmptyTermStartsNothing() {
		host.pushAnswered(true).launch().tapId(R.id.buttonRight);
		int before = host.getServer().requests.size();
		host.search("");
		assertEquals(0, requestsSince(before, "newscontent_search.php"));

		host.search("München");
		assertEquals(1, requestsSince(before, "search=M%C3%BCnchen&limit=0,20"));
		assertShows("Lesung im Literaturhaus München");

		// the next pages follow while the list does not fill the screen, then when it is scrolled
		host.scrollToEnd().scrollToEnd();
		assertEquals(1, requestsSince(before, "search=M%C3%BCnchen&limit=20,20"));
		assertEquals(1, requestsSince(before, "search=M%C3%BCnchen&limit=40,20"));
		assertShows("Keine weiteren Ergebnisse");
		assertShows("Lesung im Literaturhaus München");
		assertShows("Schwabing: Café an der Leopoldstraße schließt");

		host.scrollToEnd();
		assertEquals("no more pages after the empty one", 0, requestsSince(before, "limit=60,20"));
		host.tap("Schwabing: Café an der Leopoldstraße schließt");
		assertTrue(host.screenTexts().contains("Kurz gefasst: Schwabing: Café an der Leopoldstraße schließt."));
	}
}

package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The news stream in MainActivity against the news server replacement. */
public class StreamTest extends AppTestBase {

	@Test
	public void downloadedArticlesShowInTheirCategoryBlocksAndInTheTopNews() {
		host.pushAnswered(true).launch();
		List<String> rows = rows();
		// Eilmeldung, Ticker, the top news with the weather below, then one block per category
		assertTrue(rows.indexOf("EILMELDUNG") < rows.indexOf("LIVETICKER: STADTRATSSITZUNG"));
		assertEquals(rows.indexOf("TOPMELDUNGEN") + 5, rows.indexOf("WETTER"));
		assertTrue(rows.get(rows.indexOf("TOPMELDUNGEN") + 1).contains("Stadtrat beschließt neue Radwege in München"));
		int muenchen = rows.indexOf("MÜNCHEN");
		assertTrue(rows.get(muenchen + 1).contains("Münchner Tierpark bekommt neues Gehege"));
		assertTrue(rows.get(muenchen + 3).contains("Neue U-Bahn-Linie für München geplant"));
		assertEquals("BAYERN", rows.get(muenchen + 4));
		assertTrue(rows.contains("SPORT") && rows.contains("KULTUR"));
		assertShows("Sperrung am Stachus");
	}

	@Test
	public void pullToRefreshStartsANewDownload() {
		host.pushAnswered(true).launch();
		int before = host.getServer().requests.size();
		host.pull();
		assertEquals(1, requestsSince(before, "/app/newsstream_list.php?lastchecktime=1781200000"));
		assertEquals("the refresh has ended", "Zum Aktualisieren ziehen", rows().get(0));
	}

	@Test
	public void headersRowsAndButtonsOpenTheirScreens() {
		host.pushAnswered(true).launch();
		host.tapIn("MÜNCHEN", R.id.background);
		assertEquals(OneViewActivity.class, host.current().getClass());
		assertShows("Mieten in München steigen weiter");
		host.back();

		host.tap("Zugspitzbahn meldet Besucherrekord");
		assertShows("Kurz gefasst: Zugspitzbahn meldet Besucherrekord.");
		host.back();

		host.tapId(R.id.buttonRight);
		assertTrue(host.current().findViewById(R.id.EditText01).isShown());
		host.back();

		ListView list = (ListView) host.current().findViewById(R.id.mListview);
		list.setSelection(20);
		host.tapId(R.id.headerImage);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/** The stream's rows as they read, one string a row. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (String line : host.screenTexts()) {
			if (line.startsWith("[")) {
				out.add(line.substring(line.indexOf("] ") + 2));
			}
		}
		return out;
	}
}

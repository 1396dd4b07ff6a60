/*
 * Drives the article screen through the shared host. Each test sets the answered flag, launches
 * the app, taps texts or view ids, then checks the activity class, the shown texts or the request
 * counts. Bookmarking is checked both ways: from the article's own control and from the edit mode
 * of the bookmarks list. The galleries are checked by walking the view tree for visible caption
 * containers. rows() and shownCaptions() only read the current screen.
 */
package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The article screen and the screens around it: category list, bookmarks and the galleries. */
public class ArticleTest extends AppTestBase {

	/**
	 * Taps and assertions find the article by this title, so it has to match the text shown in the
	 * start list.
	 */
	private static final String TITLE = "Münchner Tierpark bekommt neues Gehege";

	@Test
	public void aStoredArticleOpensFromTheListAndItsBookmarkControlFillsAndEmptiesTheBookmarks() {
		host.pushAnswered(true).launch().tap(TITLE);
		assertEquals(OneViewActivity.class, host.current().getClass());
		assertShows("Ausführlicher Bericht aus der Rubrik München.");
		assertShows("3 Fotos");
		assertShows("Merken");
		// A related article opens on top of the first one, and back returns to the first, where
		// the bookmark control is used next.
		host.tap("Stadtrat beschließt neue Radwege in München");
		assertShows("Kurz gefasst: Stadtrat beschließt neue Radwege in München.");
		host.back();

		host.tap("Merken");
		assertShows("Gemerkt");
		// Back leaves the article, the header's left button opens the menu, and its footer entry
		// opens the bookmarks.
		host.back().tapId(R.id.buttonLeft).tap("Gemerkte Artikel");
		assertShows(TITLE);

		// Unbookmarking from inside the article flips the label back, and the list shown after
		// back has lost the row.
		host.tap(TITLE).tap("Gemerkt");
		assertShows("Merken");
		host.back();
		assertFalse(shows(TITLE));
	}

	@Test
	public void theBookmarksEditButtonShowsDeleteControlsThatRemoveTheBookmark() {
		host.pushAnswered(true).launch().tap(TITLE).tap("Merken").back();
		host.tapId(R.id.buttonLeft).tap("Gemerkte Artikel");
		View delete = host.current().findViewById(R.id.deleteContainer);
		// The delete controls start hidden, and only the edit button shows them.
		assertEquals(View.GONE, delete.getVisibility());

		// tapFirst hits the first shown ImageButton, which in this screen is the edit button.
		host.tapFirst(ImageButton.class);
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.deleteContainer).getVisibility());
		ListView list = (ListView) host.current().findViewById(R.id.fragcontainer).findViewById(R.id.mListview);
		// The button changes its look, not its text, so its background is compared by the resource
		// it was created from.
		assertEquals("the edit button turned into the done button", R.drawable.buttonartikelfertig,
				shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());

		// tapIn taps the image2 view inside the row that shows the title, which is the delete
		// control here.
		host.tapIn(TITLE, R.id.image2);
		assertFalse(shows(TITLE));
	}

	@Test
	public void aCategoryListShowsItsArticlesNewestFirstAndRefreshes() {
		host.pushAnswered(true).launch().tapId(R.id.buttonLeft);
		// Counting starts here, so the downloads made at launch are left out.
		int before = host.getServer().requests.size();
		host.tap("Bayern");
		assertEquals(1, requestsSince(before, "/app/newscontent_list.php?ressort_id=20&limit=20"));
		List<String> rows = rows();
		// The indexes are into rows(), the bracket-prefixed lines in screen order. The newer story
		// is at 1 and the older one at 5.
		assertTrue(rows.get(1).contains("Zugspitzbahn meldet Besucherrekord"));
		assertTrue(rows.get(5).contains("Landtag debattiert über Schulreform"));

		// A pull sends the same request again, so the count since before becomes 2.
		host.pull();
		assertEquals(2, requestsSince(before, "/app/newscontent_list.php?ressort_id=20&limit=20"));
		host.tap("Bayerns Bauern klagen über Trockenheit");
		assertEquals(OneViewActivity.class, host.current().getClass());
		assertShows("Kurz gefasst: Bayerns Bauern klagen über Trockenheit.");
	}

	/**
	 * Keeps only the screen lines that begin with '[', in their shown order. The asserts above
	 * treat these lines as the list rows.
	 */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (String line : host.screenTexts()) {
			if (line.startsWith("[")) {
				out.add(line);
			}
		}
		return out;
	}

	@Test
	public void theGalleryCountsItsImagesAndATapHidesAndShowsTheCaptionsOnAllPages() {
		host.pushAnswered(true).launch().tap(TITLE).tapId(R.id.image);
		assertEquals(Image2Activity.class, host.current().getClass());
		assertShows("Bild 1 von 3");
		// The second picture's caption is found while the counter names picture 1, because shows()
		// searches every shown text.
		assertShows("Bild 2 zu: " + TITLE);
		assertShows("Foto: AZ-Archiv");

		// The first tap hides the captions everywhere. The second brings back at least four
		// visible containers across the live pages.
		host.tapId(R.id.image);
		assertEquals(0, shownCaptions());
		host.tapId(R.id.image);
		assertTrue(shownCaptions() >= 4);
		// Turning the device rebuilds the activity, and a tap must still hide the captions on the
		// restored pages.
		host.turn().tapId(R.id.image);
		assertEquals("the restored pages follow too", 0, shownCaptions());
	}

	@Test
	public void theOtherGalleryDoesTheSame() {
		host.pushAnswered(true).launch();
		// ImageActivity is started directly with the news_id extra instead of being reached
		// through a tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		host.start(intent.putExtra("news_id", "art-10-5-105"));
		assertShows("Bild 1 von 3");
		assertShows("Bild 1 zu: " + TITLE);
		host.tapId(R.id.image);
		assertEquals(0, shownCaptions());
	}

	/** Caption containers shown on the gallery's live pages. */
	private int shownCaptions() {
		// Breadth-first walk: views grows while it is being read, so every descendant of the decor
		// view is visited once. Both caption ids count when visible, so a page showing
		// textContainer and textContainer0 adds 2.
		int n = 0;
		List<View> views = new ArrayList<View>();
		views.add(host.current().getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if ((v.getId() == R.id.textContainer || v.getId() == R.id.textContainer0) && v.getVisibility() == View.VISIBLE) {
				n++;
			}
			if (v instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
					views.add(((ViewGroup) v).getChildAt(j));
				}
			}
		}
		return n;
	}
}

/*
 * Opens the slide menu of MainActivity and checks how its rows react. A category with
 * sub-categories opens a sub list behind a hint shown once; other categories open their list and
 * close the menu. Footer rows open the bookmarks and web pages, and the push row restarts the
 * screen. markOf() reads a row's image resource through the adapter. The sorting test drags a row
 * of the DragSortListView and checks the order in both the menu and the stream.
 */
package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The menu in MainActivity: categories, sub-categories, footer entries and the sorting. */
public class MenuTest extends AppTestBase {

	private void openMenu() {
		host.pushAnswered(true).launch().tapId(R.id.buttonLeft);
		// The assert makes sure the slide holder is open before any row is tapped.
		assertTrue(((SlideHolder) host.current().findViewById(R.id.slideHolder)).isOpened());
	}

	private ListView menuList() {
		// The menu list is looked up inside fragcontainer2, apart from the content list in
		// fragcontainer.
		return (ListView) host.current().findViewById(R.id.fragcontainer2).findViewById(R.id.mListview);
	}

	/** The drawable resource the row that shows the text has for its mark, 0 for none. */
	private int markOf(String text) {
		// Builds each row from the adapter rather than reading child views, so rows scrolled out
		// of view are included too. The first row containing the text decides, and the method
		// throws if no row does.
		ListView list = menuList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				ImageView image = (ImageView) row.findViewById(R.id.image);
				return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void aCategoryWithSubCategoriesOpensTheirListWhereALongPressSwitchesThemIntoTheStream() throws Exception {
		openMenu();
		// Rows with sub-categories carry the collapsed mark, and other rows do not.
		assertEquals(R.drawable.buttonrubrikeingeklappt, markOf("München"));
		assertTrue(markOf("Bayern") != R.drawable.buttonrubrikeingeklappt);

		host.tap("München");
		// The first tap shows a hint dialog, which has to be answered before the sub list appears.
		assertTrue(AppHost.texts(host.shownDialog().getWindow().getDecorView()).get(0).contains("Bitte beachten"));
		host.answer("OK");
		assertShows("München - Übersicht");
		assertShows("Umland");

		// A long press marks the sub-category as selected and stores 1 in its
		// isSubAndShowInNewsStream field.
		host.longTap("Stadtviertel");
		assertEquals(R.drawable.buttonrubrikausgewaehlt, markOf("Stadtviertel"));
		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		assertEquals(1, helper.getCategoryDao().queryForEq("category_id", "11").get(0).getIsSubAndShowInNewsStream());

		// Tapping München in the sub list returns to the main menu, whose footer shows again.
		host.tap("München");
		assertShows("Gemerkte Artikel");
		int before = host.getServer().requests.size();
		host.tapId(R.id.buttonLeft).pull();
		// After a pull, the stream request carries the selected sub-category id, and its heading
		// and article appear.
		assertEquals(1, requestsSince(before, "&subkats=11"));
		assertShows("STADTVIERTEL");
		assertShows("Sendling: Neue Bibliothek eröffnet");

		host.tapId(R.id.buttonLeft).tap("München");
		// A second long press sets the stored flag back to 0.
		host.longTap("Stadtviertel");
		assertEquals(0, helper.getCategoryDao().queryForEq("category_id", "11").get(0).getIsSubAndShowInNewsStream());
		OpenHelperManager.releaseHelper();
		// Checked after the second visit to München: no hint dialog appears.
		assertNull("the hint comes the first time only", host.shownDialog());

		// the categories reload on return and the menu shows them with its other entries
		host.leaveAndReturn();
		assertShows("Gemerkte Artikel");
	}

	@Test
	public void anyOtherCategoryOpensItsListInTheContentAndClosesTheMenu() {
		openMenu();
		host.tap("RUBRIKEN");
		// The header row leaves the menu open.
		assertTrue("the header row opens nothing", ((SlideHolder) host.current().findViewById(R.id.slideHolder)).isOpened());
		assertShows("TOPMELDUNGEN");
		host.tap("Kultur");
		// The menu closes and the category's article shows in the content.
		assertFalse(((SlideHolder) host.current().findViewById(R.id.slideHolder)).isOpened());
		assertShows("Staatsoper zeigt neue Inszenierung");
	}

	@Test
	public void thePushSwitchChangesTheSettingAndRestartsTheScreen() {
		openMenu();
		Activity before = host.current();
		host.tap("Push-Nachrichten aktiv");
		// Turning push off stores false and replaces the activity with a new instance.
		assertFalse(prefs().getBoolean("pushenabled", true));
		assertNotSame(before, host.current());
		host.tapId(R.id.buttonLeft);
		assertShows("Push-Nachrichten inaktiv");
		// Both the row's text and its icon switch to the inactive state.
		assertEquals(R.drawable.iconpush, markOf("Push-Nachrichten inaktiv"));
	}

	@Test
	public void footerEntriesOpenTheBookmarksAndTheInformationPages() {
		openMenu();
		host.tap("Gemerkte Artikel");
		assertShows("Gemerkte Artikel");
		host.tapId(R.id.buttonLeft).tap("Impressum");
		WebView web = (WebView) host.current().findViewById(R.id.webviewContent);
		// The information entry loads the impressum address into the web view.
		assertEquals("http://content.example/app/content.php?ressort=impressum&os=android", shadowOf(web).getLastLoadedUrl());
		assertShows("Impressum");
	}

	@Test
	public void sortingMovesACategoryByItsHandleAndTheMenuAndStreamFollow() {
		openMenu();
		// The first shown ImageButton switches the menu into sort mode, where category rows carry
		// the handle mark.
		host.tapFirst(ImageButton.class);
		com.mobeta.android.dslv.DragSortListView sortList = (com.mobeta.android.dslv.DragSortListView) menuList();
		assertNotNull(sortList);
		assertEquals(R.drawable.buttonslider, markOf("Kultur"));
		// Drags row 3 up to row 0, and the next tap on the first ImageButton ends sorting. Kultur
		// then sits at adapter position 2.
		host.dragRow(3, 0);
		host.tapFirst(ImageButton.class);

		assertEquals("Kultur", AppHost.texts(menuList().getAdapter().getView(2, null, menuList())).get(0));
		java.util.List<String> texts = host.screenTexts();
		int kultur = -1;
		int muenchen = -1;
		for (int i = 0; i < texts.size(); i++) {
			// Keeps the last index of each heading. The stream has to show KULTUR before MÜNCHEN.
			kultur = texts.get(i).endsWith("KULTUR") ? i : kultur;
			muenchen = texts.get(i).endsWith("MÜNCHEN") ? i : muenchen;
		}
		assertTrue("stream follows the order", kultur >= 0 && kultur < muenchen);
	}
}

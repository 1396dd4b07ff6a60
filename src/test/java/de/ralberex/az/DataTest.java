/*
 * Checks the XML parser on hand-built strings and on a bundled asset. It also checks the insert
 * rules of XMLTaskGetNews.doInserts against the ORMLite database, and the request URLs that a
 * BasicFragment builds from stored state. parse() and set() build the inputs, and set() fixes
 * ressort 20 and the display flag for each set. Tests that get the DatabaseHelper themselves
 * release it again through OpenHelperManager at their end.
 */
package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ralberex.az.data.ACCategory;
import de.ralberex.az.data.ACImage;
import de.ralberex.az.data.ACNews;
import de.ralberex.az.data.DatabaseHelper;
import de.ralberex.az.data.XMLParser;
import de.ralberex.az.data.XMLTaskGetNews;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The parser, the storing rules of a download and the request URLs built from stored data. */
public class DataTest extends AppTestBase {

	private static List<ACNews> parse(String xml) {
		// Hands the string to the parser as a UTF-8 byte stream.
		return XMLParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String set(String id, String type, String extra) {
		// Builds one set with the given id and type, ressort 20 and relevant_fuer_anzeige yes.
		// extra is placed inside the set, before it closes.
		return "<set><news_id>" + id + "</news_id><type>" + type + "</type><ressort_id>20</ressort_id>"
				+ "<relevant_fuer_anzeige>yes</relevant_fuer_anzeige>" + extra + "</set>";
	}

	@Test
	public void theParserReadsSetsWithImagesAndLinksUpdatesYesNoAndNumbers() {
		// One article set with two images in reversed position order and one related link,
		// followed by an update element with attributes. That gives two entries.
		List<ACNews> news = parse("<news>" + set("n-1", "article", "<istTopmeldung>yes</istTopmeldung>"
				+ "<premium>no</premium><pubDateUnix>1781000000</pubDateUnix><title>  Erster\n Titel </title>"
				+ "<images><image><image_id>i2</image_id><position>2</position></image>"
				+ "<image><image_id>i1</image_id><url_gross>http://x/1.png</url_gross><position>1</position></image></images>"
				+ "<relations><related><relatedlink_id>n-2</relatedlink_id><news_title>Zwei</news_title></related></relations>")
				+ "<update news_id=\"n-3\" topmeldung_position=\"7\"/></news>");
		assertEquals(2, news.size());
		ACNews first = news.get(0);
		// The yes flags come back as 1.
		assertEquals(1, first.getIstTopmeldung());
		assertEquals(1, first.getRelevant_fuer_anzeige());
		assertEquals(1781000000, first.getPubDateUnix());
		// The title is trimmed at both ends, but the inner newline and space are kept.
		assertEquals("Erster\n Titel", first.getTitle());
		assertEquals(2, first.getImagesList().size());
		// Entry 1 of the image list is i1 with position 1, and it carries the set's news_id.
		assertEquals("n-1", first.getImagesList().get(1).getNews_id());
		assertEquals(1, first.getImagesList().get(1).getPosition());
		assertEquals("Zwei", first.getRellinksList().get(0).getNews_title());
		// The update element becomes an entry of type update, with its attributes read into
		// news_id and topmeldung_position.
		assertEquals("update", news.get(1).getType());
		assertEquals("n-3", news.get(1).getNews_id());
		assertEquals(7, news.get(1).getTopmeldung_position());

		// Truncated input still returns the complete set read before the break. Empty input
		// returns an empty list.
		assertEquals("a broken download gives what was read", 1,
				parse("<news>" + set("n-1", "article", "") + "<set><news_id>n-").size());
		assertEquals(0, parse("").size());
	}

	@Test
	public void theParserReadsTheBundledCategoryList() throws Exception {
		List<ACCategory> cats = XMLParser.parseCats(RuntimeEnvironment.getApplication().getAssets().open("az_cattest.xml"));
		assertEquals(12, cats.size());
		ACCategory top = cats.get(2);
		// Entry 2 is the top-news category, with a negative id and position. Entry 5 is a
		// sub-category under 10 with a stream count of 3.
		assertEquals("-96", top.getCategory_id());
		assertEquals("Topmeldungen", top.getName());
		assertEquals(1, top.getIsTopCategory());
		assertEquals(-3, top.getPosition());
		ACCategory sub = cats.get(5);
		assertEquals("10", sub.getTop_category_id());
		assertEquals(0, sub.getIsTopCategory());
		assertEquals(3, sub.getNewsStreamCount());
	}

	@Test
	public void aDownloadRepositionsTopNewsKeepsBookmarksAndReplacesImagesAndBreakingNews() throws Exception {
		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		String image = "<images><image><image_id>i</image_id><position>1</position></image></images>";
		// The first download holds one top article with position 1 and one image, two Eilmeldung
		// sets and two Ticker sets.
		new XMLTaskGetNews(null, helper).doInserts(parse("<news>" + set("t-1", "article", "<istTopmeldung>yes</istTopmeldung>"
				+ "<topmeldung_position>1</topmeldung_position>" + image) + set("e-1", "Eilmeldung", "")
				+ set("e-2", "Eilmeldung", "") + set("k-1", "Ticker", "") + set("k-2", "Ticker", "") + "</news>"));
		ACNews stored = helper.getNewsDao().queryForEq("news_id", "t-1").get(0);
		// The stored row is bookmarked here so the last download can show that the flag survives.
		stored.setGemerkt(1);
		helper.getNewsDao().update(stored);

		// The second download carries only updates: one for the stored article and one for an id
		// that is not in the database.
		new XMLTaskGetNews(null, helper).doInserts(parse("<news><update news_id=\"t-1\" topmeldung_position=\"4\"/>"
				+ "<update news_id=\"unknown\" topmeldung_position=\"2\"/></news>"));
		ACNews moved = helper.getNewsDao().queryForEq("news_id", "t-1").get(0);
		// The update moves the position but leaves the type unchanged, and the unknown id adds no
		// row.
		assertEquals(4, moved.getTopmeldung_position());
		assertEquals("article", moved.getType());
		assertEquals(0, helper.getNewsDao().queryForEq("news_id", "unknown").size());
		// Of the two breaking-news rows, one is left after a download that has none, while both
		// Ticker rows are gone.
		assertEquals("one old Eilmeldung goes per download without one", 1,
				helper.getNewsDao().queryForEq("type", "Eilmeldung").size());
		assertEquals(0, helper.getNewsDao().queryForEq("type", "Ticker").size());

		// The third download sends the article again with the same image. The bookmark stays 1 and
		// the image count stays 1.
		new XMLTaskGetNews(null, helper).doInserts(parse("<news>" + set("t-1", "article", image) + "</news>"));
		assertEquals(1, helper.getNewsDao().queryForEq("news_id", "t-1").get(0).getGemerkt());
		List<ACImage> images = helper.getImageDao().queryForEq("news_id", "t-1");
		assertEquals("images are replaced, not added", 1, images.size());
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void requestUrlsCarryWhatIsStored() throws Exception {
		// Counted before launch, so the category request sent at start is included.
		int before = host.getServer().requests.size();
		host.pushAnswered(true).launch();
		assertEquals("active categories by name", 1, requestsSince(before, "ressorts.php?active=20;31;40;10;30;11;32;12"));
		BasicFragment stream = (BasicFragment) ((MainActivity) host.current()).getSupportFragmentManager()
				.findFragmentById(R.id.fragcontainer);
		// lastchecktime and the topmeldung ids come from what the launch stored.
		assertEquals("http://newsapp.example/app/newsstream_list.php?lastchecktime=1781200000"
				+ "&topmeldung=art-40-2-137;art-30-1-121;art-20-1-116;art-10-1-101", stream.getNewsStreamURL());

		DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		StringBuilder xml = new StringBuilder("<news>");
		// Stores 25 articles with rising times from 1790000000 to 1790000024, so z-24 is the
		// newest.
		for (int i = 0; i < 25; i++) {
			xml.append(set("z-" + i, "article", "<pubDateUnix>" + (1790000000 + i) + "</pubDateUnix><changeDateUnix>"
					+ (1790000000 + i) + "</changeDateUnix>"));
		}
		new XMLTaskGetNews(null, helper).doInserts(parse(xml.append("</news>").toString()));
		String url = stream.getNewsRubrikenUpdateURL("20");
		// lastchecktime is taken from the newest change time, 1790000024, and the ids are listed
		// newest first.
		assertTrue(url, url.startsWith("http://newsapp.example/app/newscontent_list.php?ressort_id=20&limit=20"
				+ "&lastchecktime=1790000024&news_ids=z-24;z-23;"));
		// Splitting from news_ids= at ';' gives 20 parts, so only the 20 newest of the 25 ids are
		// sent.
		assertEquals("the 20 newest ids", 20, url.substring(url.indexOf("news_ids=")).split(";").length);
		// The term is URL-encoded, so the space becomes + and ü becomes %C3%BC. The offset 40 and
		// the page size 20 form limit=40,20.
		assertEquals("http://newsapp.example/app/newscontent_search.php?search=M%C3%BCnchen+Ost&limit=40,20",
				stream.getSearchURL("München Ost", 40));
		OpenHelperManager.releaseHelper();
	}
}

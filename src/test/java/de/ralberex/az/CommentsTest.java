/*
 * Opens an article's comments through the host and checks the paging requests, the rating calls
 * with their toasts, and the reply and write forms. openComments() is the common start. The form
 * test reads the form's intent extras and the web view's last loaded URL, then follows a link to
 * complete the post.
 */
package de.ralberex.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reading, rating and writing comments on an article. */
public class CommentsTest extends AppTestBase {

	private static final String TITLE = "Münchner Tierpark bekommt neues Gehege";

	/**
	 * Launches, opens the article, then its comments. A test that needs another article repeats
	 * these steps itself.
	 */
	private void openComments() {
		host.pushAnswered(true).launch().tap(TITLE).tap("Kommentare");
	}

	@Test
	public void threadsWithRepliesArePagedUntilTheServerHasNoMoreAndRatingsAreSent() {
		// Counted before the comments open, so all page requests made by opening them are
		// included.
		int before = host.getServer().requests.size();
		openComments();
		// Four requests to the same comments address mean paging went on until the server had no
		// more.
		assertEquals(4, requestsSince(before, "www.news-portal.example/cms/articlecomments?sort=newest&articleId=art-10-5"));
		assertShows("Kommentar Nr. 1 zum Artikel.");
		assertShows("Kommentar Nr. 7 zum Artikel.");
		assertShows("Antwort an:\nSepp");
		assertShows("Antwort an:\nVroni");

		// A like on comment 2 sends one positive rating for content 8990 and shows the thank-you
		// toast.
		host.tapIn("Kommentar Nr. 2 zum Artikel.", R.id.imvLike);
		assertEquals(1, requestsSince(before, "/cms/rating?positive=true&contentId=8990"));
		assertEquals("Vielen Dank für Ihre Bewertung. Es kann bis zu 10 Minuten dauern, bis Ihre Bewertung "
				+ "freigeschaltet wird.", ShadowToast.getTextOfLatestToast());
		// A later dislike is still sent once, but its toast reports the content as already rated.
		host.tapIn("Kommentar Nr. 2 zum Artikel.", R.id.imvDislike);
		assertEquals(1, requestsSince(before, "/cms/rating?positive=false&contentId=8990"));
		assertEquals("Sie haben den Inhalt bereits bewertet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentLackingAFieldIsLeftOut() {
		host.pushAnswered(true).launch().tap("Zugspitzbahn meldet Besucherrekord").tap("Kommentare");
		assertShows("Ein vollständiger Kommentar.");
		// The comment without parent data is dropped rather than shown.
		assertFalse(shows("Ein Kommentar ohne Elternangabe."));
	}

	@Test
	public void replyAndWriteOpenTheFormWhichGetsTheIdsAndClosesAfterPosting() {
		openComments();
		host.tapIn("Da haben Sie recht.", R.id.imvAntworten);
		Intent form = host.current().getIntent();
		// Replying to a reply passes fragid 6 together with both the main and the parent comment
		// ids.
		assertEquals(6, form.getIntExtra("fragid", 0));
		assertEquals("9000", form.getStringExtra("mainCommentId"));
		assertEquals("9001", form.getStringExtra("parentCommentId"));
		host.back().back(); // the first closes the waiting dialog of the loading form

		host.tapId(R.id.ab2_kommentareverfassen);
		// Writing a new comment passes an empty main comment id.
		assertEquals("", host.current().getIntent().getStringExtra("mainCommentId"));
		// Once the page has finished loading, the article id is put into the form through a
		// javascript URL.
		host.pageLoaded();
		WebView web = (WebView) host.current().findViewById(R.id.webviewContent);
		assertEquals("javascript:document.getElementById('articleId').value = 'art-10-5';void(0);",
				shadowOf(web).getLastLoadedUrl());

		// Following the comments address from the form counts as posted: the thank-you toast
		// appears and the comments list shows again.
		host.followLink("http://www.news-portal.example/cms/articlecomments");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vielen Dank für Ihren Kommentar."));
		assertShows("Kommentar Nr. 1 zum Artikel.");
	}
}

/*
 * Downloads a news XML feed on a background thread, parses it with XMLParser into ACNews objects
 * and stores them through the DatabaseHelper's DAOs, then hands the parsed list to the listener on
 * the UI thread. doInBackground resets the two type flags, fetches the text with getXmlFromUrl,
 * parses it and runs doInserts inside one callBatchTasks call. doInserts sets those flags while
 * walking the feed, and afterwards removes stored entries of those types that the feed no longer
 * contains. Without a helper the NullPointerException from the batch call is caught, so the parsed
 * list is still delivered but nothing is stored.
 */
package de.ralberex.az.data;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class XMLTaskGetNews extends AsyncTask<String, Void, List<ACNews>> {

    private DatabaseHelper helper;
    /**
     * Set by doInserts when the feed holds an entry of type "eilmeldung"; decides whether an old
     * stored one is removed.
     */
    boolean eilmeldungGefunden;
    /**
     * Set by doInserts when the feed holds a "ticker" entry; if it stays false, all stored tickers
     * are deleted.
     */
    boolean tickerGefunden;
    /**
     * Receives the parsed list in onPostExecute; that list is null when no URL was passed.
     */
    private OnNewsDownloadTaskCompleted listener;

    // Callback invoked with the parsed news list
    public interface OnNewsDownloadTaskCompleted {
        public void onNewsDownloadTaskCompleted(List<ACNews> data);
    }

    public XMLTaskGetNews(OnNewsDownloadTaskCompleted _listener) {
        // Set the listener
        this.listener = _listener;
    }

    public XMLTaskGetNews(OnNewsDownloadTaskCompleted _listener, DatabaseHelper _helper) {
        // Set the listener
        this.listener = _listener;
        this.helper = _helper;
    }

    public XMLTaskGetNews(OnNewsDownloadTaskCompleted _listener, DatabaseHelper _helper, boolean _newsstream_update) {
        // Set the listener
        this.listener = _listener;
        this.helper = _helper;
    }

    @Override
    protected void onPostExecute(List<ACNews> news) {
        listener.onNewsDownloadTaskCompleted(news);
    }

    /**
     * Reads the response line by line and joins the lines, so the result has no line breaks: for
     * example "<a>" and "<b/>" become "<a><b/>". A non-200 status or any exception yields an empty
     * or partial string, never null.
     */
    public String getXmlFromUrl(String urlString) {

        StringBuffer output = new StringBuffer("");
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream stream = httpConnection.getInputStream();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    output.append(s);
                }
                buffer.close();
            }
            httpConnection.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output.toString();

    }

    /**
     * Handles each news_id only once; later duplicates in the same feed are skipped. Bookmarks are
     * read before anything is written, so replaced rows can keep their flag.
     */
    public void doInserts(List<ACNews> news) {
        HashMap<String, String> newsmap = new HashMap<String, String>();
        HashMap<String, String> bookmarks = getBookmarkedNews();

        for (ACNews mnews : news) {

            // newsmap is used as a set of ids already seen in this feed.
            String seenId = newsmap.get(mnews.getNews_id());

            if (seenId == null) {
                newsmap.put(mnews.getNews_id(), mnews.getNews_id());

                if (mnews.getType().equalsIgnoreCase("eilmeldung")) {
                    eilmeldungGefunden = true;
                }
                if (mnews.getType().equalsIgnoreCase("ticker")) {
                    tickerGefunden = true;
                }
                // An "update" entry brings no content: it only copies its top-news position onto
                // the stored news with the same id and marks that news as "article". If nothing is
                // stored under the id, the entry is ignored.
                if (mnews.getType().equalsIgnoreCase("update")) {
                    ACNews newsToSave = getNewsToNewsId(mnews.getNews_id());
                    if (newsToSave != null) {
                        newsToSave.setTopmeldung_position(mnews.getTopmeldung_position());
                        newsToSave.setType("article");
                        try {
                            helper.getNewsDao().createOrUpdate(newsToSave);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Remove old images and related links of this news
                    DeleteBuilder<ACImage, Integer> db = helper.getImageDao().deleteBuilder();
                    try {
                        // Old images and related links of this id are deleted first, so
                        // downloading the same news again does not pile up child rows.
                        db.where().eq("news_id", mnews.getNews_id());
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        helper.getImageDao().delete(db.prepare());
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }

                    DeleteBuilder<ACRelatedLink, Integer> db2 = helper.getRelatedLinkDao().deleteBuilder();
                    try {
                        db2.where().eq("news_id", mnews.getNews_id());
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        helper.getRelatedLinkDao().delete(db2.prepare());
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }

                    try {

                        // Build images
                        ForeignCollection<ACImage> images = helper.getNewsDao().getEmptyForeignCollection("images");

                        // A null list leaves the news without an images collection, and the same
                        // holds for relations.
                        ArrayList<ACImage> imgs = mnews.getImagesList();
                        if (imgs != null) {
                            for (ACImage mimage : imgs) {
                                images.add(mimage);

                            }
                            mnews.setImages(images);
                        }

                        // Build relations
                        ForeignCollection<ACRelatedLink> rellinks = helper.getNewsDao().getEmptyForeignCollection("relations");

                        ArrayList<ACRelatedLink> rlts = mnews.getRellinksList();
                        if (rlts != null) {
                            for (ACRelatedLink mrellink : rlts) {
                                rellinks.add(mrellink);
                            }
                            mnews.setRelations(rellinks);
                        }

                        // Incoming entries carry no bookmark state, so the flag from the
                        // pre-loaded map is set again before createOrUpdate overwrites the row.
                        String bookmarked = bookmarks.get(mnews.getNews_id());
                        if (bookmarked != null) {
                            mnews.setGemerkt(1);
                        }

                        // Finally create the news
                        helper.getNewsDao().createOrUpdate(mnews);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        // delete the first old eilmeldung, if no eilmeldung was found
        if (eilmeldungGefunden == false) {
            // Only the first stored row of type "Eilmeldung" is removed per run, not all of them.
            List<ACNews> lnews = null;
            try {
                lnews = helper.getNewsDao().queryBuilder().where().eq("type", "Eilmeldung").query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ArrayList<ACNews> mList = new ArrayList<ACNews>(lnews);
            if (mList.size() > 0) {
                try {
                    helper.getNewsDao().delete(mList.get(0));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // delete all old tickers, if no ticker was found
        if (tickerGefunden == false) {
            // Unlike the breaking-news case, every stored ticker row is removed.
            List<ACNews> lnews = null;
            try {
                lnews = helper.getNewsDao().queryBuilder().where().eq("type", "Ticker").query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ArrayList<ACNews> mList = new ArrayList<ACNews>(lnews);
            if (mList.size() > 0) {
                try {
                    for (ACNews n : mList) {
                        helper.getNewsDao().delete(n);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected List<ACNews> doInBackground(String... urls) {
        // Both flags start false, so only entries from this run can set them.
        eilmeldungGefunden = false;
        tickerGefunden = false;

        List<ACNews> list = null;
        if (urls.length != 0) {
            final String url = urls[0];

            Log.i("XMLTaskGetNews", "dib getXmlFromUrl URL3: " + url);
            String xml = getXmlFromUrl(url); // getting XML
            // getBytes uses the platform default charset; an empty download gives an empty stream
            // for the parser.
            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            list = XMLParser.parse(stream); // getting parsed list

            try {
                final List<ACNews> news = list;
                // Runs all inserts and deletes as one DAO batch; an exception escaping it is
                // caught here and the parsed list is still returned.
                helper.getNewsDao().callBatchTasks(
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                doInserts(news);
                                return null;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * Newsemeldung zu entsprechender Newsid to suchen
     */
    public ACNews getNewsToNewsId(String _news_id) {
        // Returns the first stored news with this id, or null when none matches.
        List<ACNews> news = null;

        try {
            news = helper.getNewsDao().queryBuilder().where().eq("news_id", _news_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<ACNews> mList = new ArrayList<ACNews>(news);
        if (mList.size() > 0) {
            return mList.get(0);
        }
        return null;
    }

    // Records als Hasmap bereitstellen für optimierte Suche
    public HashMap<String, String> getBookmarkedNews() {
        // Maps each bookmarked (gemerkt = 1) news_id to itself, so doInserts can check membership
        // without querying the database per item.
        List<ACNews> news = null;
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            news = helper.getNewsDao().queryBuilder().where().eq("gemerkt", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<ACNews> mList = new ArrayList<ACNews>(news);
        for (ACNews anews : mList) {
            hm.put(anews.getNews_id(), anews.getNews_id());
        }
        return hm;
    }

}

/*
 * Maps one row of the ORMLite "news" table keyed by the string news_id, with each field bound to
 * the column named in its _COLUME constant. The two foreign collections, images and relations, are
 * filled by ORMLite from child rows that point back at this news row. The public ArrayLists
 * imagesList and rellinksList are plain in-memory lists that are not stored, and callers set and
 * read them on their own. getText, getTitle and getType never return null, while the other getters
 * return what the field holds.
 */
package de.ralberex.az.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "news")
public class ACNews {

	public static final String ID_COLUME = "_id";

	public static final String allowed_hosts_for_big_webview_COLUME = "allowed_hosts_for_big_webview";
	public static final String anzahl_bilder_COLUME = "anzahl_bilder";
	public static final String author_COLUME = "author";
	public static final String changeDate_COLUME = "changeDate";
	public static final String changeDateUnix_COLUME = "changeDateUnix";
	public static final String dachzeile_COLUME = "dachzeile";
	public static final String gemerkt_COLUME = "gemerkt";
	public static final String link_COLUME = "link";
	public static final String news_id_COLUME = "news_id";
	public static final String premium_COLUME = "premium";
	public static final String pubDate_COLUME = "pubDate";
	public static final String pubDateUnix_COLUME = "pubDateUnix";
	public static final String pubTime_COLUME = "pubTime";
	public static final String relevant_fuer_anzeige_COLUME = "relevant_fuer_anzeige";
	public static final String ressort_COLUME = "ressort";
	public static final String ressort_id_COLUME = "ressort_id";
	public static final String subtitle_COLUME = "subtitle";
	public static final String teaser_COLUME = "teaser";
	public static final String text_COLUME = "text";
	public static final String title_COLUME = "title";
	public static final String type_COLUME = "type";
	public static final String video_link_COLUME = "video_link";
	public static final String webview_height_COLUME = "webview_height";
	public static final String topmeldung_position_COLUME = "topmeldung_position";
	public static final String istTopmeldung_COLUME = "istTopmeldung";
	

	/**
	 * Not the key and not generated, and there is no setter, so an object built in code writes 0
	 * to this column.
	 */
	@DatabaseField(columnName = ID_COLUME)
	private int id;

	@DatabaseField(columnName = allowed_hosts_for_big_webview_COLUME)
	private String allowed_hosts_for_big_webview;

	@DatabaseField(columnName = anzahl_bilder_COLUME)
	private int anzahl_bilder;

	@DatabaseField(columnName = author_COLUME)
	private String author;

	@DatabaseField(columnName = changeDate_COLUME)
	private String changeDate;

	/**
	 * Indexed, so queries that filter or sort on this column can use the index. As an int column
	 * it cannot hold values above 2147483647.
	 */
	@DatabaseField(columnName = changeDateUnix_COLUME, index = true)
	private int changeDateUnix;

	@DatabaseField(columnName = dachzeile_COLUME)
	private String dachzeile;

	@DatabaseField(columnName = gemerkt_COLUME)
	private int gemerkt;

	@DatabaseField(columnName = link_COLUME)
	private String link;

	/**
	 * Primary key: ORMLite id lookups and updates go by this string, and a duplicate news_id
	 * refers to the same row.
	 */
	@DatabaseField(columnName = news_id_COLUME, id = true)
	private String news_id;

	/**
	 * Held as a string, unlike the int flag columns around it.
	 */
	@DatabaseField(columnName = premium_COLUME)
	private String premium;

	@DatabaseField(columnName = pubDate_COLUME)
	private String pubDate;

	/**
	 * Indexed for the same reason as changeDateUnix and bound by the same int range.
	 */
	@DatabaseField(columnName = pubDateUnix_COLUME, index = true)
	private int pubDateUnix;

	@DatabaseField(columnName = pubTime_COLUME)
	private String pubTime;

	@DatabaseField(columnName = relevant_fuer_anzeige_COLUME)
	private int relevant_fuer_anzeige;

	@DatabaseField(columnName = ressort_COLUME)
	private String ressort;

	@DatabaseField(columnName = ressort_id_COLUME)
	private String ressort_id;

	@DatabaseField(columnName = subtitle_COLUME)
	private String subtitle;

	@DatabaseField(columnName = teaser_COLUME)
	private String teaser;

	@DatabaseField(columnName = text_COLUME)
	private String text;

	@DatabaseField(columnName = title_COLUME)
	private String title;

	@DatabaseField(columnName = type_COLUME)
	private String type;

	@DatabaseField(columnName = video_link_COLUME)
	private String video_link;

	@DatabaseField(columnName = webview_height_COLUME)
	private int webview_height;
	
	@DatabaseField(columnName = topmeldung_position_COLUME)
	private int topmeldung_position;
	
	@DatabaseField(columnName = istTopmeldung_COLUME)
	private int istTopmeldung;

	/**
	 * ORMLite assigns this collection when it loads a row. It is not eager, so iterating it runs a
	 * query against the child table. An object built with the constructor keeps null here until
	 * setImages is called.
	 */
	@ForeignCollectionField
	private ForeignCollection<ACImage> images;
	
	/**
	 * Not annotated, so ORMLite neither stores nor fills it, and it stays null until it is
	 * assigned or setImagesList runs.
	 */
	public ArrayList<ACImage> imagesList; 

	@ForeignCollectionField
	private ForeignCollection<ACRelatedLink> relations;
	
	/**
	 * Like imagesList, this is an in-memory list that ORMLite ignores, kept apart from the
	 * relations collection.
	 */
	public ArrayList<ACRelatedLink> rellinksList; 
	

	/**
	 * Package-private, so only code in the data package, plus ORMLite's reflective creation, can
	 * build instances.
	 */
	ACNews() {
		// ormlite needs a no-arg constructor
	}

	public int getId() {
		return id;
	}

	public String getAllowed_hosts_for_big_webview() {
		return allowed_hosts_for_big_webview;
	}

	public void setAllowed_hosts_for_big_webview(String allowed_hosts_for_big_webview) {
		this.allowed_hosts_for_big_webview = allowed_hosts_for_big_webview;
	}

	public int getAnzahl_bilder() {
		return anzahl_bilder;
	}

	public void setAnzahl_bilder(int anzahl_bilder) {
		this.anzahl_bilder = anzahl_bilder;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public int getChangeDateUnix() {
		return changeDateUnix;
	}

	public void setChangeDateUnix(int changeDateUnix) {
		this.changeDateUnix = changeDateUnix;
	}

	public String getDachzeile() {
		return dachzeile;
	}

	public void setDachzeile(String dachzeile) {
		this.dachzeile = dachzeile;
	}

	public int getGemerkt() {
		return gemerkt;
	}

	public void setGemerkt(int gemerkt) {
		this.gemerkt = gemerkt;
	}
	
	public int getIstTopmeldung() {
		return istTopmeldung;
	}

	public void setIstTopmeldung(int istTopmeldung) {
		this.istTopmeldung = istTopmeldung;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getPremium() {
		return premium;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getPubDateUnix() {
		return pubDateUnix;
	}

	public void setPubDateUnix(int pubDateUnix) {
		this.pubDateUnix = pubDateUnix;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public int getRelevant_fuer_anzeige() {
		return relevant_fuer_anzeige;
	}

	public void setRelevant_fuer_anzeige(int relevant_fuer_anzeige) {
		this.relevant_fuer_anzeige = relevant_fuer_anzeige;
	}

	public String getRessort() {
		return ressort;
	}

	public void setRessort(String ressort) {
		this.ressort = ressort;
	}

	public String getRessort_id() {
		return ressort_id;
	}

	public void setRessort_id(String ressort_id) {
		this.ressort_id = ressort_id;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	/**
	 * Replaces a null text with "" in the field itself, so a later update of this object stores ""
	 * instead of NULL.
	 */
	public String getText() {
		if(this.text==null)
		{
			this.text = "";
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Applies the same null-to-empty rule as getText to the title.
	 */
	public String getTitle() {
		if(this.title==null)
		{
			this.title = "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Applies the same null-to-empty rule to the type, so comparisons on the result do not need a
	 * null check.
	 */
	public String getType() {
		if(this.type==null)
		{
			this.type = "";
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideo_link() {
		return video_link;
	}

	public void setVideo_link(String video_link) {
		this.video_link = video_link;
	}

	public int getWebview_height() {
		return webview_height;
	}

	public void setWebview_height(int webview_height) {
		this.webview_height = webview_height;
	}

	public int getTopmeldung_position() {
		return topmeldung_position;
	}

	public void setTopmeldung_position(int topmeldung_position) {
		this.topmeldung_position = topmeldung_position;
	}

	public ForeignCollection<ACRelatedLink> getRelations() {
		return relations;
	}

	public void setRelations(ForeignCollection<ACRelatedLink> relations) {
		this.relations = relations;
	}

	public ForeignCollection<ACImage> getImages() {
		return images;
	}

	public void setImages(ForeignCollection<ACImage> images) {
		this.images = images;
	}
	
	public ArrayList<ACImage> getImagesList() {
		return imagesList;
	}

	public void setImagesList(ArrayList<ACImage> imagesList) {
		this.imagesList = imagesList;
	}

	public ArrayList<ACRelatedLink> getRellinksList() {
		return rellinksList;
	}

	public void setRellinksList(ArrayList<ACRelatedLink> rellinksList) {
		this.rellinksList = rellinksList;
	}

}

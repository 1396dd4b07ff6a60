/*
 * Maps one row of the ORMLite "relatedlinks" table; ACNews's relations collection gathers these
 * rows through the foreign news field. The _id key is generated on insert, so relatedlink_id,
 * news_id and news_title are ordinary columns that may repeat.
 */
package de.ralberex.az.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "relatedlinks")
public class ACRelatedLink {

	public static final String ID_COLUME = "_id";

	public static final String relatedlink_id_COLUME = "relatedlink_id";
	public static final String news_id_COLUME = "news_id";
	public static final String news_title_COLUME = "news_title";

	@DatabaseField(columnName = ID_COLUME, generatedId = true)
	private int id;

	@DatabaseField(columnName = relatedlink_id_COLUME)
	private String relatedlink_id;

	@DatabaseField(columnName = news_id_COLUME)
	private String news_id;

	@DatabaseField(columnName = news_title_COLUME)
	private String news_title;
	
	/**
	 * Stores the parent's news_id key in the column "news". There is no getter or setter here, so
	 * it is only set when ORMLite loads the row.
	 */
	@DatabaseField(columnName = "news", foreign = true)
	private ACNews news;

	ACRelatedLink() {
		// ormlite needs a no-arg constructor
	}

	public int getId() {
		return id;
	}

	public String getRelatedlink_id() {
		return relatedlink_id;
	}

	public void setRelatedlink_id(String relatedlink_id) {
		this.relatedlink_id = relatedlink_id;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}
}

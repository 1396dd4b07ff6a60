/*
 * Maps one row of the ORMLite "categories" table, with each private field bound through
 * @DatabaseField to the column named in its matching _COLUME constant. The string category_id is
 * the primary key, while _id is an ordinary int column with a getter only. Flags such as
 * isTopCategory and showCategory are held as plain ints, and no setter checks their values.
 */
package de.ralberex.az.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categories")
public class ACCategory {

	/**
	 * Public so that queries can name the same columns the fields are mapped to; changing a
	 * constant's value renames the database column.
	 */
	public static final String ID_COLUME = "_id";

	public static final String category_id_COLUME = "category_id";
	public static final String isSubAndShowInNewsStream_COLUME = "isSubAndShowInNewsStream";
	public static final String isTopCategory_COLUME = "isTopCategory";
	public static final String name_COLUME = "name";
	public static final String newsStreamCount_COLUME = "newsStreamCount";
	public static final String position_COLUME = "position";
	public static final String showCategory_COLUME = "showCategory";
	public static final String top_category_id_COLUME = "top_category_id";
	public static final String ivw20_COLUME = "ivw20";
	public static final String ivwkennung_android_COLUME = "ivwkennung_android";

	/**
	 * It is neither the key nor generated and has no setter, so an object built in code writes 0
	 * here.
	 */
	@DatabaseField(columnName = ID_COLUME)
	private int id;

	/**
	 * ORMLite id lookups, updates and deletes go by this string, so two objects with the same
	 * category_id refer to the same row.
	 */
	@DatabaseField(columnName = category_id_COLUME, id = true)
	private String category_id;

	@DatabaseField(columnName = isSubAndShowInNewsStream_COLUME)
	private int isSubAndShowInNewsStream;

	@DatabaseField(columnName = isTopCategory_COLUME)
	private int isTopCategory;

	@DatabaseField(columnName = name_COLUME)
	private String name;

	@DatabaseField(columnName = newsStreamCount_COLUME)
	private int newsStreamCount;

	@DatabaseField(columnName = position_COLUME)
	private int position;

	@DatabaseField(columnName = showCategory_COLUME)
	private int showCategory;

	/**
	 * Stored as a plain string and not declared foreign, so ORMLite does no lookup or join for it.
	 */
	@DatabaseField(columnName = top_category_id_COLUME)
	private String top_category_id;
	
	@DatabaseField(columnName = ivw20_COLUME)
	private String ivw20;
	
	@DatabaseField(columnName = ivwkennung_android_COLUME)
	private String ivwkennung_android;

	/**
	 * Package-private, so code outside the data package cannot create instances directly.
	 */
	ACCategory() {
		// ormlite needs a no-arg constructor
	}

	public int getId() {
		return id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public int getIsSubAndShowInNewsStream() {
		return isSubAndShowInNewsStream;
	}

	public void setIsSubAndShowInNewsStream(int isSubAndShowInNewsStream) {
		this.isSubAndShowInNewsStream = isSubAndShowInNewsStream;
	}

	public int getIsTopCategory() {
		return isTopCategory;
	}

	public void setIsTopCategory(int isTopCategory) {
		this.isTopCategory = isTopCategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNewsStreamCount() {
		return newsStreamCount;
	}

	public void setNewsStreamCount(int newsStreamCount) {
		this.newsStreamCount = newsStreamCount;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getShowCategory() {
		return showCategory;
	}

	public void setShowCategory(int showCategory) {
		this.showCategory = showCategory;
	}

	public String getTop_category_id() {
		return top_category_id;
	}

	public void setTop_category_id(String top_category_id) {
		this.top_category_id = top_category_id;
	}

	public String getIvw20() {
		return ivw20;
	}

	public void setIvw20(String ivw20) {
		this.ivw20 = ivw20;
	}

	public String getIvwkennung_android() {
		return ivwkennung_android;
	}

	public void setIvwkennung_android(String ivwkennung_android) {
		this.ivwkennung_android = ivwkennung_android;
	}
}

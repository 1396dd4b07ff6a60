package de.ralberex.az.data;

/**
 * One footer entry of the menu. Type 0 opens the web page at link, 1 the bookmarks, 2 switches
 * push on or off. iconname names a drawable, headername the section above the entry.
 */
public class ACNavigationObjekt {

	private String iconname;
	private int type;
	private String headername;
	private String name;
	private String link;

	public ACNavigationObjekt(String iconname, int type, String headername, String name, String link) {
		this.iconname = iconname;
		this.type = type;
		this.headername = headername;
		this.name = name;
		this.link = link;
	}

	public String getIconname() {
		return iconname;
	}

	public int getType() {
		return type;
	}

	public String getHeadername() {
		return headername;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}

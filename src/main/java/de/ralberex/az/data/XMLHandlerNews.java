/*
 * Turns a SAX stream of news XML into a flat list of news objects, each with its own image and
 * related-link lists. A set or update element opens a new current news object. Child elements
 * write their trimmed text into the current news, image or related link when they end, and closing
 * set or update appends the news to the list. An images or relations element starts a fresh list,
 * which is attached to the news when it closes. Each image or related element is added to the
 * current list and stamped with the current news id.
 */
package de.ralberex.az.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerNews extends DefaultHandler {
		    
		private String tempVal;
		/**
		 * These current objects are shared across callbacks, and nested elements rely on the
		 * enclosing one having been opened first.
		 */
		private ACNews mnews;
		private List<ACNews> news = new ArrayList<ACNews>();
	        
		private ACImage mimage;
		private ArrayList<ACImage> imagesList;
		
		private ACRelatedLink mrellink;
		private ArrayList<ACRelatedLink> rellinksList;
		
		private StringBuilder builder;
		
		public List<ACNews> getNews() {
			return news;
		}
		                  
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			builder = new StringBuilder();
		}
		

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			tempVal = "";
			
			// Clearing on every start tag means a container's text before its first child never
			// reaches tempVal.
			builder.setLength(0);
			
			//build update element
			if(qName.equalsIgnoreCase("update")) {
				// An <update> carries its id and top position as attributes. The
				// topmeldung_position attribute must be present, because getIntForString calls
				// equalsIgnoreCase on its argument.
				mnews = new ACNews();
				mnews.setType("update");
				mnews.setNews_id(attributes.getValue("news_id"));
				mnews.setTopmeldung_position(getIntForString(attributes.getValue("topmeldung_position")));
			}
			
			//build news element
			if(qName.equalsIgnoreCase("set")) {
				// Unlike an update, a set gets its id from a news_id child element rather than
				// from an attribute.
				mnews = new ACNews();
			}
			
			//build image element
			if(qName.equalsIgnoreCase("image")) {
				mimage = new ACImage();
			}
			
			//build related links element
			if(qName.equalsIgnoreCase("related")) {
				mrellink = new ACRelatedLink();
			}
			
			//build images child element
			if(qName.equalsIgnoreCase("images")) {
				// A new list is made for each images element, so each news is given only the
				// images from its own block.
				imagesList = new ArrayList<ACImage>();
			}
			
			//build relations child element
			if(qName.equalsIgnoreCase("relations")) {
				rellinksList = new ArrayList<ACRelatedLink>();
			}
			
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one text node in several chunks, so the chunks are appended and read
			// only at the end tag.
			builder.append(ch,start,length);  
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			tempVal = builder.toString().trim();
			
			if(qName.equalsIgnoreCase("set")) {
				news.add(mnews);
			}
			else if(qName.equalsIgnoreCase("image")) {
				// The image takes the news id at its own end tag, so news_id must come before the
				// images block inside a set for this link to be filled.
				mimage.setNews_id(mnews.getNews_id());
				imagesList.add(mimage);
			}
			else if(qName.equalsIgnoreCase("related")) {
				mrellink.setNews_id(mnews.getNews_id());
				rellinksList.add(mrellink);
			}
			else if(qName.equalsIgnoreCase("images")) {
				mnews.setImagesList(imagesList);
			}
			else if(qName.equalsIgnoreCase("relations")) {
				mnews.setRellinksList(rellinksList);
			}
			
			
			else if(qName.equalsIgnoreCase("update")) {
				// An update goes into the same list as full news items. Its type stays update
				// unless a type child element overwrites it.
				news.add(mnews);
			}
			
			//news
			else if (qName.equalsIgnoreCase("allowed_hosts_for_big_webview")) {
				mnews.setAllowed_hosts_for_big_webview(tempVal);
			}
			else if (qName.equalsIgnoreCase("anzahl_bilder")) {
				mnews.setAnzahl_bilder(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("author")) {
				mnews.setAuthor(tempVal);
			}
			else if (qName.equalsIgnoreCase("changeDate")) {
				mnews.setChangeDate(tempVal);
			}
			else if (qName.equalsIgnoreCase("changeDateUnix")) {
				mnews.setChangeDateUnix(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("dachzeile")) {
				mnews.setDachzeile(tempVal);
			}
			else if (qName.equalsIgnoreCase("gemerkt")) {
				mnews.setGemerkt(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("istTopmeldung")) {
				mnews.setIstTopmeldung(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("link")) {
				mnews.setLink(tempVal);
			}
			else if (qName.equalsIgnoreCase("news_id")) {
				mnews.setNews_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("premium")) {
				mnews.setPremium(tempVal);
			}
			else if (qName.equalsIgnoreCase("pubDate")) {
				mnews.setPubDate(tempVal);
			}
			else if (qName.equalsIgnoreCase("pubDateUnix")) {
				mnews.setPubDateUnix(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("pubTime")) {
				mnews.setPubTime(tempVal);
			}
			else if (qName.equalsIgnoreCase("relevant_fuer_anzeige")) {
				mnews.setRelevant_fuer_anzeige(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("ressort")) {
				mnews.setRessort(tempVal);
			}
			else if (qName.equalsIgnoreCase("ressort_id")) {
				mnews.setRessort_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("subtitle")) {
				mnews.setSubtitle(tempVal);
			} 
			else if (qName.equalsIgnoreCase("teaser")) {
				mnews.setTeaser(tempVal);
			}
			else if (qName.equalsIgnoreCase("text")) {
				mnews.setText(tempVal);
			}
			else if (qName.equalsIgnoreCase("title")) {
				mnews.setTitle(tempVal);
			}
			else if (qName.equalsIgnoreCase("type")) {
				mnews.setType(tempVal);
			}
			else if (qName.equalsIgnoreCase("video_link")) {
				mnews.setVideo_link(tempVal);
			}
			else if (qName.equalsIgnoreCase("webview_height")) {
				mnews.setWebview_height(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("topmeldung_position")) {
				// This value is also set from the update attribute in startElement, and an element
				// of this name overwrites it.
				mnews.setTopmeldung_position(getIntForString(tempVal));
			}
			//image
			else if (qName.equalsIgnoreCase("bildquelle")) {
				mimage.setBildquelle(tempVal);
			}
			else if (qName.equalsIgnoreCase("bildtitle")) {
				mimage.setBildtitle(tempVal);
			}
			else if (qName.equalsIgnoreCase("bildzeile")) {
				mimage.setBildzeile(tempVal);
			}
			else if (qName.equalsIgnoreCase("height")) {
				mimage.setHeight(tempVal);
			}
			else if (qName.equalsIgnoreCase("image_id")) {
				mimage.setImage_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("url_gross")) {
				mimage.setUrl_gross(tempVal);
			}
			else if (qName.equalsIgnoreCase("url_klein")) {
				mimage.setUrl_klein(tempVal);
			}
			else if (qName.equalsIgnoreCase("width")) {
				mimage.setWidth(tempVal);
			}
			else if (qName.equalsIgnoreCase("position")) {
				int position = getIntForString(tempVal);
				mimage.setPosition(position);
			}
			//related links
			else if (qName.equalsIgnoreCase("relatedlink_id")) {
				mrellink.setRelatedlink_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("news_title")) {
				mrellink.setNews_title(tempVal);
			}
			
			// The buffer is emptied so the next end tag without its own text, such as the one
			// closing a container, does not reuse this element's text.
			builder.setLength(0);
		}
		
		/**
		 * Uses the same conversion as the category handler: yes gives 1, no gives 0 and integer
		 * text gives its value. Other text, for example 12a, is logged with the string and gives
		 * 0.
		 */
		private int getIntForString(String str) {
			int convertedInt = 0;
			if(str.equalsIgnoreCase("yes"))
				convertedInt=1;
			else if(str.equalsIgnoreCase("no")) 
				convertedInt=0;
			else {
				try {
					convertedInt = Integer.parseInt(str);
				} catch(NumberFormatException nfe){ 
					Log.i("problem stringToInt", ("String: "+str));                
				}
			}
			return convertedInt;
		}
 }

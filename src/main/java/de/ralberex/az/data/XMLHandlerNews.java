package de.ralberex.az.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds ACNews items from <set> and <update> elements. Nested <images>/<image>
 * and <relations>/<related> lists are attached to the current item.
 */
public class XMLHandlerNews extends DefaultHandler {
		    
		private String tempVal;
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
			
			// Cleared at every start tag as well as every end tag, so a field's trimmed text holds
			// only what followed its own opening tag.
			builder.setLength(0);
			
			//build update element
			if(qName.equalsIgnoreCase("update")) {
				// An <update> carries its id and top position as attributes. The
				// topmeldung_position attribute must be present, because getInforString calls
				// equalsIgnoreCase on its argument.
				mnews = new ACNews();
				mnews.setType("update");
				String news_id = attributes.getValue("news_id");
				mnews.setNews_id(news_id);
				String toppos = attributes.getValue("topmeldung_position");
				mnews.setTopmeldung_position(getInforString(toppos));
			}
			
			//build news element
			if(qName.equalsIgnoreCase("set")) {
				// Both <set> and <update> items go into the same news list when their end tag
				// closes.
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
				// A fresh list per <images> block keeps one item's images from mixing with
				// another's.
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
			// characters may arrive in several chunks per element, so text accumulates until the
			// end tag reads it.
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
				// The image takes whatever news_id the item has at this point. A <news_id> element
				// must therefore come before the <images> block in a <set>.
				mimage.setNews_id(mnews.getNews_id());
				imagesList.add(mimage);
			}
			else if(qName.equalsIgnoreCase("related")) {
				mrellink.setNews_id(mnews.getNews_id());
				rellinksList.add(mrellink);
			}
			else if(qName.equalsIgnoreCase("images")) {
				// The list is attached only when </images> closes.
				mnews.setImagesList(imagesList);
			}
			else if(qName.equalsIgnoreCase("relations")) {
				mnews.setRellinksList(rellinksList);
			}
			
			
			else if(qName.equalsIgnoreCase("update")) {
				news.add(mnews);
			}
			
			//news
			else if (qName.equalsIgnoreCase("allowed_hosts_for_big_webview")) {
				mnews.setAllowed_hosts_for_big_webview(tempVal);
			}
			else if (qName.equalsIgnoreCase("anzahl_bilder")) {
				int anzahl_bilder = getInforString(tempVal);
				mnews.setAnzahl_bilder(anzahl_bilder);
			}
			else if (qName.equalsIgnoreCase("author")) {
				String author = tempVal;
				mnews.setAuthor(author);
			}
			else if (qName.equalsIgnoreCase("changeDate")) {
				String changeDate = tempVal;
				mnews.setChangeDate(changeDate);
			}
			else if (qName.equalsIgnoreCase("changeDateUnix")) {
				int changeDateUnix = getInforString(tempVal);
				mnews.setChangeDateUnix(changeDateUnix);
			}
			else if (qName.equalsIgnoreCase("dachzeile")) {
				String dachzeile = tempVal;
				mnews.setDachzeile(dachzeile);
			}
			else if (qName.equalsIgnoreCase("gemerkt")) {
				int gemerkt = getInforString(tempVal);
				mnews.setGemerkt(gemerkt);
			}
			else if (qName.equalsIgnoreCase("istTopmeldung")) {
				int istTopmeldung = getInforString(tempVal);
				mnews.setIstTopmeldung(istTopmeldung);
			}
			else if (qName.equalsIgnoreCase("link")) {
				String link = tempVal;
				mnews.setLink(link);
			}
			else if (qName.equalsIgnoreCase("news_id")) {
				String news_id = tempVal;
				mnews.setNews_id(news_id);
			}
			else if (qName.equalsIgnoreCase("premium")) {
				String premium = tempVal;
				mnews.setPremium(premium);
			}
			else if (qName.equalsIgnoreCase("pubDate")) {
				String pubDate = tempVal;
				mnews.setPubDate(pubDate);
			}
			else if (qName.equalsIgnoreCase("pubDateUnix")) {
				int pubDateUnix = getInforString(tempVal);
				mnews.setPubDateUnix(pubDateUnix);
			}
			else if (qName.equalsIgnoreCase("pubTime")) {
				String pubTime = tempVal;
				mnews.setPubTime(pubTime);
			}
			else if (qName.equalsIgnoreCase("relevant_fuer_anzeige")) {
				int relevant_fuer_anzeige = getInforString(tempVal);
				mnews.setRelevant_fuer_anzeige(relevant_fuer_anzeige);
			}
			else if (qName.equalsIgnoreCase("ressort")) {
				String ressort = tempVal;
				mnews.setRessort(ressort);
			}
			else if (qName.equalsIgnoreCase("ressort_id")) {
				String ressort_id = tempVal;
				mnews.setRessort_id(ressort_id);
			}
			else if (qName.equalsIgnoreCase("subtitle")) {
				String subtitle = tempVal;
				mnews.setSubtitle(subtitle);
			} 
			else if (qName.equalsIgnoreCase("teaser")) {
				String teaser = tempVal;
				mnews.setTeaser(teaser);
			}
			else if (qName.equalsIgnoreCase("text")) {
				String text = tempVal;
				mnews.setText(text);
			}
			else if (qName.equalsIgnoreCase("title")) {
				String title = tempVal;
				mnews.setTitle(title);
			}
			else if (qName.equalsIgnoreCase("type")) {
				String type = tempVal;
				mnews.setType(type);
			}
			else if (qName.equalsIgnoreCase("video_link")) {
				String video_link = tempVal;
				mnews.setVideo_link(video_link);
			}
			else if (qName.equalsIgnoreCase("webview_height")) {
				int webview_height = getInforString(tempVal);
				mnews.setWebview_height(webview_height);
			}
			else if (qName.equalsIgnoreCase("topmeldung_position")) {
				int topmeldung_position = getInforString(tempVal);
				mnews.setTopmeldung_position(topmeldung_position);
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
				int position = getInforString(tempVal);
				mimage.setPosition(position);
			}
			//related links
			else if (qName.equalsIgnoreCase("relatedlink_id")) {
				mrellink.setRelatedlink_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("news_title")) {
				mrellink.setNews_title(tempVal);
			}
			
			builder.setLength(0);
		}
		
		/**
		 * Same mapping as in the category handler, but the failing string is logged. Values above
		 * 2147483647, such as "3000000000", do not parse and become 0.
		 */
		private int getInforString(String str) {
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

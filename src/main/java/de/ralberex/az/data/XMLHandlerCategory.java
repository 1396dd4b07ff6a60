/*
 * Builds a list of category objects from SAX events. Each set element starts a new category, and
 * the trimmed text of each child element is written to the matching field when that child ends.
 * The category is appended to the list when its set element closes. Element names are compared
 * case-insensitively, and numeric or yes/no fields go through getIntForString. Callers read the
 * result with getCategories after parsing, and the list is never cleared, so it keeps growing if
 * the handler is reused.
 */
package de.ralberex.az.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerCategory extends DefaultHandler {
		    
		private String tempVal;
		private ACCategory mcat;
		private List<ACCategory> cats = new ArrayList<ACCategory>();
		private StringBuilder builder;
		
		public List<ACCategory> getCategories() {
			return cats;
		}
		                  
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			// The buffer is created here, so characters skips text until the document starts, and
			// endElement relies on this having run.
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			tempVal = "";
			
			if(qName.equalsIgnoreCase("set")) {
				builder.setLength(0);
				mcat = new ACCategory();
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			super.characters(ch, start, length);
			if(builder!=null)
		       for (int i=start; i<start+length; i++) {
		            builder.append(ch[i]);
		        }
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The buffer is emptied at every end tag, so for a set element tempVal holds only the
			// text after its last child.
			tempVal = builder.toString().trim();
			
			//Add each parsed category object to array list
			if(qName.equalsIgnoreCase("set")) {
				cats.add(mcat);
			}				
			else if (qName.equalsIgnoreCase("category_id")) {
				mcat.setCategory_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("isSubAndShowInNewsStream")) {
				mcat.setIsSubAndShowInNewsStream(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("isTopCategory")) {
				mcat.setIsTopCategory(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("name")) {
				mcat.setName(tempVal);
			}
			else if (qName.equalsIgnoreCase("newsStreamCount")) {
				mcat.setNewsStreamCount(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("position")) {
				mcat.setPosition(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("showCategory")) {
				mcat.setShowCategory(getIntForString(tempVal));
			}
			else if (qName.equalsIgnoreCase("top_category_id")) {
				mcat.setTop_category_id(tempVal);
			}
			else if (qName.equalsIgnoreCase("ivw20")) {
				mcat.setIvw20(tempVal);
			}
			else if (qName.equalsIgnoreCase("ivwkennung_android")) {
				mcat.setIvwkennung_android(tempVal);
			}
			builder.setLength(0);
		}
		
		// conversion stringToInt
		private int getIntForString(String str) {
			// Maps yes to 1, no to 0 and integer text to its value. Anything else, such as an
			// empty string or 4.5, is logged and yields 0.
			int convertedInt = 0;
			if(str.equalsIgnoreCase("yes"))
				convertedInt=1;
			else if(str.equalsIgnoreCase("no")) 
				convertedInt=0;
			else {
				try {
					convertedInt = Integer.parseInt(str);
				} catch(NumberFormatException nfe){ 
					Log.i("problem in stringToInt conversion encountered", "-");                
				}
			}
			return convertedInt;
		}
			
}

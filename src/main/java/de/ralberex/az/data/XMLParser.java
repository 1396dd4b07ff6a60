package de.ralberex.az.data;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs the SAX handlers over a downloaded or bundled XML document. A broken or empty document
 * gives what was read up to the fault, never null.
 */
public class XMLParser {

	public static List<ACNews> parse(InputStream is) {
		XMLHandlerNews handler = new XMLHandlerNews();
		run(is, handler);
		return handler.getNews();
	}

	public static List<ACCategory> parseCats(InputStream is) {
		XMLHandlerCategory handler = new XMLHandlerCategory();
		run(is, handler);
		return handler.getCategories();
	}

	private static void run(InputStream is, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Walks XML with an Android pull parser and fills instances of a given class by reflection. Each
 * start tag inside an item is looked up as a declared field and set from the element's text.
 * getXmlList collects one object per itemTag element, while getXmlObject passes in a ready object
 * so that every element of the document writes to it.
 */
package com.norvarex.api;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills beans from XML by name: an element whose name is a field of the bean sets that field from
 * its text (int or String). Other elements are skipped.
 */
public class XmlParse {

	/** Every itemTag element becomes one cls item. A missing or malformed document gives an empty list. */
	public List<?> getXmlList(InputStream in, Class<?> cls, String itemTag) {
		try {
			return parse(in, cls, itemTag, null);
		} catch (Exception e) {
			// Any failure, including a class that cannot be instantiated, discards the items
			// already read.
			return new ArrayList<Object>();
		}
	}

	/** One cls item from every element of the document; on bad input the item keeps what it got. */
	public Object getXmlObject(InputStream in, Class<?> cls) {
		Object obj = null;
		try {
			obj = cls.newInstance();
			parse(in, cls, null, obj);
		} catch (Exception e) {
		}
		return obj;
	}

	private List<Object> parse(InputStream in, Class<?> cls, String itemTag, Object item) throws Exception {
		List<Object> list = new ArrayList<Object>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// With a null itemTag, as getXmlObject passes, no tag starts an item, so the
				// supplied item receives every field.
				if (parser.getName().equals(itemTag)) {
					item = cls.newInstance();
				} else if (item != null) {
					setField(item, parser);
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals(itemTag)) {
				list.add(item);
				item = null;
			}
		}
		checkClosed(parser);
		return list;
	}

	/** A document that ends inside an element is malformed. */
	public void checkClosed(XmlPullParser parser) throws XmlPullParserException {
		if (parser.getDepth() > 0) {
			throw new XmlPullParserException("unclosed " + parser.getName());
		}
	}

	/** Sets the field of item named like the parser's current element, if there is one. */
	public void setField(Object item, XmlPullParser parser) throws Exception {
		Field field;
		try {
			// getDeclaredField sees only fields declared on the item's own class, not inherited
			// ones.
			field = item.getClass().getDeclaredField(parser.getName());
		} catch (NoSuchFieldException e) {
			return;
		}
		field.setAccessible(true);
		// nextText reads the element's text and moves to its end tag, so an element with child
		// elements throws.
		String text = parser.nextText().trim();
		if (field.getType() == int.class) {
			try {
				field.setInt(item, Integer.parseInt(text));
			} catch (NumberFormatException e) {
				// Text that is not an integer stores 0.
				field.setInt(item, 0);
			}
		} else if (field.getType() == String.class) {
			field.set(item, text);
		}
	}
}

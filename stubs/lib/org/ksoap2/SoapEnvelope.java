package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SOAP 1.1 envelope: header elements and a body out, the parsed body in. Subclasses
 * write and read what goes inside the Body.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element header : headerOut) {
				header.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	protected void writeBody(XmlSerializer xw) throws IOException {
	}

	/** Reads a whole reply; bodyIn becomes a SoapFault or what parseBody makes of the Body's first element. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (xp.nextTag() == XmlPullParser.START_TAG && !"Body".equals(xp.getName())) {
			skip(xp);
		}
		xp.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (xp.nextTag() == XmlPullParser.START_TAG) {
			if ("Fault".equals(xp.getName()) && ENV.equals(xp.getNamespace())) {
				bodyIn = SoapFault.read(xp);
			} else {
				bodyIn = parseBody(xp);
			}
		}
	}

	protected Object parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		skip(xp);
		return null;
	}

	/** Skips the element the parser stands on, with all it holds. */
	protected static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int type = xp.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}

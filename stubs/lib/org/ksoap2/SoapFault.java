package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Stand-in for ksoap2's SOAP Fault: the server's faultcode and faultstring, thrown as an IOException. */
public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	/** Reads the Fault element the parser stands on. */
	static SoapFault read(XmlPullParser xp) throws IOException, XmlPullParserException {
		String code = "";
		String text = "";
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			if ("faultcode".equals(name)) {
				code = xp.nextText();
			} else if ("faultstring".equals(name)) {
				text = xp.nextText();
			} else {
				SoapEnvelope.skip(xp);
			}
		}
		return new SoapFault(code, text);
	}
}

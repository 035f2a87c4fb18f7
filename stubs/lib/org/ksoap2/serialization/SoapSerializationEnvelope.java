package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's serialization envelope. Out: the SoapObject's properties as child elements with
 * their text (in the request's namespace when dotNet). In: the reply element as a SoapObject whose
 * properties are its children's texts, in document order.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply, or null. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject result = (SoapObject) bodyIn;
		return result == null || result.values.isEmpty() ? null : result.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		if (request == null) {
			return;
		}
		if (dotNet) {
			xw.setPrefix("", request.namespace);
		}
		xw.startTag(request.namespace, request.name);
		String childNamespace = dotNet ? request.namespace : "";
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			xw.startTag(childNamespace, request.names.get(i));
			if (value != null) {
				xw.text(value.toString());
			}
			xw.endTag(childNamespace, request.names.get(i));
		}
		xw.endTag(request.namespace, request.name);
	}

	@Override
	protected Object parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapObject result = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			result.addProperty(name, xp.nextText());
		}
		return result;
	}
}

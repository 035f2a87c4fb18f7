/*
 * Runs an HTTPS server on loopback port 8080 that answers SOAP 1.1 POSTs and serves named files,
 * both from one Api object, with its key taken from the PKCS12 store named by the trust-store
 * system properties. start builds a fresh Api and the server only once, and stop drops both, so
 * each start begins again from the seed state and setAppVersion needs a running server. A SOAP
 * request must carry the fixed header credentials, a body operation in the NS namespace and a
 * matching SOAPAction, and its child elements become the parameter map given to Api.call. The
 * first returned value is wrapped as the operation's Result element and the rest are named by
 * Api.outNames. A null reply, bad input or a runtime error becomes a soap:Fault with status 500.
 */
package standin.soap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's SOAP 1.1 server (an ASP.NET asmx service), over https on port 8080 with the build's
 * self-signed certificate (as ContentServer): answers the operations of
 * com.norvarex.ui.NorvaRexAPI at /mcapp/service/api.asmx from the state kept by Api, and serves the app's
 * section list files at /mcapp/files/<name>. Replies have the asmx shape: <OpResponse> holding <OpResult>
 * (the result code) and then the out-values; XML payloads travel as escaped text.
 */
public class SoapServer {
	public static final int PORT = 8080;
	static final String BASE = "https://api.service.example:" + PORT + "/mcapp/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS = "http://tempuri.org/";
	static final String API_NAME = "api.service.example";
	static final String API_PASSWD = "YOUR_API_PASSWORD";

	private static HttpsServer server;
	private static Api api;

	public static void main(String[] args) {
		start();
		System.out.println("SOAP stand-in: " + BASE + "service/api.asmx on 127.0.0.1:" + PORT);
	}

	/** An https server on the loopback port with the build's certificate (the test JVM's trust store). */
	public static HttpsServer httpsServer(int port) throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore", "target/localhost.p12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		keys.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return server;
	}

	/** Starts the server with the seed state; does nothing when it runs already. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			api = new Api();
			server = httpsServer(PORT);
			server.createContext("/mcapp/service/api.asmx", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					soap(ex);
				}
			});
			server.createContext("/mcapp/files/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					file(ex);
				}
			});
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("SOAP stand-in cannot listen on " + PORT, e);
		}
	}

	/** Stops the server; the next start begins again from the seed state. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			api = null;
		}
	}

	/** Test control: the app version GetAppVersion reports from now on (the server must run). */
	public static synchronized void setAppVersion(String version) {
		api.setAppVersion(version);
	}

	private static synchronized Api api() {
		return api;
	}

	private static void soap(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST a SOAP 1.1 envelope");
			return;
		}
		String op;
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			Document doc = parse(ex.getRequestBody());
			Element envelope = doc.getDocumentElement();
			if (!isElement(envelope, ENV, "Envelope")) {
				throw new IllegalArgumentException("no SOAP 1.1 Envelope");
			}
			Element header = child(child(envelope, ENV, "Header"), NS, "MySoapHeader");
			if (!API_NAME.equals(text(child(header, NS, "UserName")))
					|| !API_PASSWD.equals(text(child(header, NS, "Password")))) {
				fault(ex, "soap:Client", "MySoapHeader: wrong or missing API credentials");
				return;
			}
			Element request = firstElement(child(envelope, ENV, "Body"));
			if (request == null || !NS.equals(request.getNamespaceURI())) {
				throw new IllegalArgumentException("no operation in the namespace " + NS);
			}
			op = request.getLocalName();
			for (Element p = firstElement(request); p != null; p = nextElement(p)) {
				params.put(p.getLocalName(), p.getTextContent());
			}
		} catch (Exception e) {
			fault(ex, "soap:Client", "Bad request: " + e.getMessage());
			return;
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		if (action == null || !action.replace("\"", "").equals(NS + op)) {
			fault(ex, "soap:Client", "SOAPAction " + action + " does not name " + NS + op);
			return;
		}
		String[] reply;
		try {
			reply = api().call(op, params);
		} catch (RuntimeException e) {
			fault(ex, "soap:Server", "Server error: " + e);
			return;
		}
		if (reply == null) {
			fault(ex, "soap:Client", "Unknown operation " + op);
			return;
		}
		String[] names = Api.outNames(op);
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(op).append("Response xmlns=\"").append(NS).append("\">");
		for (int i = 0; i < reply.length; i++) {
			Api.el(sb, i == 0 ? op + "Result" : names[i - 1], reply[i]);
		}
		sb.append("</").append(op).append("Response>");
		send(ex, 200, "text/xml; charset=utf-8", envelope(sb.toString()));
	}

	private static void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/mcapp/files/".length());
		String content = api().file(name);
		if (content == null || !"GET".equals(ex.getRequestMethod())) {
			send(ex, 404, "text/plain", "no file " + name);
		} else {
			send(ex, 200, "text/xml; charset=utf-8", content);
		}
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		StringBuilder sb = new StringBuilder("<soap:Fault>");
		Api.el(sb, "faultcode", code);
		Api.el(sb, "faultstring", text);
		sb.append("</soap:Fault>");
		send(ex, 500, "text/xml; charset=utf-8", envelope(sb.toString()));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(in);
	}

	private static boolean isElement(Node n, String ns, String name) {
		return n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName());
	}

	/** The first child element named ns:name of parent, or null (also when parent is null). */
	private static Element child(Element parent, String ns, String name) {
		for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
			if (isElement(e, ns, name)) {
				return e;
			}
		}
		return null;
	}

	private static Element firstElement(Element parent) {
		return parent == null ? null : element(parent.getFirstChild());
	}

	private static Element nextElement(Element e) {
		return element(e.getNextSibling());
	}

	/** n or the first element among its following siblings, or null. */
	private static Element element(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}
}

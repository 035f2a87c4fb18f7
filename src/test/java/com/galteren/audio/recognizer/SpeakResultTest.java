/*
 * Tests SpeakResult.parseXml on recognizer replies and tests LinePoster against a local HTTP
 * server. parse wraps each fragment in an XML prolog, a speakResult root and a fixed meta element,
 * so each test supplies only the score and words. The post test answers the first request with a
 * 503 "busy" and the second with a graded reply, then checks the parsed score and the body of the
 * second request.
 */
package com.galteren.audio.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import com.galteren.audio.request.LinePoster;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class SpeakResultTest {

	private static SpeakResult parse(String xml) throws Exception {
		// The meta xmlUrl is the same for every parse and is checked only in the first test.
		return SpeakResult.parseXml(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<speakResult>"
				+ "<meta xmlUrl=\"https://localhost:8765/recognizer/results/7.xml\"/>" + xml + "</speakResult>").getBytes("UTF-8")));
	}

	@Test
	public void aGradedReplyGivesTheScoreAndTheWordsInOrder() throws Exception {
		// Two words: the first has an empty evaluation, the second is a DELETION from 260 to 900;
		// the numeric attributes are read as numbers, lineScore as a double.
		SpeakResult r = parse("<score status=\"OKAY\" errorCode=\"0\" rejectionCode=\"0\" linePoints=\"3\" maxPoints=\"5\""
				+ " lineScore=\"0.65\"/><words><word wordId=\"0\" wordInstanceId=\"103620201\" label=\"A\" evaluation=\"\""
				+ " status=\"GOOD\" startTime=\"120\" endTime=\"260\"/><word wordId=\"1\" wordInstanceId=\"103620202\""
				+ " label=\"medium\" evaluation=\"DELETION\" status=\"BAD\" startTime=\"260\" endTime=\"900\"/></words>");
		assertEquals("OKAY", r.getScore().status);
		assertEquals(3, r.getScore().linePoints);
		assertEquals(5, r.getScore().maxPoints);
		assertEquals(0.65, r.getScore().lineScore, 1e-9);
		assertEquals("https://localhost:8765/recognizer/results/7.xml", r.getMeta().xmlUrl);
		assertEquals(2, r.getWords().size());
		SpeakResult.Word medium = r.getWords().get(1);
		assertEquals(103620202, medium.wordInstanceId);
		assertEquals("medium", medium.label);
		assertEquals("DELETION", medium.evaluation);
		assertEquals(900, medium.endTime);
		// An empty evaluation attribute is kept as an empty string.
		assertEquals("", r.getWords().get(0).evaluation);
	}

	@Test
	public void aRejectionKeepsItsCodeAndHasNoWords() throws Exception {
		SpeakResult r = parse("<score status=\"REJECTED\" errorCode=\"0\" rejectionCode=\"2\" linePoints=\"0\" maxPoints=\"5\""
				+ " lineScore=\"0.00\"/><words/>");
		assertEquals("REJECTED", r.getScore().status);
		assertEquals(2, r.getScore().rejectionCode);
		assertEquals(0, r.getWords().size());
	}

	/** LinePoster then answers null: an upload failure. */
	@Test(expected = XmlPullParserException.class)
	public void aReplyWithoutScoreIsNoResult() throws Exception {
		parse("<words/>");
	}

	/** The recognizer is busy once: the retry gets the grade, and the stream name ends in dialog id, line id. */
	@Test
	public void aPostRetriedAfterABusyReplyIsGraded() throws Exception {
		final List<String> posts = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the poster's URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/recognizer", ex -> {
			// ISO-8859-1 maps each byte to one char, so the binary upload body can be searched for
			// the text of its stream name.
			posts.add(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			// The size of posts picks the reply: the first request gets 503 with busy, and every
			// later one gets 200 with 3 of 5 points.
			byte[] reply = (posts.size() == 1 ? "busy" : "<speakResult><score status=\"OKAY\" errorCode=\"0\" rejectionCode=\"0\" linePoints=\"3\" maxPoints=\"5\""
					+ " lineScore=\"0.65\"/><words/></speakResult>").getBytes("UTF-8");
			ex.sendResponseHeaders(posts.size() == 1 ? 503 : 200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			// An empty temporary .spx file is uploaded; post returns only once the retry gets the
			// graded reply.
			SpeakResult r = new LinePoster(File.createTempFile("line", ".spx"), "http://localhost:" + server.getAddress().getPort()
					+ "/recognizer", 0, 70001, "en").post(10362, 103620002);
			assertEquals(3, r.getScore().linePoints);
			// Checked on the second request, the one that was graded; the 70001 given to the
			// constructor also appears in the name, and a CRLF follows it.
			assertTrue(posts.get(1).contains("_70001_1_10362_103620002\r\n"));
		} finally {
			server.stop(0);
		}
	}

	/** Recorder.stop(true) after the poster is made but before its request is: nothing to abort yet. */
	@Test
	public void aCancelBeforeThePostIsBuiltPasses() {
		// Passes when cancel throws nothing; the file need not exist, since no request is made.
		new LinePoster(new File("line.spx"), "http://localhost/recognizer", 0, 70001, "en").cancel();
	}
}

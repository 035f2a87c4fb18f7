/*
 * Parses the recognizer's XML reply with a pull parser into a meta block, a score and the word
 * list, reading attributes only. Tags are matched by name wherever they appear, so nesting is not
 * checked, and a later meta or score replaces an earlier one. Callers get the same mutable objects
 * the parser filled.
 */
package com.galteren.audio.recognizer;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognizer's reply to a posted line:
 * {@code <speakResult><meta xmlUrl=""/><score status="" errorCode="" rejectionCode="" linePoints=""
 * maxPoints="" lineScore=""/><words><word wordId="" wordInstanceId="" label="" evaluation=""
 * status="" startTime="" endTime=""/>...</words></speakResult>}.
 */
public class SpeakResult {

	public static class Meta {
		public String xmlUrl;
	}

	/**
	 * status GOOD, OKAY or BAD for a graded line; REJECTED (see rejectionCode: 1 too loud, 2 too
	 * quiet, 3 poor SNR, 4 junk noise, 5 empty file, 6 too-quiet clipping) or FAILED otherwise.
	 * lineScore runs from 0 to 1.
	 */
	public static class Score {
		public String status;
		public int errorCode;
		public int rejectionCode;
		public int linePoints;
		public int maxPoints;
		public double lineScore;
	}

	/**
	 * A recognized word, in the order of the line; a negative wordId is noise or silence. evaluation
	 * DELETION marks a word that was not said.
	 */
	public static class Word {
		public int wordId;
		public int wordInstanceId;
		public String label;
		public String evaluation;
		public String status;
		public long startTime;
		public long endTime;
	}

	private Meta meta;
	private Score score;
	/**
	 * Starts empty, so a reply without word tags yields an empty list rather than null.
	 */
	private List<Word> words = new ArrayList<Word>();

	public Meta getMeta() {
		return meta;
	}

	public Score getScore() {
		return score;
	}

	public List<Word> getWords() {
		return words;
	}

	/**
	 * Throws when the reply is no speakResult with a score.
	 */
	public static SpeakResult parseXml(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(in, "UTF-8");
		SpeakResult result = new SpeakResult();
		// Only start tags matter; text, end tags and unknown elements are passed over.
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			if ("meta".equals(p.getName())) {
				result.meta = new Meta();
				result.meta.xmlUrl = p.getAttributeValue(null, "xmlUrl");
			} else if ("score".equals(p.getName())) {
				Score s = new Score();
				s.status = p.getAttributeValue(null, "status");
				// A missing or non-numeric attribute makes parseInt throw NumberFormatException,
				// which is not one of the declared exceptions and escapes parseXml.
				s.errorCode = Integer.parseInt(p.getAttributeValue(null, "errorCode"));
				s.rejectionCode = Integer.parseInt(p.getAttributeValue(null, "rejectionCode"));
				s.linePoints = Integer.parseInt(p.getAttributeValue(null, "linePoints"));
				s.maxPoints = Integer.parseInt(p.getAttributeValue(null, "maxPoints"));
				// parseDouble accepts forms such as 0.75 or 1; lineScore is not clamped to the
				// 0-to-1 range here.
				s.lineScore = Double.parseDouble(p.getAttributeValue(null, "lineScore"));
				result.score = s;
			} else if ("word".equals(p.getName())) {
				Word w = new Word();
				w.wordId = Integer.parseInt(p.getAttributeValue(null, "wordId"));
				w.wordInstanceId = Integer.parseInt(p.getAttributeValue(null, "wordInstanceId"));
				w.label = p.getAttributeValue(null, "label");
				w.evaluation = p.getAttributeValue(null, "evaluation");
				w.status = p.getAttributeValue(null, "status");
				w.startTime = Long.parseLong(p.getAttributeValue(null, "startTime"));
				w.endTime = Long.parseLong(p.getAttributeValue(null, "endTime"));
				// Appended in document order, which is what keeps the words in the order of the
				// line.
				result.words.add(w);
			}
		}
		// The score is the one required part: meta may stay null and words may be empty, but a
		// reply whose score lacks a status is refused.
		if (result.score == null || result.score.status == null) {
			throw new XmlPullParserException("no score in the recognizer's reply");
		}
		return result;
	}
}

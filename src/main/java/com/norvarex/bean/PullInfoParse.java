/*
 * A single pull-parser pass tracks the open contract, course and video and routes each element.
 * Structural tags create objects, and other tags become fields of the innermost open video or
 * course through XmlParse.setField. parseContract collects contracts, parseCourse and parsePreview
 * read courses outside contracts, and parseRank uses XmlParse's generic list reading.
 */
package com.norvarex.bean;

import android.util.Xml;

import com.norvarex.api.XmlParse;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the server's contract, course, preview and rank XML. Bad input gives empty results.
 * <Contract> holds <AC> and <PC>, each a list of <CourseInfo>; a <CourseInfo> may hold <VideoItem>s.
 */
public class PullInfoParse {
	private XmlParse mXmlParse = new XmlParse();

	public List<ContractInfo> parseContract(InputStream in) {
		ArrayList<ContractInfo> contracts = new ArrayList<ContractInfo>();
		parse(in, contracts);
		return contracts;
	}

	/** The first course of the document. */
	public CourseInfo parseCourse(InputStream in) {
		ArrayList<CourseInfo> courses = parse(in, null);
		// An empty or unreadable document yields a blank CourseInfo rather than null.
		return courses.isEmpty() ? new CourseInfo() : courses.get(0);
	}

	public List<CourseInfo> parsePreview(InputStream in) {
		return parse(in, null);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<RankInfo> parseRank(InputStream in) {
		return (ArrayList<RankInfo>) mXmlParse.getXmlList(in, RankInfo.class, "RankInfo");
	}

	/** The courses outside contracts; the contracts go to contracts. */
	private ArrayList<CourseInfo> parse(InputStream in, ArrayList<ContractInfo> contracts) {
		ArrayList<CourseInfo> courses = new ArrayList<CourseInfo>();
		// target is where a new course goes: the top-level list, or a contract's aclist or pclist
		// once <AC> or <PC> opens.
		List<CourseInfo> target = courses;
		ContractInfo contract = null;
		CourseInfo course = null;
		VideoItem video = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					// Without a contracts list, <Contract> and its <AC> and <PC> tags are ignored,
					// so their courses land in the top-level list.
					if (name.equals("Contract") && contracts != null) {
						contract = new ContractInfo();
						contracts.add(contract);
					} else if (name.equals("AC") && contract != null) {
						target = contract.aclist = new ArrayList<CourseInfo>();
					} else if (name.equals("PC") && contract != null) {
						target = contract.pclist = new ArrayList<CourseInfo>();
					} else if (name.equals("CourseInfo")) {
						course = new CourseInfo();
						target.add(course);
					} else if (name.equals("VideoItem") && course != null) {
						video = new VideoItem();
						course.list.add(video);
					} else if (video != null || course != null) {
						mXmlParse.setField(video != null ? video : course, parser);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if (name.equals("VideoItem")) {
						video = null;
					} else if (name.equals("CourseInfo")) {
						course = null;
					} else if (name.equals("Contract")) {
						contract = null;
						// After a contract closes, courses go back to the top-level list; an <AC>
						// followed by a <PC> just switches target.
						target = courses;
					}
				}
			}
			mXmlParse.checkClosed(parser);
		} catch (Exception e) {
			// Any error empties both results, so a caller never gets a half-read document.
			courses.clear();
			if (contracts != null) {
				contracts.clear();
			}
		}
		return courses;
	}
}

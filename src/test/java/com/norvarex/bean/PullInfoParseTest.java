/*
 * Feeds hand-built XML strings to PullInfoParse and checks the beans it builds: contracts with
 * their AC and PC course lists, single courses, course previews and rank rows. The course helper
 * builds one CourseInfo element around a given id, status and inner video elements, with fixed
 * product and thumbnail text. The last block checks that truncated or null input gives empty
 * lists, or a course with an empty id, rather than an exception.
 */
package com.norvarex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norvarex.api.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class PullInfoParseTest {

	/**
	 * videos is pasted as-is inside the element, so it can hold zero, one or several VideoItem
	 * elements.
	 */
	private static String course(String id, String status, String videos) {
		return "<CourseInfo><CourseId>" + id + "</CourseId><CourseName>Unit " + id + "</CourseName>"
				+ "<ProductName>Everyday English</ProductName><CourseStatus>" + status + "</CourseStatus>"
				+ "<CourseThumb>https://localhost:8765/media/dialog-10362.jpg</CourseThumb>" + videos + "</CourseInfo>";
	}

	@Test
	public void serverDocumentsBecomeBeans() {
		PullInfoParse parse = new PullInfoParse();
		String video = "<VideoItem><id>10362</id><title>Ordering Coffee</title><level>0</level></VideoItem>";
		// Contract 1 has two AC courses and one PC course. Contract 2 has only a PC section.
		List<ContractInfo> contracts = parse.parseContract(StringUtils.getStringStream("<Contracts>"
				+ "<Contract><ContractId>1</ContractId><AC>" + course("5011", "1", video) + course("5012", "2", "")
				+ "</AC><PC>" + course("5013", "", "") + "</PC></Contract>"
				+ "<Contract><ContractId>2</ContractId><PC>" + course("5014", "", "") + "</PC></Contract></Contracts>"));
		assertEquals(2, contracts.size());
		assertEquals(2, contracts.get(0).aclist.size());
		CourseInfo first = contracts.get(0).aclist.get(0);
		assertEquals("5011|Unit 5011|Everyday English|1", first.getCourseId() + "|" + first.getCourseName() + "|"
				+ first.ProductName + "|" + first.getCourseStatus());
		assertEquals("https://localhost:8765/media/dialog-10362.jpg", first.getCourseThumb());
		assertEquals(10362, first.getList().get(0).id);
		assertEquals("Ordering Coffee", first.getList().get(0).title);
		// A course with no VideoItem children still gets a list, and that list is empty.
		assertEquals(0, contracts.get(0).aclist.get(1).getList().size());
		assertEquals("5013", contracts.get(0).pclist.get(0).CourseId);
		// When the AC element is absent, aclist stays null rather than empty, so readers of a
		// contract must check for null.
		assertNull(contracts.get(1).aclist);
		assertEquals("5014", contracts.get(1).pclist.get(0).CourseId);

		assertEquals("5012", parse.parseCourse(StringUtils.getStringStream(course("5012", "", video))).CourseId);
		List<CourseInfo> preview = parse.parsePreview(StringUtils.getStringStream(
				"<Courses>" + course("5011", "", video + video) + course("5012", "", video) + "</Courses>"));
		assertEquals(2, preview.size());
		// The same video given twice yields two entries, so duplicates are kept.
		assertEquals(2, preview.get(0).list.size());

		List<RankInfo> ranks = parse.parseRank(StringUtils.getStringStream("<Ranks><RankInfo><UserId>3</UserId>"
				+ "<UserName>Ann</UserName><Integral>120</Integral><SpeakScore>85.5</SpeakScore></RankInfo>"
				+ "<RankInfo><UserName>Bob</UserName><Integral>40</Integral><SpeakScore>0</SpeakScore></RankInfo></Ranks>"));
		assertEquals(2, ranks.size());
		assertEquals("Ann 120 85.5", ranks.get(0).UserName + " " + ranks.get(0).Integral + " " + ranks.get(0).SpeakScore);

		String broken = "<Contracts><Contract><AC>" + course("1", "", "");
		// A truncated document gives an empty contract list, which drops even the course that was
		// complete.
		assertEquals(0, parse.parseContract(StringUtils.getStringStream(broken)).size());
		// On the same truncated text, parseCourse still returns an object, with an empty CourseId.
		assertEquals("", parse.parseCourse(StringUtils.getStringStream(broken)).CourseId);
		assertEquals(0, parse.parsePreview(null).size());
		assertEquals(0, parse.parseRank(StringUtils.getStringStream("<Ranks><RankInfo>")).size());
	}
}

/*
 * Checks XmlParse.getXmlList and getXmlObject against the bundled asset lists, against a file
 * written into the download folder, and against broken or absent input. Each asset list is read
 * twice, once as raw text through the asset manager and once parsed, so item counts and field
 * values can be matched against the text itself. The parse helper passes a file name through
 * FileUtils.getXMLInputStream, which the second test shows prefers a file under
 * FileHelper.getBasePath() over the asset of the same name.
 */
package com.norvarex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.norvarex.bean.AdvItem;
import com.norvarex.bean.UserInfo;
import com.norvarex.bean.VersionInfo;
import com.norvarex.bean.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class XmlParseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private List<?> parse(String name, Class<?> cls, String tag) {
		return new XmlParse().getXmlList(FileUtils.getXMLInputStream(name, ctx), cls, tag);
	}

	@Test
	public void assetListsHoldTheirItems() throws Exception {
		String[] lists = { "recommend.xml", "myrecommend.xml", "hotpoint.xml", "daily.xml", "travel.xml",
				"education.xml", "workplace.xml" };
		for (int i = 0; i < lists.length; i++) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// asset as one string.
			String text = new Scanner(ctx.getAssets().open(lists[i]), "UTF-8").useDelimiter("\\A").next();
			List<?> items = parse(lists[i], VideoItem.class, "VideoItem");
			// Splitting on the opening tag gives one more piece than there are items. For example,
			// text with 3 items splits into 4 pieces, so 3 parsed items are expected.
			assertEquals(lists[i], text.split("<VideoItem>").length - 1, items.size());
			for (Object o : items) {
				VideoItem item = (VideoItem) o;
				// This only matches if id, title and title_zh sit next to each other in that order
				// in every asset, with no whitespace between the tags.
				assertTrue(lists[i], text.contains("<id>" + item.id + "</id><title>" + item.title + "</title><title_zh>"
						+ item.title_zh + "</title_zh>"));
				// The picture URL is not looked up in the text. It is expected in a fixed form
				// built from the item's id.
				assertEquals("https://localhost:8765/media/dialog-" + item.id + ".jpg", item.getPicUrl());
				assertTrue(text.contains("<videoUrl>" + item.getVideoUrl() + "</videoUrl><level>" + item.level
						+ "</level><nType>" + item.nType + "</nType>"));
			}
		}
		VideoItem coffee = (VideoItem) parse("daily.xml", VideoItem.class, "VideoItem").get(0);
		assertEquals(10362, coffee.getId());
		assertEquals("点咖啡", coffee.title_zh);
		// getTitle with the test context returns the English title, while title_zh keeps the
		// other-language one.
		assertEquals("Ordering Coffee", coffee.getTitle(ctx));
		AdvItem ad = (AdvItem) parse("homeadv.xml", AdvItem.class, "AdvItem").get(0);
		assertEquals("ad1", ad.getName());
		assertEquals("https://localhost:8765/media/dialog-10362.jpg", ad.getPicUrl());
		assertTrue(ad.getJumpUrl().startsWith("http"));
	}

	@Test
	public void downloadedSectionFileWinsOverAsset() throws Exception {
		FileOutputStream out = new FileOutputStream(FileHelper.getBasePath() + "/travel.xml");
		// The level element is deliberately non-numeric, and title, title_zh and the rest are left
		// out.
		out.write("<list><VideoItem><id>10365</id><level>x</level></VideoItem></list>".getBytes("UTF-8"));
		out.close();
		List<?> items = parse("travel.xml", VideoItem.class, "VideoItem");
		assertEquals(1, items.size());
		assertEquals(10365, ((VideoItem) items.get(0)).id);
		// A non-numeric level parses to 0 and a missing title to the empty string, so neither
		// throws nor yields null.
		assertEquals(0, ((VideoItem) items.get(0)).level);
		assertEquals("", ((VideoItem) items.get(0)).title);
	}

	@Test
	public void badInputGivesEmptyResults() {
		XmlParse parse = new XmlParse();
		// The stream stops inside a second VideoItem, and the whole list is dropped: even the
		// complete first item is not returned.
		InputStream broken = new ByteArrayInputStream("<list><VideoItem><id>1</id></VideoItem><VideoItem>".getBytes());
		assertEquals(0, parse.getXmlList(broken, VideoItem.class, "VideoItem").size());
		assertEquals(0, parse("missing.xml", VideoItem.class, "VideoItem").size());
		// A null string stream gives an empty list, and a null stream passed to getXmlObject still
		// gives a bean whose string fields are empty.
		assertEquals(0, parse.getXmlList(StringUtils.getStringStream(null), AdvItem.class, "AdvItem").size());
		VersionInfo ver = (VersionInfo) parse.getXmlObject(null, VersionInfo.class);
		assertEquals("", ver.getDaily());
		UserInfo user = (UserInfo) parse.getXmlObject(StringUtils.getStringStream(
				"<UserInfo><UserId>7</UserId><UserName>Ann</UserName><Email/></UserInfo>"), UserInfo.class);
		assertEquals(7, user.UserId);
		assertEquals("Ann", user.UserName);
		// Mobile is absent from the XML but still not null, so string fields that are never set
		// keep a default value.
		assertNotNull(user.Mobile);
	}
}

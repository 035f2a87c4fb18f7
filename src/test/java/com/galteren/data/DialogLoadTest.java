/*
 * Signs in with the app's default account against the content server that StandIns starts, then
 * loads dialogs through Content and checks what arrives. One test follows a dialog down to its
 * lines, line words and base words, then waits for its three media files to be cached to disk. The
 * other tests cover a dialog id the server lacks, which must come back as null, and a stored token
 * the server no longer accepts, which must be replaced so the request still succeeds. The server
 * is started once for the class, and every test signs in again.
 */
package com.galteren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.galteren.account.AccountAccess;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.Models;
import com.galteren.server.ContentService;
import com.galteren.server.OAuth;
import com.galteren.server.Service;
import com.norvarex.R;
import com.norvarex.StandIns;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.scribe.model.Token;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DialogLoadTest {

	@BeforeClass
	public static void server() {
		// Started once before any test; the third test restarts nothing, so all three share this
		// server.
		StandIns.start(StandIns.CONTENT);
	}

	@Test
	public void theDefaultLoginFetchesADialogWithItsLinesWordsAndMedia() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Set before the dialog loads, since the media loop below waits for the paths to become
		// file: URIs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNotNull(AccountAccess.getDefaultAccount(ctx, ctx.getString(R.string.oauth_key), ctx.getString(R.string.oauth_secret),
				ctx.getString(R.string.partner_id)));
		// The stored token must be one the server issued.
		assertTrue(accepted(Service.getStoredToken(ctx).getToken()));
		// The secret must not pass as a token, so a token and secret stored the wrong way round
		// would fail here.
		assertFalse(accepted(Service.getStoredToken(ctx).getSecret()));

		Models.Dialog d = Content.getDialog(ctx, 10363);
		assertEquals("Asking the Way", d.getName());
		List<AbstractModel> lines = d.getLines(ctx);
		// In this data a line id is the dialog id followed by a two-digit position, so 1036302 is
		// the second line.
		assertEquals("[Line (1036301), Line (1036302), Line (1036303), Line (1036304)]", lines.toString());
		InternalModels.Line line = (InternalModels.Line) lines.get(1);
		assertEquals("Go straight and turn left at the bank.", line.getText());
		List<AbstractModel> words = line.getWords(ctx);
		assertEquals(8, words.size());
		// A LineWord holds only the id of its BaseWord, which is read back from ReflectionDB.
		InternalModels.BaseWord straight = ReflectionDB.getInstance(ctx).retrieveById(InternalModels.BaseWord.class,
				((InternalModels.LineWord) words.get(1)).getBaseWordId());
		assertEquals("straight", straight.getName());
		// The id is the line id 1036302 followed by 02, the position of words.get(1) counted from
		// 1.
		assertEquals(103630202, straight.getWordInstanceId());

		// The media are cached by background threads.
		for (int i = 0; i < 500 && !(d.getVideoPath() + d.getAudioPath() + d.getThumbnailPath()).matches("(file:[^:]*){3}"); i++) {
			// The loop polls up to 500 times, 20 ms apart, for about 10 s. It reloads the dialog
			// on each pass. It ends once all three paths joined match three file: URIs that have
			// no other colon.
			Thread.sleep(20);
			d = Content.getDialog(ctx, 10363);
		}
		// File(URI) accepts only file: URIs, so a path that was never cached throws here rather
		// than passing.
		File video = new File(new URI(d.getVideoPath()));
		assertTrue(video.getPath().endsWith("video/dialog-10363.mp4"));
		// A full-length match to the stored size rejects a video that is still partly written.
		assertEquals(d.getVideoFileSize(), video.length());
		assertTrue(new File(new URI(d.getThumbnailPath())).length() > 0);
		assertTrue(new File(new URI(d.getAudioPath())).exists());
	}

	@Test
	public void aDialogTheBridgeDoesNotHaveIsNull() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountAccess.getDefaultAccount(ctx, ctx.getString(R.string.oauth_key), ctx.getString(R.string.oauth_secret),
				ctx.getString(R.string.partner_id));
		// Both the service call and the Content wrapper must return null for a missing dialog
		// rather than throwing.
		assertNull(ContentService.getDialog(ctx, 99999, false));
		assertNull(Content.getDialog(ctx, 99999));
	}

	@Test
	public void aRequestWithAnExpiredTokenIsSignedAgainWithTheNewOne() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountAccess.getDefaultAccount(ctx, ctx.getString(R.string.oauth_key), ctx.getString(R.string.oauth_secret),
				ctx.getString(R.string.partner_id));
		// Replaces the stored token with one the server rejects but keeps the arrival id, so only
		// the token differs.
		Service.storeToken(ctx, new Token("expired", "secret"), OAuth.getArrivalID(ctx));
		assertEquals("A Job Interview", Content.getDialog(ctx, 10364).getName());
		// The request succeeded, and afterwards the stored token is again one the server accepts,
		// so a new token was stored.
		assertTrue(accepted(Service.getStoredToken(ctx).getToken()));
	}

	/** Whether the content stand-in issued this access token. */
	private static boolean accepted(String token) throws Exception {
		// Looks the class up by name through the system class loader and calls its static
		// accepts(String) by reflection. The call then reaches the class, and its static state, as
		// that loader holds it. The result is unboxed from Boolean.
		return (Boolean) ClassLoader.getSystemClassLoader().loadClass(StandIns.CONTENT).getMethod("accepts", String.class)
				.invoke(null, token);
	}
}

/*
 * Static helpers for the app's text: messages picked from numbered string resources, IPA
 * pronunciation display, time and grade formatting, text width measurement and small temp-file
 * reads and writes. The date and session helpers share one private SharedPreferences file,
 * "OAUTH_PREFS". Those helpers read a stored "serverTimeDiff" offset that is added to the device
 * clock. setActivitySessionId writes the "activitySessionId" key, and getActivitySessionId reads
 * it back. Static caches (the Paint, the IPA map, the font) are filled on first use and never
 * cleared, so callers only need to pass a Context.
 */
package com.galteren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.galteren.R;
import com.galteren.data.download.Download;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * A class of string utils.
 */
public class ECStringUtils {
    /* text size, paint */
    private final static Paint paint = new Paint();
    /**
     * Filled by the first getCustomFont call and then reused.
     */
    private static Typeface font = null;
    /**
     * Maps a phoneme token to its display text; built by loadCharset on the first getPronuncation
     * call.
     */
    private static HashMap<String, String> ipaCharset = null;
	
	/**
	 * Returns null for any mode other than LEARN or WATCH; both messages take the word count as
	 * their format argument.
	 */
	static String getPostRollMessage(Context ctx, int numberOfQuizzableWords, String playerMode) {
		return (playerMode.equals("LEARN")) ? ctx.getString(R.string.learn_completed, numberOfQuizzableWords) : (playerMode.equals("WATCH")) ? ctx.getString(R.string.watch_completed, numberOfQuizzableWords) : null;
	}

	/**
	 * Buckets difficulty into three resources, difficulty1 to difficulty3: below 3 gives the
	 * first, 3 to 5 the second, 6 and up the third. For example, 4 gives index 1, which is
	 * "difficulty2", and negative values fall in the first bucket.
	 */
	public static String getDifficultyString(Context ctx, int difficultyInt) {
		int index;
		if(difficultyInt < 3) {
			index = 0;
		} else if(difficultyInt < 6) {
			index = 1;
		} else {
			index = 2;
		}
		return getStringArray(ctx, 3, "DIFFICULTY")[index];
	}
	
    public static String formatTime(long elapsedTime) {
    	// Builds the format "%02d" for two-digit zero padding.
    	final String format = String.format("%%0%dd", 2);  
    	// Hours are dropped, so minutes wrap at 60: 3,725,000 ms is 3725 s, which gives minutes
    	// 125/60 = 2 and seconds 5, printed as "02:05".
    	elapsedTime = elapsedTime / 1000;  
    	String seconds = String.format(format, elapsedTime % 60);  
    	String minutes = String.format(format, (elapsedTime % 3600) / 60);  
    	String time =  minutes + ":" + seconds;
    	return time;
    }
    
    //Show string pronuncation
    public static String getPronuncation(Context ctx, String pron) {
    	if (pron == null || pron.length() == 0) {
			return "";
		}
    	if (ipaCharset == null) {
    		loadCharset(ctx);
    	}
    	
    	String[] phonemes = pron.split("\\s+");
    	String result = "/";
    	for (String phoneme : phonemes) {
    		// A leading space makes split return an empty first element, which is skipped here.
    		if(phoneme == null || phoneme.trim().length() <= 0) {
    			continue;
    		}
    		String pn = ipaCharset.get(phoneme);
    		if (pn == null) {
        		result += phoneme;
        	} else {
        		result += pn;
        	}
    	}
    	
    	return result + "/";
    }
    
    //Parse ipaCharset resource with the K,V in ipaCharset variable
    private static void loadCharset(Context ctx) {
    	// Each entry is split on a literal pipe into key and value; a later duplicate key
    	// overwrites an earlier one.
    	String[] arr = ctx.getResources().getStringArray(R.array.ipaCharset);
    	if (arr == null) {arr = new String[0];}
    	ipaCharset = new HashMap<String, String>(arr.length);
    	for (String item : arr)  {
    		String[] parts = item.split("\\|");
    		if(parts!= null && parts.length >= 2) {
    			ipaCharset.put(parts[0], parts[1]);
    		} else {
    			// An entry with no pipe maps the whole entry to a single space.
    			ipaCharset.put(parts[0], " ");
    		}
    	}
    }
    
	/**
	 * Returns one underscore per character, e.g. "cat" gives "___".
	 */
	public final static String blankWord(String word) {
		int len = word.length();
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < word.length(); i++) {
			sb.append('_');
		}
		return sb.toString();
	}

	/**
	 * Finds searchFor in searchIn, handling irregularities and punctuation,
	 * returns the substring of searchIn up to and ending with searchFor, including
	 * any non-alphanumeric characters after searchFor.
	 * <strong>Note:</strong> assumes that searchIn is what searchFor represents.
	 *  
	 * @param searchFor the string to search for
	 * @param searchIn the string to search in
	 * @return substring of searchIn up to and ending with searchFor
	 */
	public static String findStringBefore(String searchFor, String searchIn) {
		// Only searchFor is normalized; searchIn keeps its punctuation and is matched as a
		// subsequence, skipping characters that don't match. Example: "don't" becomes "DONT". In
		// "Don't go!" the apostrophe is skipped and T matches at index 4. p then moves past the
		// space to 'g' at 6, so the result is "Don't ". searchFor needs at least one letter or
		// digit, or charAt(0) throws for a non-empty searchIn.
		String serverWord = searchFor.toUpperCase().replaceAll("[^A-Z0-9]", "");
		int serverWordIndex = 0;
		for (int i = 0; i < searchIn.length(); i++) {
			char prettyChar = Character.toUpperCase(searchIn.charAt(i));
			if (prettyChar == serverWord.charAt(serverWordIndex)) {
				serverWordIndex++;
				if (serverWordIndex == serverWord.length()) {
					int p;
					for (p = i + 1; p < searchIn.length() && !Character.isLetterOrDigit(searchIn.charAt(p)); p++) {} // advance to next word
					return searchIn.substring(0, p);
				}
			}
		}
		// Reached when searchIn ends before every normalized character is matched.
		return "";
	}
	
	public static final float guessPixelWidth(float textSize, String s) {
		// The Paint is shared and its size is reset on every call, so only textSize and s affect
		// the width.
		paint.setTextSize(textSize);
		final float padding = 1.10f;
		// Adds 10% padding, so a measured 100 px returns 110.
		return paint.measureText(s) * padding;
	}
	
	// returns h:mm:ss, or mm:ss if hours are 0
	public static String formatTime(int length) {
		// Truncates to whole seconds: 3,725,000 ms gives "1:02:05", and 125,000 ms gives "02:05";
		// hours are not padded.
		int totalSeconds = length / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		StringBuilder formatBuilder = new StringBuilder();
		formatBuilder.setLength(0);
		Formatter formatter = new Formatter();
		String time;
		if (hours > 0) {
			time = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else {
			time = formatter.format("%02d:%02d", minutes, seconds).toString();
		}
		formatter.close();
		return time;
	}

	public static String getSpeakResultMessage(Context ctx, String rank, boolean hasAudio) {
		// Without a special rank, 6 messages are used with audio and 8 without; BAD always uses 1
		// and OKAY always uses 8.
		int c = hasAudio ? 6 : 8; 
		if ("BAD".equals(rank)) {
			c = 1;
		}
		else if ("OKAY".equals(rank)) {
			c = 8;
		}          		
		String[] msgs = getStringArray(ctx, c, rank);
		// Picks a uniform random index from 0 to count-1 among the rank's resources, e.g. "good1"
		// to "good6".
		int idx = (int) (Math.random() * msgs.length);
		return msgs[idx];
	}
	
	/**
	 * Resolves resource names as the lowercased prefix plus a 1-based index, so ("DIFFICULTY", 3)
	 * reads difficulty1, difficulty2 and difficulty3. A missing name makes getIdentifier return 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	public static String[] getStringArray(Context ctx, int count, String prefix) {
		String[] strings = new String[count];
		for(int i = 0; i < count; i++) {
			strings[i] = ctx.getString(ctx.getResources().getIdentifier(prefix.toLowerCase() + (i+1), "string", ctx.getPackageName()));
		}
		return strings;
	}
	
	/**
	 * Gets a formated date string based on the current time synchronized with the server.
	 * 
	 * @param ctx context
	 * @param pattern the SimpleDateFormat pattern string
	 * @return server time as formated String
	 */
	public static String getSynchronizedDateString(Context ctx, String pattern) {
    	// With no stored offset the default of 0 means the plain device clock is used; the result
    	// is formatted in UTC.
    	long serverTimeDiff = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getLong("serverTimeDiff", 0L);
    	Date synchedDate = new Date(System.currentTimeMillis() + serverTimeDiff);
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	return sdf.format(synchedDate);
	}

	/**
	 * Converts a date string to a long based on the current time synchronized with the server.
	 * 
	 * @param ctx context
	 * @param dateString Date string to convert to a long
	 * @param pattern the SimpleDateFormat pattern string
	 * @return server time as long
	 */
	public static long getSynchronizedDateLong(Context ctx, String dateString, String pattern) throws ParseException {
    	// Parses in the device's default time zone, unlike getSynchronizedDateString, then adds
    	// the stored offset.
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		long serverTimeDiff = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getLong("serverTimeDiff", 0L);
		return sdf.parse(dateString).getTime() + serverTimeDiff;
	}
	
	/**
	 * Gets the current time synchronized with the server.
	 */
	public static long getSynchronizedDateLong(Context ctx) {
		long serverTimeDiff = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getLong("serverTimeDiff", 0L);
		return System.currentTimeMillis() + serverTimeDiff;
	}

	public static long getDateLong(String dateString, String pattern) throws ParseException {
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// No server offset is applied here.
		return sdf.parse(dateString).getTime();
	}
	
	/**
	 * Checks whether the specified date string is before now.
	 * @return true if readyDate is null or before now, false otherwise.
	 */
	public static boolean isReadyToQuiz(Context ctx, String readyDate, String pattern) {
		boolean ready = false;
		if(readyDate == null) {
			ready = true;
		}
		else {
	    	// Both strings are parsed by the same formatter, so they are compared on the same
	    	// basis. Precision is cut to the pattern, and equal times count as not ready because
	    	// before is strict.
	    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	    	String serverDate = getSynchronizedDateString(ctx, pattern);
	    	try {
	    		Date sDate = sdf.parse(serverDate);
		    	Date rDate = sdf.parse(readyDate);
		    	ready = rDate.before(sDate);
			} catch (ParseException e) {
	            e.printStackTrace();
			}
		}
		return ready;
	}
	
	/**
	 * Retrieves the current session id from the SharedPreferences.
	 * If the session id does not yet exist or if the activity id or account id are different,
	 * a new session id is generated and stored in the SharedPreferences. 
	 */
	public static String getActivitySessionId(Context ctx, int activityId, int accountId) {
		String activitySessionId = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getString("activitySessionId", null);
		if(activitySessionId == null) {
			activitySessionId = setActivitySessionId(ctx, activityId, accountId, System.currentTimeMillis());
		} else {
			// The stored id has the form activityId-accountId-timestamp; it is reused only while
			// both ids match. A stored "12-7-…" asked for with account 8 is replaced.
			String[] parts = activitySessionId.split("-");
			// A stored value that doesn't start with two integers makes parseInt throw
			// NumberFormatException.
			if(Integer.parseInt(parts[0]) != activityId || Integer.parseInt(parts[1]) != accountId) {
				activitySessionId = setActivitySessionId(ctx, activityId, accountId, System.currentTimeMillis());
			}
		}
		return activitySessionId;
	}
	
	/**
	 * Stores the activity session id in the SharedPreferences. 
	 */
	public static String setActivitySessionId(Context ctx, int activityId, int accountId, long timestamp) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE);
		// For example, 12, 7 and 1000 give "12-7-1000"; commit writes synchronously before
		// returning.
		String activitySessionId = activityId + "-" + accountId + "-" + timestamp;
		prefs.edit().putString("activitySessionId", activitySessionId).commit();
		return activitySessionId;
	}

	/**
	 * Deletes the activity session id in the SharedPreferences.
	 */
	public static void deleteActivitySessionId(Context ctx) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE);
		// The next getActivitySessionId call then creates a fresh id.
		prefs.edit().remove("activitySessionId").commit();
	}
	
	public static String getGrade(float score) {
		String grade = null;
		
		// Each threshold is an inclusive lower bound: 0.99 gives A+, 0.87 gives B+ and 0.40 gives
		// D.
		if(score >= 0.99){
			grade = "A+";
		} else if(score >= 0.90){
			grade = "A";
		} else if(score >= 0.85){
			grade = "B+";
		} else if(score >= 0.80){
			grade = "B";
		} else if(score >= 0.70){
			grade = "C+";
		} else if(score >= 0.60){
			grade = "C";
		} else if(score >= 0.40){
			grade = "D";	
		} else if(score >= 0.0){
			grade = "F";
		}
		Log.e("22222222-----", grade);
		return grade;
	}
	
	
	/*
	 * generate a string of comma separated word head ids
	 */
	public static String getWordHeadIdCSV(Context ctx, List<AbstractModel> words) {
		// Ids of 0 or below are skipped, and the trailing comma is removed. Ids 5, 0 and 9 give
		// "5,9", and an empty list gives "". Every element must be a RootQuizWord, or the cast
		// throws ClassCastException.
		StringBuffer sb = new StringBuffer();
		int wordHeadId;
		for(AbstractModel word : words) {
			wordHeadId = ((InternalModels.RootQuizWord) word).getWordDetail(ctx).getWordHeadId();
			if(wordHeadId > 0)
				sb.append(wordHeadId).append(",");
		}
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	public static Typeface getCustomFont(Context context){
		if(font == null) {
			font = Typefaces.get(context, "DroidSansFallback");
		}
	    return font; 
	}
	
	/**
	 * Caches one Typeface per asset name, loaded from "fonts/<name>.ttf". Locking on the cache
	 * means concurrent first calls create only one instance.
	 */
	public static class Typefaces {
		private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
		
		public static Typeface get(Context c, String assetPath) {
			synchronized (cache) {
				if (!cache.containsKey(assetPath)) {
						Typeface t = Typeface.createFromAsset( c.getAssets(),
						String.format("fonts/%s.ttf", assetPath));
						cache.put(assetPath, t);
				}
				return cache.get(assetPath);
			}
		}
	}
	
	public static String convertStreamToString(InputStream is){
	    // "\A" matches only at the start of input, so the single token is the whole stream; an
	    // empty stream gives "".
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	public static String getTmpFile(Context ctx, File file) {
    	String content = null;
    	// Returns null when the file is null, missing or can't be read.
    	if (file != null && file.exists()) {
    		FileInputStream fis = null;
    		try {
    			fis = new FileInputStream(file);
    			content = convertStreamToString(fis);
    		} catch (Exception e) {
    		}
    		try {
				fis.close();
			} catch (Exception e) {}
    	}
    	return content;
	}

	public static File saveTmpFile(Context ctx, String content, String filename) {
		// Removes any previous file first. If writing fails the file is deleted, but the File
		// object is still returned, so callers should check exists().
		File tmpFile = new File(Download.getLocalFolder(ctx, "ectemp"), filename);
		tmpFile.delete();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(tmpFile);
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
			tmpFile.delete();
		}
		if (writer != null) writer.close();
		return tmpFile;
	}
	
	public static String makeHttps(String url) {
		return url.replace("http://", "https://");
	}
}

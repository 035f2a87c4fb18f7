package com.galteren.data.models;

import android.content.Context;

import com.galteren.data.db.ReflectionDB;
import com.galteren.data.download.Download;
import com.galteren.data.events.Event;
import com.galteren.util.NetworkHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for models
 * @category Data
 **/
public class ModelHelper {

  /**
   * While false, logMissingField prints nothing.
   */
  private static final boolean DEBUG_MISSING_JSON = false;

  /**
   * isNull is true both for a missing key and for an explicit JSON null, so either gives null
   * here.
   */
  private static String optString(JSONObject object, String fieldName)
                                                          throws JSONException {
    String value = null;
    if (!object.isNull(fieldName)) {
      value = object.getString(fieldName);
    } else {
      // value is always null on this branch, so the log would read "defaulting to null".
      logMissingField(fieldName, value);
    }
    return value;
  }

  private static int optInt(JSONObject object, String fieldName,
                                                  int defaultValue)
                                                  throws JSONException {
    // A value that is present but cannot be read as an int makes getInt throw JSONException. Only
    // a missing or null key falls back to defaultValue.
    if (!object.isNull(fieldName)) {
      defaultValue = object.getInt(fieldName);
    } else {
      logMissingField(fieldName, defaultValue);
    }
    return defaultValue;
  }

  private static boolean optBoolean(JSONObject object, String fieldName,
                                                        boolean defaultValue)
                                                        throws JSONException {
    if (!object.isNull(fieldName)) {
      defaultValue = object.getBoolean(fieldName);
    } else {
      logMissingField(fieldName, defaultValue);
    }
    return defaultValue;
  }

  private static void logMissingField(String fieldName, Object defaultValue) {
    if (DEBUG_MISSING_JSON) {
      System.out.println("Missing field '" + fieldName + "', " +
                     "defaulting to " + defaultValue);
    }
  }

  // TODO: Relationships have to be set separately from the parent object

  /**
   * Returns a {@link Models.Course} object populated by the provided JSON
   * @param json JSON object to parse to a Course object
   * @return Constructed Course object
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.Course buildCourse(JSONObject json) throws JSONException {
    Models.Course c = new Models.Course();
    // courseID and name are required; missing or null values throw JSONException.
    c.setId(json.getInt("courseID"));
    c.setName(json.getString("name"));
    // Every course gets a cost of 100 regardless of the JSON.
    c.setCost(100);   // TODO: Get this from the editions API
    c.setThumbnailURL(optString(json, "bannerURL"));
    c.setDescription(optString(json, "description"));
    // -1 marks a course with no difficulty.
    c.setDifficulty(optInt(json, "difficulty", -1));
    return c;
  }

  /**
   * Returns a {@link Models.Unit} object populated by the provided JSON
   * @param json JSON object to parse to a Unit object
   * @return Constructed Unit object
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.Unit buildUnit(JSONObject json) throws JSONException {
    Models.Unit u = new Models.Unit();
    u.setId(json.getInt("unitID"));
    u.setName(json.getString("name"));
    // Both activity dates start as null; the JSON carries none.
    u.setStartActivityEventDate(null);
    u.setCompleteActivityEventDate(null);
    return u;
  }

  /**
   * Returns a {@link Models.ECActivity} object populated by the provided JSON
   * @param json JSON object to parse to a ECActivity object
   * @return Constructed ECActivity object
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.ECActivity buildActivity(JSONObject json)
                                            throws JSONException {
    Models.ECActivity a = new Models.ECActivity();
    a.setId(json.getInt("activityID"));
    // -1 when the activity has no dialogID; the type id defaults to 0.
    a.setChildId(optInt(json, "dialogID", -1));
    a.setTypeId(optInt(json, "activityTypeID", 0));
    return a;
  }

  // Note: Links all have to be set independently of this method

  /**
   * Returns a Models.Dialog object with its nested properties populated by
   * the provided JSON. Does not cache media files.
   * @param dialogJson JSON string for a Dialog
   * @return Dialog object instantiated
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.Dialog buildDialog(JSONObject dialogJson)
                                          throws JSONException {
    return ModelHelper.buildDialog(dialogJson, new Models.Dialog());
  }

  /**
   * Fills the object passed in so buildDialogMetaData can reuse this with a subclass. The same
   * instance is returned, which keeps the cast there valid.
   */
  private static Models.Dialog buildDialog(JSONObject dialogJson,
                                  Models.Dialog d) throws JSONException {
    // description, dialogID, slowSpeakAudioURL and demoPictureURL are required; getString and
    // getInt throw JSONException when any of them is missing or null.
    d.setDescription(dialogJson.getString("description"));
    d.setName(optString(dialogJson, "title"));
    d.setId(dialogJson.getInt("dialogID"));
    d.setSlowAudioUrl(dialogJson.getString("slowSpeakAudioURL"));
    d.setThumbnailURL(dialogJson.getString("demoPictureURL"));    // 400 x 300
    String videoURL = optString(dialogJson, "smallVideoURL");
    // The medium video is used only when the small one is missing or null. With neither, the video
    // URL is null and cacheVideo returns false.
    if (videoURL == null) {
      videoURL = optString(dialogJson, "mediumVideoURL");
    }
    d.setVideoURL(videoURL);

    String diffStr = optString(dialogJson, "difficulty");
    if (diffStr != null) {
      // difficulty arrives as text. A value that is not a whole number, such as "2.5", throws
      // NumberFormatException rather than JSONException. When absent, the object's difficulty is
      // left untouched.
      d.setDifficulty(Integer.parseInt(diffStr));
    }

    d.setDuration(optString(dialogJson, "duration"));

    return d;
  }

  /**
   * Returns a Models.DialogMetaData object with its nested properties populated
   * by the provided JSON. Does not cache media files.
   * @param dialogJson JSON string for a Dialog
   * @return Dialog object instantiated
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.DialogMetaData buildDialogMetaData(JSONObject dialogJson)
      throws JSONException {
    // The cast holds because buildDialog returns the same instance it was given.
    return (Models.DialogMetaData) ModelHelper.buildDialog(dialogJson,
                                    new Models.DialogMetaData());
  }

  /**
   * Downloads the video file to disk
   * @param ctx Context
   * @param d Dialog to download video for
   * @param db {@link ReflectionDB} instance
   * @return True if cached, false if it couldn't be cached
   * @category Media
   */
  public static boolean cacheVideo(Context ctx, Models.Dialog d, ReflectionDB db) {
    boolean result = false;
    if (Download.isExternalStorageAvailable()) {
      try {
        // Opening the connection first records the content length. Any failure here, including a
        // null or malformed URL, returns false before anything is cached, unless the video is
        // already on disk. getContentLength gives -1 when the server sends no length, and that is
        // stored as is.
        URL url = new URL(d.getVideoURL());
        URLConnection urlConnection = NBSInstrumentation.openConnection( url.openConnection() );
        urlConnection.connect();

        // this will be useful so that you can show a tipical 0-100%
        // progress bar
        int file_size = urlConnection.getContentLength();
        d.setVideoFileSize(file_size);
        if (urlConnection instanceof HttpURLConnection) {
          ((HttpURLConnection) urlConnection).disconnect();
        }
      } catch (Exception e) {
        if (isFileCached(ctx, getVideoCacheFolderName(), getVideoCacheFileName(d.getId())) == null) {
          return result;
        }
      }

      // Both branches persist the video path through db. A database failure is only printed, and
      // the method can still return true.
      if (NetworkHelper.isConnectionReasonable(ctx) == true) {
        // Download the file first if it's not already cached and update
        // the reference
        String downloadedFile =  cacheFile(ctx,
            getVideoCacheFolderName(),
            getVideoCacheFileName(d.getId()),
            d.getVideoURL());
        if (downloadedFile == null) {
          return result;
        }
        d.setVideoFile(downloadedFile);
        try {
          db.updateById(d);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Update reference to the video's location in the cache
        File file = Download.getLocalFile(ctx,
            getVideoCacheFolderName(),
            getVideoCacheFileName(d.getId()));
        // The reference is stored and persisted before cacheFile below runs, so it names the cache
        // location even when the file is not on disk yet.
        d.setVideoFile(file.toURI().toString());
        try {
          db.updateById(d);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Then kick off a download for the new one.
        String downloadedFile =  cacheFile(ctx,
            getVideoCacheFolderName(),
            getVideoCacheFileName(d.getId()),
            d.getVideoURL());
        if (downloadedFile == null) {
          return result;
        }
      }
      result = true;
    }
    return result;
  }

  public static String getVideoCacheFolderName() {
    return "video";
  }

  /**
   * Cache names are keyed only by dialog id, so id 42 gives "dialog-42.mp4". isDialogCached,
   * touchCachedDialogAsset and removeCachedDialogAsset rebuild the same names, so a change here
   * orphans files already on disk.
   */
  public static String getVideoCacheFileName(int dialogId) {
    return "dialog-" + dialogId + ".mp4";
  }

  /**
   * Downloads the slow audio file to disk
   * @param ctx Context to download with
   * @param d Dialog to download audio for
   * @return True if downloaded, false if it couldn't be cached
   * @category Media
   */
  public static boolean cacheAudio(Context ctx, Models.Dialog d) {
    boolean result = false;
    if (Download.isExternalStorageAvailable()) {
      String downloadedFile =  cacheFile(ctx,
          getAudioCacheFolderName(),
          getAudioCacheFileName(d.getId()),
          d.getSlowAudioUrl());
      if (downloadedFile != null) {
        // Unlike cacheVideo, the path is only set on d and not written to the database; the caller
        // has to save d.
        d.setSlowAudioFile(downloadedFile);
        result = true;
      }
    }
    return result;
  }

  public static String getAudioCacheFolderName() {
    return "audio";
  }

  public static String getAudioCacheFileName(int dialogId) {
    return "dialog-" + dialogId + ".mp3";
  }

  /**
   * Downloads the thumbnail to disk
   * @param ctx Context to download with
   * @param d Dialog to download thumbnail for
   * @return True if downloaded, false if it couldn't be cached
   * @category Media
   */
  public static boolean cacheThumbnail(Context ctx, Models.Dialog d) {
    boolean result = false;
    if (Download.isExternalStorageAvailable()) {
      String downloadedFile =  cacheFile(ctx,
          getThumbnailCacheFolderName(),
          getThumbnailCacheFileName(d.getId()),
          d.getThumbnailURL());
      if (downloadedFile != null) {
        // As with audio, the thumbnail path is only set on d and not persisted here.
        d.setThumbnailFile(downloadedFile);
        result = true;
      }
    }
    return result;
  }

  public static String getThumbnailCacheFolderName() {
    return "thumbnail";
  }

  public static String getThumbnailCacheFileName(int dialogId) {
    return "dialog-" + dialogId + ".jpg";
  }

  private static String cacheFile(Context ctx,
                           String folder,
                           String filename,
                           String url) {
    String downloadedFile;
    // A null URL yields null, so the caller reports the asset as not cached.
    if (url == null) {
      downloadedFile = null;
    } else {
      File file = Download.getLocalFile(ctx,
          folder,
          filename);
      // An existing file is reused without checking where it came from, since the name depends
      // only on the dialog id. A dialog whose URL changes keeps the file already cached until it
      // is removed.
      if (file.exists()) {
        downloadedFile = file.toURI().toString();
      } else {
        downloadedFile = Download.get(ctx,
                                     folder,
                                     url,
                                     filename, false);

        // Download.get returns the url if the file couldn't be downloaded,
        // so check to ensure that these are unequal.
        if (url.equals(downloadedFile)) {
          downloadedFile = null;
        } else {
          System.out.println("Downloaded file from " + url + " to " +
                         downloadedFile);
        }
      }
    }
    return downloadedFile;
  }

  private static String isFileCached(Context ctx,
                              String folder,
                              String filename) {
    File f = Download.getLocalFile(ctx,
                    folder,
                    filename);
    return f.exists() ? f.toURI().toString() : null;
  }

  private static String touchFile(Context ctx,
                           String folder,
                           String filename) {
    File f = Download.getLocalFile(ctx,
                    folder,
                    filename);
    if (!f.exists()) {
      return null;
    } else {
      // Sets the last-modified time to now so the file counts as recently used. The result of
      // setLastModified is ignored.
      f.setLastModified(new Date().getTime());
      return f.toURI().toString();
    }
  }

  private static boolean removeFile(Context ctx,
                             String folder,
                             String filename) {
    File f = Download.getLocalFile(ctx,
                    folder,
                    filename);
    if (!f.exists()) {
      // An absent file counts as removed, so this returns false only when delete fails.
      return true;
    } else {
      return f.delete();
    }
  }

  /**
   * Removes the least recently used media items up to a max number of media
   * items in the cache.
   * @param ctx       Context in which to perform removal
   * @param numMaxVideos Maximum number of dialogs to keep in the cache
   * @category Media
   * @category Cache Management
   */
  public static void removeLeastRecentCachedDialogAssets(Context ctx,
                                                  int numMaxVideos) {
    // The limit applies to each folder separately. With numMaxVideos 10, up to 10 videos, 10 audio
    // files and 10 thumbnails remain.
    Download.removeLeastRecentlyUsedFilesFromFolder(ctx, //TODO: optimize number of videos to keep
                                          ModelHelper.getVideoCacheFolderName(),
                                          numMaxVideos);
    Download.removeLeastRecentlyUsedFilesFromFolder(ctx, //TODO: optimize number of videos to keep
                                          ModelHelper.getAudioCacheFolderName(),
                                          numMaxVideos);
    Download.removeLeastRecentlyUsedFilesFromFolder(ctx, //TODO: optimize number of videos to keep
                                          ModelHelper.getThumbnailCacheFolderName(),
                                          numMaxVideos);
  }

  /**
   * Updates the path to the cached dialog files of the dialog and brings the
   * files to the first position in the media cache directory.
   * @param ctx Context to touch files in
   * @param d Dialog object to touch files for
   * @category Media
   */
  public static void touchCachedDialogAsset(Context ctx, Models.Dialog d) {
    String videoPathInCache = touchFile(ctx,
                                        getVideoCacheFolderName(),
                                        getVideoCacheFileName(d.getId()));
    // A missing file yields null, which clears any earlier path on d for that asset.
    d.setVideoFile(videoPathInCache);

    String audioPathInCache = touchFile(ctx,
                                        ModelHelper.getAudioCacheFolderName(),
                                        ModelHelper.getAudioCacheFileName(d.getId()));
    d.setSlowAudioFile(audioPathInCache);

    String thumbnailPathInCache = touchFile(ctx,
              ModelHelper.getThumbnailCacheFolderName(),
              ModelHelper.getThumbnailCacheFileName(d.getId()));
    d.setThumbnailFile(thumbnailPathInCache);
  }

  public static boolean isDialogCached(Context ctx,
                                       int dialogId) {
    String videoPathInCache = isFileCached(ctx,
                            getVideoCacheFolderName(),
                             getVideoCacheFileName(dialogId));
    String audioPathInCache = isFileCached(ctx,
                             getAudioCacheFolderName(),
                              getAudioCacheFileName(dialogId));
    String thumbnailPathInCache = isFileCached(ctx,
                                getThumbnailCacheFolderName(),
                                getThumbnailCacheFileName(dialogId));
    // A dialog counts as cached only when all three files exist.
    return videoPathInCache != null &&
           audioPathInCache != null &&
           thumbnailPathInCache != null;
  }
  /**
   * @param ctx Context to delete the cached dialog assets with
   * @param dialogId Dialog to delete cached media files for
   * @category Media
   * @category Cache Management
   */
  public static void removeCachedDialogAsset(Context ctx, int dialogId) {
    removeFile(ctx,
               getVideoCacheFolderName(),
               getVideoCacheFileName(dialogId));
    removeFile(ctx,
               getAudioCacheFolderName(),
               getAudioCacheFileName(dialogId));
    removeFile(ctx,
               getThumbnailCacheFolderName(),
               getThumbnailCacheFileName(dialogId));
  }

  /**
   * Returns a {@link InternalModels.Line} object populated by the provided
   * JSON, including its cue, slow audio and character data.
   * @param lineJson JSON object to parse to a Line object
   * @return Constructed Line object
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static InternalModels.Line buildLine(JSONObject lineJson)
                                              throws JSONException {
    InternalModels.Line l = buildBareLine(lineJson);
    // Each cue and slow-speak bound is -1 when absent.
    l.setEndTime(optInt(lineJson, "cueEnd", -1));
    l.setStartTime(optInt(lineJson, "cueStart", -1));
    l.setAudioStart(optInt(lineJson, "slowSpeakStart", -1));
    l.setAudioEnd(optInt(lineJson, "slowSpeakEnd", -1));
    l.setCharacterId(optInt(lineJson, "characterID", -1));
    return l;
  }

  // Only the id, transcript and translation of a line
  private static InternalModels.Line buildBareLine(JSONObject lineJson)
                                                   throws JSONException {
    InternalModels.Line l = new InternalModels.Line();
    // dialogLineID and transcript are required and throw JSONException when missing or null.
    // translation may be null.
    l.setId(lineJson.getInt("dialogLineID"));
    l.setText(lineJson.getString("transcript"));
    l.setTranslation(optString(lineJson, "translation"));
    return l;
  }

  // -- QuizEntry-related helpers --

  /**
   * Returns a {@link InternalModels.QuizWord} object populated by the provided
   * JSON.
   * @param quizWordJson JSON object to parse to a QuizWord object
   * @return Constructed QuizWord object
   * @throws JSONException
   * @category JSON Parsers
   * @category Quiz
   **/
  public static InternalModels.QuizWord buildQuizWord(JSONObject quizWordJson)
                                                      throws JSONException {
    // Passing a QuizWord makes buildBaseWord skip wordInstanceID. The cast holds because the same
    // instance comes back.
    return (InternalModels.QuizWord) buildBaseWord(quizWordJson, new InternalModels.QuizWord());
  }

  /**
   * @param quizWordJson JSON object for root quiz word
   * @param quizWordId   Id of the quiz word that this root quiz word is tied
   *                     to
   * @return Returns a {@link InternalModels.RootQuizWord} object populated
   * by the provided JSON.
   * @throws JSONException
   * @category JSON Parsers
   * @category Quiz
   **/
  public static InternalModels.RootQuizWord buildRootQuizWord(
                      JSONObject quizWordJson, int quizWordId)
                      throws JSONException {
    InternalModels.RootQuizWord rqw = new InternalModels.RootQuizWord();
    // The root quiz word takes the word head id as its own id.
    rqw.setId(quizWordJson.getInt("wordHeadID"));
    rqw.setTheQuizWordId(quizWordId);
    return rqw;
  }

  /**
   * Returns a {@link InternalModels.VocabQuiz} object populated by the provided parameters
   * @param dialogId Id of the dialog this quiz is tied to
   * @return Returns a {@link InternalModels.VocabQuiz} object
   */
  public static InternalModels.VocabQuiz buildVocabQuiz(int dialogId)
                                                throws JSONException {
    InternalModels.VocabQuiz quiz = new InternalModels.VocabQuiz();
    // The quiz and its dialog share an id. No JSON is read, so nothing here throws.
    quiz.setId(dialogId);
    return quiz;
  }

  /**
   * @param orthographyJson JSON object for a the quiz = example orthography
   * @param rootQuizWordId Id of the root quiz word to tie it to
   * @param quizExampleId Id of the quiz example to tie this ortho to
   * @return {@link InternalModels.QuizExampleWordOrthogrophy} object populated from the provided
   * JSON
   * @throws JSONException
   * @category JSON Parsers
   * @category Quiz
   **/
  public static InternalModels.QuizExampleWordOrthogrophy buildExampleOrthography (
                            int rootQuizWordId,
                            int quizExampleId,
                            JSONObject orthographyJson) throws JSONException {
    InternalModels.QuizExampleWordOrthogrophy qewo = new InternalModels.QuizExampleWordOrthogrophy();
    qewo.setId(rootQuizWordId);   // root word and example both have their own, so should be valid when used together for uniqueness
    qewo.setExampleId(quizExampleId);
    qewo.setName(orthographyJson.getString("orthography"));
    return qewo;
  }

  /**
   * @param exampleJson JSON object for a quiz example
   * @return {@link InternalModels.QuizExample} object populated from the provided JSON
   * @throws JSONException
   * @category JSON Parsers
   * @category Quiz
   **/
  public static InternalModels.QuizExample buildQuizExample(JSONObject exampleJson)
                                                    throws JSONException {
    // Reuses the line parser, so dialogLineID and transcript are required and translation may be
    // null.
    InternalModels.Line l = buildBareLine(exampleJson);
    InternalModels.QuizExample qe = new InternalModels.QuizExample();
    qe.setId(l.getId());
    qe.setText(l.getText());
    qe.setTranslation(l.getTranslation());
    return qe;
  }

  /**
   * @param quizId   Id of the quiz these examples are tied to
   * @return A new {@link InternalModels.QuizExampleList} object with the given id
   * @throws JSONException
   * @category JSON Parsers
   * @category Quiz
   **/
  public static InternalModels.QuizExampleList buildQuizExampleList(int quizId)
                                                            throws JSONException {
    InternalModels.QuizExampleList qel = new InternalModels.QuizExampleList();
    qel.setId(quizId);
    return qel;
  }

  // -- End: QuizEntry-related helpers --

  // -- Word-related helpers --

  /**
   * Returns a {@link InternalModels.BaseWord} object populated from the provided JSON
   * @param wordJson JSON object to parse to a BaseWord object
   * @return Constructed BaseWord object
   * @throws JSONException
   * @category JSON Parsers
   * @category Words
   **/
  public static InternalModels.BaseWord buildBaseWord(JSONObject wordJson) throws JSONException {
    return buildBaseWord(wordJson, new InternalModels.BaseWord());
  }

  private static InternalModels.BaseWord buildBaseWord(JSONObject wordJson, InternalModels.BaseWord w)
                                                   throws JSONException {
    // A QuizWord has no word instance id
    int wordInstanceId = -1;
    // QuizWord also comes through here, so its instance id stays -1 and its id comes from the root
    // or head id.
    if (!(w instanceof InternalModels.QuizWord)) {
      wordInstanceId = optInt(wordJson, "wordInstanceID", -1);
    }
    int wordRootId = optInt(wordJson, "wordRootID", -1);
    int wordHeadId = optInt(wordJson, "wordHeadID", -1);
    w.setWordDefinitionId(optInt(wordJson, "wordRootDefinitionID", -1));
    w.setDescription(optString(wordJson, "definition"));
    w.setWordInstanceId(wordInstanceId);
    w.setWordHeadId(wordHeadId);
    w.setWordRootId(wordRootId);
    w.setName(wordJson.getString("orthography"));
    w.setPartOfSpeech(optString(wordJson, "partOfSpeech"));
    w.setPronunciation(optString(wordJson, "pronunciation"));
    w.setAudioURL(optString(wordJson, "audioURL"));

    // Ensure a valid id is set that can be used as a unique identifier
    if (wordInstanceId != -1) {
      w.setId(wordInstanceId);
    } else if (wordRootId != -1) {
      w.setId(wordRootId);
    } else if (wordHeadId != -1) {
      w.setId(wordHeadId);
    } else {
      System.out.println("No valid ids found for BaseWord '" + w.getName() +
                     "', generating random id.");
      // Reached only when none of the three ids was present. The value falls between 0 and
      // Integer.MAX_VALUE - 1 and is drawn anew on every call, so parsing the same JSON twice
      // gives two different ids.
      w.setId((int) (Math.random() * Integer.MAX_VALUE));
    }
    return w;
  }

  public static InternalModels.LineWord buildLineWord(int id, InternalModels.BaseWord baseWord,
                                                      InternalModels.Line line) {
    InternalModels.LineWord w = new InternalModels.LineWord();
    w.setId(id);
    w.setLineId(line.getId());
    w.setBaseWordId(baseWord.getId());
    // Copies the root id as is, so it is -1 when the base word had no wordRootID.
    w.setRootWordId(baseWord.getWordRootId());
    return w;
  }

  // -- End: Word-related helpers --

  // -- User-related helpers --

  /**
   * @param acctJson JSON object for a user account
   * @return {@link Models.Account} object populated from the provided JSON object
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.Account buildAccount(JSONObject acctJson)
                                          throws JSONException {
    Models.Account u = new Models.Account();
    u.setId(acctJson.getInt("accountID"));
    u.setName(acctJson.getString("name"));
    u.setEmail(acctJson.getString("email"));

    boolean isTeacher = optBoolean(acctJson, "isTeacher", false);
    // Stored as 1 or 0; a missing or null isTeacher gives 0.
    u.setTeacher(isTeacher ? 1 : 0);

    // The list of student class ids is optional; if it is missing or not a
    // JSON array, the class list is simply left unset.
    try {
      // Stored as the array's JSON text, for example "[3,7]".
      u.setClassList(acctJson.getJSONArray("studentClassIDs").toString());
    } catch (Exception e) {
      // No usable class list
    }
    return u;
  }

  /**
   * @return A default {@link Models.Account} object with id 0
   * @throws JSONException
   * @category JSON Parsers
   **/
  public static Models.Account buildDefaultAccount() throws JSONException {
    Models.Account u = new Models.Account();
    // Set the id to 0 to represent no account
    u.setId(0);
    return u;
  }

  // -- End: User-related helpers --

  // -- Explorer-related helpers --

  /**
   * @param activityId Activity id the word is from
   * @param lineId Id of the line the word appears in
   * @param wordRootId Root id of the word
   * @return New {@link InternalModels.FeaturedWord} object
   * @category Words
   **/
  public static InternalModels.FeaturedWord buildFeaturedWord(int activityId, int lineId, int wordRootId) {
    InternalModels.FeaturedWord qw = new InternalModels.FeaturedWord();
    qw.setActivityId(activityId);
    qw.setLineId(lineId);
    qw.setWordRootId(wordRootId);
    return qw;
  }

  /**
   * @param parent The parent object that is being updated
   * @param progressName  Name for the progress update, e.g. "CachedDialogList"
   * @param progressValue Progress value. No real upper/lower bounds but this
   *                      is typically something like the id of the last object
   *                      downloaded/cached.
   * @param progressEntryId The id for the progress entry record in the db
   * @return A new {@link InternalModels.ProgressEntry} object for parent
   * @category Models
   **/
  public static InternalModels.ProgressEntry buildProgress(
                                                 AbstractModel parent,
                                                 String progressName,
                                                 String progressValue,
                                                 int progressEntryId) {
    InternalModels.ProgressEntry pe = new InternalModels.ProgressEntry();
    pe.setId(progressEntryId);
    pe.setName(progressName);
    pe.setObjectId(parent.getId());
    // Records the simple class name, so a Models.Dialog parent gives "Dialog". parent must not be
    // null.
    pe.setObjectType(parent.getClass().getSimpleName());
    pe.setProgressDetail(progressValue);
    return pe;
  }

  /**
   * @param progress The progress object to update
   * @param newValue New value to set for progress
   * @category Models
   **/
  public static void updateProgress(InternalModels.ProgressEntry progress, String newValue) {
    progress.setProgressDetail(newValue);
  }

  public static void updateChild(Context ctx, AbstractModel parent, AbstractModel c) {
    parent.updateChild(c, ReflectionDB.getInstance(ctx));
  }

  // -- WordState-related helpers --

  /**
   * @param wordStateJson JSON object for a WordState object
   * @return A new {@link InternalModels.WordState} object
   * populated from the provided JSON
   * @throws JSONException
   * @category JSON Parsers
   * @category Words
   * @category WordState
   **/
  public static InternalModels.WordState buildWordState(JSONObject wordStateJson)
                                                                    throws JSONException {
    /*
         "bucketStatus":{
           "buckets":[
              {"count":5,"bucket":0},
              {"count":0,"bucket":1},
              {"count":0,"bucket":2},
              {"count":0,"bucket":3},
              {"count":10,"bucket":4}
           ],
           "readyNow":0
         },
         "bucketWordInfo":[
            {"wordHeadID":101507688,"bucket":0,"favorite":false,"readyDate":"\/Date(1418640000000)\/","known":false}
      */

    // Construct a new WordState object from the provided parameters
    int wordHeadId = optInt(wordStateJson, "wordHeadID", -1);
    boolean favorite = optBoolean(wordStateJson, "favorite", false);
    boolean known = optBoolean(wordStateJson, "known", false);
    int bucket = optInt(wordStateJson, "bucket", 0);
    // TODO: Fix date format problem
    String readyDate = optString(wordStateJson, "readyDate");

    InternalModels.WordState wordState = new InternalModels.WordState();
    // The word head id serves as the state's id; a missing one gives -1.
    wordState.setId(wordHeadId);
    wordState.setFavorite(favorite ? 1 : 0);
    wordState.setKnown(known ? 1 : 0);
    wordState.setBucket(bucket);
    // Kept as the raw string from the JSON, not converted to a date.
    wordState.setReadyDate(readyDate);

    // TODO: Actually parse this from wordStateJson
    wordState.setMatchMode(0);
    wordState.setReverseMatchMode(0);
    wordState.setMatchModeDate(null);
    wordState.setReverseMatchModeDate(null);
    return wordState;
  }

  // -- Event-related helpers --

  /**
   * @param event  Event to build a {@link InternalModels.EventLogEntry} object from
   * @return {@link InternalModels.EventLogEntry} object populated by the provided event
   * @category Events
   **/
  public static InternalModels.EventLogEntry buildEvent(Event event) {
    InternalModels.EventLogEntry ele = new InternalModels.EventLogEntry();
    ele.setJson(event.toString());
    // Only one of knownId and refId is set, chosen by the event type; whichever is set takes the
    // event's ref id.
    if (event.isKnownTypeEvent()) {
      ele.setKnownId(event.getRefId());
    } else {
      ele.setRefId(event.getRefId());
    }
    return ele;
  }

  /**
   * Gets the numeric grade of the object
   * @param ctx Context in which to calculate the grade
   * @param m Object to get the grade for
   * @return The numeric grade of the object
   */
  public static double getNumericGrade(Context ctx, AbstractModel m) {
    return m.getNumericGrade(ctx);
  }

}

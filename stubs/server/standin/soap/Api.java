/*
 * The constructor seeds six dialogs, the section files built from them, three courses and three
 * users, one of them holding a contract. call copies the parameters, trimmed, into a map whose get
 * answers "" for a missing name, then dispatches on the operation name to one private method that
 * reads and changes the maps and lists. call, setAppVersion and file are synchronized on the
 * instance, and the private methods are reached only through call or the constructor, so the plain
 * collections are touched under that one lock. New user ids follow the highest existing one,
 * starting at 10001, and rankings, course status and previews are worked out anew on each call
 * from the users' points, study records and the visit log.
 */
package standin.soap;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * The SOAP stand-in's state (users, verify codes, points, study records, visit and login logs, contracts,
 * courses, app version, section files) and its operations. Each operation answers from the request and
 * this state: result code first ("0" ok, "1" unknown user / bad input, "2" wrong credentials or refused,
 * "3" e-mail taken, "4" mobile taken), then its out-values, all of them present on failure too.
 */
class Api {
	static final String MEDIA = "https://localhost:8765/media/dialog-";
	static final String[] SECTIONS = { "homeadv", "recommend", "daily", "education", "business", "workplace",
			"travel" };

	/** Out-value names after the Result, per operation (the asmx reply's element names). */
	private static final String[] OUT = { "EmeLoginByUserName userId", "EnguoLoginByEmail userId",
			"GetUserInfo userInfo", "UserRegister userId", "ModifyUserInfoForEnguo msg",
			"UnionLoginOldForEnguo userId", "UnionLoginForEnguo userId bind", "GetAppVersion versionInfo",
			"GetPreviewTask previewTask", "GetContractCourse contract", "GetEcDialogByCourseId courseInfo",
			"AddIntegralForUser integral", "UpdateSpeakScoreOfUser speakScore",
			"GetIntegralOfUser integral speakScore", "GetRankingOfUser ranks", "GetUserRankingByUserId rank",
			"GetPhoneVerifyCodeForEnguo verifyCode", "PhoneLoginForEnguo userId", "GetPreviewCourse courses",
			"SetLoginLog", "SetVideoStudyInfo", "SetVideoStudyInfoAndUpdate", "SetDialogVisitLog" };

	static class Dialog {
		int id;
		String title;
		String titleZh;
		int level;
		int nType;
	}

	static class Course {
		String id;
		String name;
		String product;
		int[] dialogs;
	}

	static class Contract {
		String id;
		String[] ac;
		String[] pc;
	}

	static class User {
		int id;
		String fromSys;
		String userName;
		String email;
		String password;
		String mobile;
		String learnObjective;
		String thirdUserId = "";
		int integral;
		List<Contract> contracts = new ArrayList<Contract>();
	}

	static class Study {
		String watch = "";
		String learn = "";
		String speakProgress = "";
		int speakScore;
		String fromSys;
		long time;
	}

	static class Log {
		int userId;
		String what;
		String fromSys;
		long time;
	}

	private final Map<Integer, Dialog> dialogs = new LinkedHashMap<Integer, Dialog>();
	private final Map<String, Course> courses = new LinkedHashMap<String, Course>();
	private final TreeMap<Integer, User> users = new TreeMap<Integer, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> bindings = new HashMap<String, Integer>();
	private final Map<Integer, Map<Integer, Study>> studies = new HashMap<Integer, Map<Integer, Study>>();
	private final List<Log> visits = new ArrayList<Log>();
	private final List<Log> logins = new ArrayList<Log>();
	private final Map<String, String> files = new LinkedHashMap<String, String>();
	private final Random random = new Random();
	private String appVersion;

	Api() {
		seed();
	}

	static String[] outNames(String op) {
		for (String line : OUT) {
			String[] words = line.split(" ");
			if (words[0].equals(op)) {
				String[] names = new String[words.length - 1];
				System.arraycopy(words, 1, names, 0, names.length);
				return names;
			}
		}
		return null;
	}

	synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	synchronized String file(String name) {
		return files.get(name);
	}

	/** The reply values of operation op, or null for an unknown operation. Missing parameters count as "". */
	synchronized String[] call(String op, Map<String, String> params) {
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object name) {
				return containsKey(name) ? super.get(name) : "";
			}
		};
		for (Map.Entry<String, String> e : params.entrySet()) {
			p.put(e.getKey(), e.getValue().trim());
		}
		switch (op) {
		case "EmeLoginByUserName":
			return login(find("userName", p.get("userName"), "eme"), p.get("password"));
		case "EnguoLoginByEmail":
			return login(find("email", p.get("email"), "enguo"), p.get("password"));
		case "GetUserInfo":
			return getUserInfo(user(p.get("userId")));
		case "UserRegister":
			return register(p);
		case "ModifyUserInfoForEnguo":
			return modify(p);
		case "UnionLoginOldForEnguo":
			return bindOld(p);
		case "UnionLoginForEnguo":
			return unionLogin(p);
		case "GetAppVersion":
			return r("0", versionInfo());
		case "GetPreviewTask":
			return preview(user(p.get("userId")), false);
		case "GetPreviewCourse":
			return preview(user(p.get("userId")), true);
		case "GetContractCourse":
			return contracts(user(p.get("userId")));
		case "GetEcDialogByCourseId":
			return course(courses.get(p.get("courseId")));
		case "AddIntegralForUser":
			return addIntegral(user(p.get("userId")), num(p.get("integral")));
		case "UpdateSpeakScoreOfUser":
			return study(p, false);
		case "SetVideoStudyInfo":
		case "SetVideoStudyInfoAndUpdate":
			return study(p, true);
		case "GetIntegralOfUser":
			return integral(user(p.get("userId")));
		case "GetRankingOfUser":
			return ranking(num(p.get("showNum")));
		case "GetUserRankingByUserId":
			return rankOf(user(p.get("userId")));
		case "GetPhoneVerifyCodeForEnguo":
			return verifyCode(p.get("mobile"));
		case "PhoneLoginForEnguo":
			return phoneLogin(p.get("mobile"));
		case "SetDialogVisitLog":
			return visit(p);
		case "SetLoginLog":
			return loginLog(p);
		default:
			return null;
		}
	}

	// ---- users

	private String[] login(User u, String password) {
		if (u == null || !u.password.equals(password)) {
			return r("2", "0");
		}
		return r("0", id(u));
	}

	private String[] getUserInfo(User u) {
		if (u == null) {
			return r("1", "");
		}
		StringBuilder sb = new StringBuilder("<UserInfo>");
		el(sb, "UserId", u.id);
		el(sb, "UserName", u.userName);
		el(sb, "Email", u.email);
		el(sb, "Passwd", "");
		el(sb, "Mobile", u.mobile);
		el(sb, "LearnObjective", u.learnObjective);
		el(sb, "FromSys", u.fromSys);
		el(sb, "ThirdUserId", u.thirdUserId);
		return r("0", sb.append("</UserInfo>").toString());
	}

	private String[] register(Map<String, String> p) {
		String email = p.get("email");
		String mobile = p.get("mobile");
		if (email.length() == 0 || p.get("password").length() == 0) {
			return r("1", "0");
		}
		if (find("email", email, null) != null) {
			return r("3", "0");
		}
		if (find("mobile", mobile, null) != null) {
			return r("4", "0");
		}
		User u = addUser("enguo", p.get("userName"), email, p.get("password"), mobile, p.get("learnObjective"));
		return r("0", id(u));
	}

	private String[] modify(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return r("1", "用户不存在");
		}
		User other = find("email", p.get("email"), null);
		if (other != null && other != u) {
			return r("2", "该邮箱已被其他账号使用");
		}
		other = find("mobile", p.get("mobile"), null);
		if (other != null && other != u) {
			return r("2", "该手机号已被其他账号使用");
		}
		u.email = p.get("email");
		u.mobile = p.get("mobile");
		u.userName = p.get("userName");
		u.learnObjective = p.get("learnObjective");
		return r("0", "");
	}

	/** Binds a third-party account to an existing enguo account. */
	private String[] bindOld(Map<String, String> p) {
		User u = find("email", p.get("email"), "enguo");
		if (u == null || !u.password.equals(p.get("password"))) {
			return r("2", "0");
		}
		if (p.get("thirdUserId").length() == 0) {
			return r("1", "0");
		}
		bindings.put(p.get("thirdUserId"), u.id);
		return r("0", id(u));
	}

	/** A bound third-party account logs in as its enguo account, any other as its own (made on first use). */
	private String[] unionLogin(Map<String, String> p) {
		String fromSys = p.get("fromSys");
		String third = p.get("thirdUserId");
		if (!(fromSys.equals("QQ") || fromSys.equals("SINA")) || third.length() == 0) {
			return r("1", "0", "false");
		}
		Integer bound = bindings.get(third);
		if (bound != null) {
			return r("0", bound.toString(), "true");
		}
		User u = find("thirdUserId", third, fromSys);
		if (u == null) {
			u = addUser(fromSys, p.get("nikeName"), "", "", "", "");
			u.thirdUserId = third;
		} else if (p.get("nikeName").length() > 0) {
			u.userName = p.get("nikeName");
		}
		return r("0", id(u), "false");
	}

	private String[] verifyCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return r("1", "");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return r("0", code);
	}

	/** Allowed once a code was sent to the mobile, or for the enguo user who has it (auto-login). */
	private String[] phoneLogin(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return r("1", "0");
		}
		User u = find("mobile", mobile, "enguo");
		if (u == null && codes.get(mobile) == null) {
			return r("2", "0");
		}
		codes.remove(mobile);
		if (u == null) {
			u = addUser("enguo", "User_" + mobile.substring(7), "", "", mobile, "");
		}
		return r("0", id(u));
	}

	// ---- points, scores, study and logs

	private String[] addIntegral(User u, int integral) {
		if (u == null || integral <= 0) {
			return r("1", "");
		}
		u.integral += integral;
		return r("0", Integer.toString(u.integral));
	}

	/** SetVideoStudyInfo(AndUpdate) with progress, UpdateSpeakScoreOfUser without; the best score stays. */
	private String[] study(Map<String, String> p, boolean progress) {
		User u = user(p.get("userId"));
		int dialog = num(p.get("dialogId"));
		int score = num(p.get("speakScore"));
		if (u == null || dialog <= 0 || score < 0 || score > 100) {
			return progress ? r("1") : r("1", "0");
		}
		Study s = record(u, dialog, true);
		s.speakScore = Math.max(s.speakScore, score);
		if (progress) {
			s.watch = p.get("watchProgress");
			s.learn = p.get("learnProgress");
			s.speakProgress = p.get("speakProgress");
		}
		s.fromSys = p.get("fromSys");
		s.time = System.currentTimeMillis();
		return progress ? r("0") : r("0", Integer.toString(speakTotal(u)));
	}

	private String[] integral(User u) {
		if (u == null) {
			return r("1", "0", "0");
		}
		return r("0", Integer.toString(u.integral), Integer.toString(speakTotal(u)));
	}

	private String[] ranking(int showNum) {
		if (showNum <= 0) {
			return r("1", "");
		}
		StringBuilder sb = new StringBuilder("<Ranks>");
		List<User> ranked = ranked();
		for (User u : ranked.subList(0, Math.min(showNum, ranked.size()))) {
			sb.append("<RankInfo>");
			el(sb, "UserId", u.id);
			el(sb, "UserName", u.userName);
			el(sb, "Integral", u.integral);
			el(sb, "SpeakScore", speakTotal(u));
			sb.append("</RankInfo>");
		}
		return r("0", sb.append("</Ranks>").toString());
	}

	private String[] rankOf(User u) {
		return r("0", Integer.toString(u == null ? -1 : ranked().indexOf(u) + 1));
	}

	/** Users by points plus speak scores, highest first; ties by user id. */
	private List<User> ranked() {
		List<User> list = new ArrayList<User>(users.values());
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				int byTotal = Integer.compare(b.integral + speakTotal(b), a.integral + speakTotal(a));
				return byTotal != 0 ? byTotal : Integer.compare(a.id, b.id);
			}
		});
		return list;
	}

	private int speakTotal(User u) {
		int total = 0;
		Map<Integer, Study> records = studies.get(u.id);
		if (records != null) {
			for (Study s : records.values()) {
				total += s.speakScore;
			}
		}
		return total;
	}

	/** Visits are logged for anonymous players too (userId 0). */
	private String[] visit(Map<String, String> p) {
		int userId = num(p.get("userId"));
		int dialog = num(p.get("dialogId"));
		if (dialog <= 0 || userId < 0 || (userId > 0 && !users.containsKey(userId))) {
			return r("1");
		}
		visits.add(log(userId, p.get("dialogId"), p.get("fromSys")));
		return r("0");
	}

	private String[] loginLog(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return r("1");
		}
		logins.add(log(u.id, p.get("appVersion"), p.get("fromSys")));
		return r("0");
	}

	// ---- contracts and courses

	private String[] contracts(User u) {
		if (u == null) {
			return r("1", "");
		}
		StringBuilder sb = new StringBuilder("<Contracts>");
		for (Contract c : u.contracts) {
			sb.append("<Contract>");
			el(sb, "ContractId", c.id);
			sb.append("<AC>");
			for (String id : c.ac) {
				courseInfo(sb, u, courses.get(id), null);
			}
			sb.append("</AC><PC>");
			for (String id : c.pc) {
				courseInfo(sb, u, courses.get(id), null);
			}
			sb.append("</PC></Contract>");
		}
		return r("0", sb.append("</Contracts>").toString());
	}

	private String[] course(Course c) {
		if (c == null) {
			return r("1", "");
		}
		StringBuilder sb = new StringBuilder();
		courseInfo(sb, null, c, all(c.dialogs));
		return r("0", sb.toString());
	}

	/**
	 * The user's contract courses that are not learned yet, each with its dialogs not completed yet
	 * (GetPreviewCourse), or those dialogs as one list (GetPreviewTask).
	 */
	private String[] preview(User u, boolean byCourse) {
		if (u == null) {
			return r("1", "");
		}
		StringBuilder sb = new StringBuilder(byCourse ? "<Courses>" : "<list>");
		Set<Integer> listed = new LinkedHashSet<Integer>();
		for (Contract contract : u.contracts) {
			List<String> ids = new ArrayList<String>();
			Collections.addAll(ids, contract.ac);
			Collections.addAll(ids, contract.pc);
			for (String id : ids) {
				Course c = courses.get(id);
				if (status(u, c).equals("2")) {
					continue;
				}
				List<Dialog> open = new ArrayList<Dialog>();
				for (Dialog d : all(c.dialogs)) {
					if (!complete(u, d.id) && (byCourse || listed.add(d.id))) {
						open.add(d);
					}
				}
				if (byCourse) {
					courseInfo(sb, u, c, open);
				} else {
					for (Dialog d : open) {
						videoItem(sb, d);
					}
				}
			}
		}
		return r("0", sb.append(byCourse ? "</Courses>" : "</list>").toString());
	}

	/** Status for the user: "2" all dialogs completed, "1" some studied or visited, "3" not started. */
	private String status(User u, Course c) {
		boolean all = true;
		boolean some = false;
		for (int id : c.dialogs) {
			all &= complete(u, id);
			some |= record(u, id, false) != null;
			for (Log v : visits) {
				some |= v.userId == u.id && v.what.equals(Integer.toString(id));
			}
		}
		return all ? "2" : some ? "1" : "3";
	}

	private boolean complete(User u, int dialog) {
		Study s = record(u, dialog, false);
		return s != null && s.watch.equals("COMPLETE") && s.learn.equals("COMPLETE")
				&& s.speakProgress.equals("COMPLETE");
	}

	/** A <CourseInfo>; the status only with a user, the dialogs only when given. */
	private void courseInfo(StringBuilder sb, User u, Course c, List<Dialog> items) {
		sb.append("<CourseInfo>");
		el(sb, "CourseId", c.id);
		el(sb, "CourseName", c.name);
		el(sb, "ProductName", c.product);
		el(sb, "CourseStatus", u == null ? "" : status(u, c));
		el(sb, "CourseThumb", MEDIA + c.dialogs[0] + ".jpg");
		if (items != null) {
			for (Dialog d : items) {
				videoItem(sb, d);
			}
		}
		sb.append("</CourseInfo>");
	}

	// ---- versions and section files

	private String versionInfo() {
		StringBuilder sb = new StringBuilder("<VersionInfo>");
		el(sb, "appandroid", appVersion);
		el(sb, "androiddesc", "新版本 " + appVersion);
		el(sb, "appandroidurl", "http://www.sample-site.example/ec/ecapp/norvarex-" + appVersion + ".apk");
		el(sb, "appiosurl", "http://www.sample-site.example/ec/ecapp/ios.html");
		for (String section : SECTIONS) {
			String tag = section.equals("homeadv") ? "adv" : section;
			CRC32 crc = new CRC32();
			crc.update(files.get(section + ".xml").getBytes(StandardCharsets.UTF_8));
			el(sb, tag, crc.getValue());
			el(sb, tag + "url", SoapServer.BASE + "files/" + section + ".xml");
		}
		return sb.append("</VersionInfo>").toString();
	}

	/**
	 * The section files, made from the dialogs: one per category, business = education and workplace, the
	 * first of each category as recommendations and ads.
	 */
	private void sections() {
		String[] byType = { "daily", "travel", "education", "workplace" };
		Map<String, StringBuilder> lists = new LinkedHashMap<String, StringBuilder>();
		for (String section : SECTIONS) {
			lists.put(section, new StringBuilder("<list>"));
		}
		Set<Integer> types = new LinkedHashSet<Integer>();
		for (Dialog d : dialogs.values()) {
			videoItem(lists.get(byType[d.nType]), d);
			if (d.nType >= 2) {
				videoItem(lists.get("business"), d);
			}
			if (types.add(d.nType)) {
				videoItem(lists.get("recommend"), d);
				StringBuilder adv = lists.get("homeadv").append("<AdvItem>");
				el(adv, "name", "ad" + types.size());
				el(adv, "picUrl", MEDIA + d.id + ".jpg");
				el(adv, "jumpUrl", "http://www.sample-site.example/ec/ecapp/dialog-" + d.id + ".html");
				adv.append("</AdvItem>");
			}
		}
		for (Map.Entry<String, StringBuilder> e : lists.entrySet()) {
			files.put(e.getKey() + ".xml", e.getValue().append("</list>").toString());
		}
	}

	private void videoItem(StringBuilder sb, Dialog d) {
		sb.append("<VideoItem>");
		el(sb, "id", d.id);
		el(sb, "title", d.title);
		el(sb, "title_zh", d.titleZh);
		el(sb, "title_ja", "");
		el(sb, "picUrl", MEDIA + d.id + ".jpg");
		el(sb, "videoUrl", MEDIA + d.id + ".mp4");
		el(sb, "level", d.level);
		el(sb, "nType", d.nType);
		sb.append("</VideoItem>");
	}

	// ---- helpers

	/** The first user of fromSys (any when null) whose field equals value, ignoring case; none for "". */
	private User find(String field, String value, String fromSys) {
		for (User u : users.values()) {
			String v = field.equals("email") ? u.email
					: field.equals("mobile") ? u.mobile : field.equals("userName") ? u.userName : u.thirdUserId;
			if (value.length() > 0 && v.equalsIgnoreCase(value) && (fromSys == null || fromSys.equals(u.fromSys))) {
				return u;
			}
		}
		return null;
	}

	private User user(String id) {
		return users.get(num(id));
	}

	private User addUser(String fromSys, String userName, String email, String password, String mobile,
			String learnObjective) {
		User u = new User();
		u.id = users.isEmpty() ? 10001 : users.lastKey() + 1;
		u.fromSys = fromSys;
		u.userName = userName;
		u.email = email;
		u.password = password;
		u.mobile = mobile;
		u.learnObjective = learnObjective;
		users.put(u.id, u);
		return u;
	}

	/** The user's record of the dialog; made when missing and create is set, else null. */
	private Study record(User u, int dialog, boolean create) {
		Map<Integer, Study> records = studies.get(u.id);
		if (records == null && create) {
			studies.put(u.id, records = new HashMap<Integer, Study>());
		}
		Study s = records == null ? null : records.get(dialog);
		if (s == null && create) {
			records.put(dialog, s = new Study());
		}
		return s;
	}

	private List<Dialog> all(int[] ids) {
		List<Dialog> list = new ArrayList<Dialog>();
		for (int id : ids) {
			list.add(dialogs.get(id));
		}
		return list;
	}

	private static Log log(int userId, String what, String fromSys) {
		Log l = new Log();
		l.userId = userId;
		l.what = what;
		l.fromSys = fromSys;
		l.time = System.currentTimeMillis();
		return l;
	}

	private static String id(User u) {
		return Integer.toString(u.id);
	}

	/** A non-negative decimal int, or -1. */
	private static int num(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	private static String[] r(String... values) {
		return values;
	}

	static void el(StringBuilder sb, String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- seed state

	private void seed() {
		appVersion = "2.0.5";
		addDialog(10362, "Ordering Coffee", "点咖啡", 0, 0);
		addDialog(11039, "Meeting a New Friend", "结识新朋友", 0, 0);
		addDialog(10363, "Asking the Way", "问路", 1, 1);
		addDialog(10365, "Checking In at a Hotel", "酒店入住", 0, 1);
		addDialog(10366, "Choosing a Course", "选课", 1, 2);
		addDialog(10364, "A Job Interview", "求职面试", 2, 3);
		sections();
		addCourse("2101", "Daily Conversation", "Everyday English", 10362, 11039);
		addCourse("2102", "Getting Around", "Everyday English", 10363, 10365);
		addCourse("2201", "Study and Work", "Career English", 10366, 10364);

		User eme = addUser("eme", "emestudent", "", "eme123", "", "TS");
		Contract contract = new Contract();
		contract.id = "7001";
		contract.ac = new String[] { "2101", "2102" };
		contract.pc = new String[] { "2201" };
		eme.contracts.add(contract);
		eme.integral = 30;
		addStudy(eme, 10362, "COMPLETE", 85);
		addStudy(eme, 11039, "COMPLETE", 80);
		record(eme, 10363, true).watch = "COMPLETE";

		addUser("enguo", "Lily", "lily@enguo.example", md5("lily123"), "13900000002", "GZ").integral = 20;
		User tom = addUser("enguo", "Tom", "tom@enguo.example", md5("tom123"), "13700000003", "LX");
		tom.integral = 50;
		addStudy(tom, 10363, "COMPLETE", 90);
	}

	private void addDialog(int id, String title, String titleZh, int level, int nType) {
		Dialog d = new Dialog();
		d.id = id;
		d.title = title;
		d.titleZh = titleZh;
		d.level = level;
		d.nType = nType;
		dialogs.put(id, d);
	}

	private void addCourse(String id, String name, String product, int... dialogIds) {
		Course c = new Course();
		c.id = id;
		c.name = name;
		c.product = product;
		c.dialogs = dialogIds;
		courses.put(id, c);
	}

	private void addStudy(User u, int dialog, String progress, int score) {
		Study s = record(u, dialog, true);
		s.watch = progress;
		s.learn = progress;
		s.speakProgress = progress;
		s.speakScore = score;
	}
}

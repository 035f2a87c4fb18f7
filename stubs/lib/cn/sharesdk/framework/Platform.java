package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (sign-in and share service; no network). showUser signs a fixed user of
 * the platform in at once; the sign-in is kept in SharedPreferences until removeAccount.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int SHARE = 9;

	private final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return new PlatformDb(context.getSharedPreferences("ShareSDK_" + getName(), Context.MODE_PRIVATE));
	}

	public boolean isValid() {
		return getDb().getUserId().length() > 0;
	}

	public void removeAccount() {
		getDb().prefs.edit().clear().commit();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	/** Signs the platform's user in and reports its profile to the listener. */
	public void showUser(String account) {
		String name = getName();
		PlatformDb db = getDb();
		SharedPreferences.Editor e = db.prefs.edit();
		e.putString("userId", name.toLowerCase() + "-1001");
		e.putString("userName", name + "用户");
		e.putString("userIcon", "https://localhost:8765/media/dialog-11039.jpg");
		e.commit();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", db.getUserName());
		res.put("figureurl", db.getUserIcon());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** What OnekeyShare shares; only the fields the app's customize callback sets. */
	public static class ShareParams {
		private String titleUrl;
		private int shareType;

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}

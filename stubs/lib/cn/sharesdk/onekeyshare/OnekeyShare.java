package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Stand-in for ShareSDK's one-click share sheet (share service; no network, no sheet): show shares at once
 * to the platform set, else to QZone: it lets the customize callback adjust the share, then reports
 * completion to the callback. The texts and images are not kept.
 */
public class OnekeyShare {
	private String titleUrl;
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setViewToShare(View view) {
	}

	public void show(Context context) {
		final String name = platform != null ? platform : QZone.NAME;
		Platform target = new Platform(context) {
			@Override
			public String getName() {
				return name;
			}
		};
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitleUrl(titleUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		if (callback != null) {
			callback.onComplete(target, Platform.SHARE, new HashMap<String, Object>());
		}
	}
}

/*
 * Adjusts share parameters for each target platform just before the share SDK sends them. QZone
 * gets its own title link and WeChat friends gets share type 4. The other platforms it names, and
 * any platform it does not name, keep the parameters set by the caller.
 */
package com.norvarex.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class MyShareContentCustomize implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (QZone.NAME.equals(platform.getName()))
		{
			// This replaces the title URL set by the caller for QZone only.
			paramsToShare.setTitleUrl("http://www.sample-site.example/ec/ecapp/sharerank.html");
		}else if (TencentWeibo.NAME.equals(platform.getName())){
			
		}else if (Wechat.NAME.equals(platform.getName())){
			paramsToShare.setShareType(4);
		}else if(WechatMoments.NAME.equals(platform.getName())){
			
		}else if (QQ.NAME.equals(platform.getName())){
		}
	}

}

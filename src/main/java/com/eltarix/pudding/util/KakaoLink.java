package com.eltarix.pudding.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A KakaoTalk "send URL" link: the message and URL, with the sending app's id, version and name,
 * as a kakaolink://sendurl view intent that KakaoTalk opens with its friend picker.
 */
public class KakaoLink {

	private static final String KAKAO_LINK_BASE = "kakaolink://sendurl";
	private static final String KAKAO_LINK_API_VERSION = "2.0";

	private final Context mContext;
	private final Intent mIntent;

	/**
	 * Each value is URL-encoded with encoding, which is also sent so KakaoTalk decodes alike.
	 */
	public KakaoLink(Context context, String url, String appId, String appVer, String message,
			String appName, String encoding) throws UnsupportedEncodingException {
		mContext = context;

		// Parameters are appended in a fixed order; only apiver and type go in unencoded, since
		// they are constants.
		StringBuilder sb = new StringBuilder(KAKAO_LINK_BASE);
		sb.append("?msg=").append(URLEncoder.encode(message, encoding));
		sb.append("&url=").append(URLEncoder.encode(url, encoding));
		sb.append("&appid=").append(URLEncoder.encode(appId, encoding));
		sb.append("&appver=").append(URLEncoder.encode(appVer, encoding));
		sb.append("&appname=").append(URLEncoder.encode(appName, encoding));
		sb.append("&apiver=").append(KAKAO_LINK_API_VERSION);
		sb.append("&type=link");
		// The encoding name itself is encoded too; a plain name such as "UTF-8" passes through
		// unchanged.
		sb.append("&encoding=").append(URLEncoder.encode(encoding, encoding));

		mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	}

	/**
	 * True when an installed app (KakaoTalk) handles kakaolink:// links.
	 */
	public boolean isAvailable() {
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
		// startActivity needs for an implicit intent, so true means starting getIntent will find a
		// handler.
		return !mContext.getPackageManager()
				.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		// Returns the same instance every time, so changes a caller makes to it carry into later
		// calls.
		return mIntent;
	}
}

package com.ralvedor.worklifenab.data;

import android.content.ActivityNotFoundException;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

/**
 * A link whose click does nothing, instead of crashing, when no app can open it.
 */
public class SafeUrlSpan extends URLSpan {
	private static final String TAG = "SafeUrlSpan";

	public SafeUrlSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		try {
			super.onClick(widget);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No app opens " + getURL());
		}
	}

	/**
	 * Html.fromHtml with each link replaced by a SafeUrlSpan.
	 */
	public static Spanned parseSafeHtml(String html) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new SafeUrlSpan(span.getURL()), start, end, flags);
		}
		return text;
	}
}

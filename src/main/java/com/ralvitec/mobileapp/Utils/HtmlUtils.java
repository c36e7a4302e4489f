/*
 * Turns an HTML string into styled Spanned text, using the flag-taking Html.fromHtml from Android
 * N on and the older overload before.
 */
package com.ralvitec.mobileapp.Utils;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	@SuppressWarnings("deprecation")
	public static Spanned parseHtml(String strDescription) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return Html.fromHtml(strDescription, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(strDescription);
		}
	}
}

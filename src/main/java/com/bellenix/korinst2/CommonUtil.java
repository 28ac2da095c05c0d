package com.bellenix.korinst2;

import android.content.Context;

public class CommonUtil {
	/**
	 * The language code of the context's current locale, e.g. "ko".
	 */
	public static String getLanguage(Context context) {
		// Reads only the primary locale; with a list of several locales set, the others are not
		// consulted.
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}

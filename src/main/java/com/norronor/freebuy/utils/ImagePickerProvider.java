/*
 * FileProvider subclass whose authority is the package name with ".provider" appended.
 */
package com.norronor.freebuy.utils;

import android.content.Context;

public class ImagePickerProvider extends android.support.v4.content.FileProvider {
	
	public static String getAuthority(Context context) {
		// For a package "a.b" this gives "a.b.provider"; FileProvider matches it against the
		// provider's declared authority.
		return context.getPackageName() + ".provider";
	}

}

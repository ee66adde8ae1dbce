package com.zennobex.android.jgxcore;

import android.content.Context;

import java.io.File;

/**
 * The folders the engine reads and writes its files in.
 */
public class JNIFileLoader {
	public File mTempDir = null;

	public JNIFileLoader(Context ctx) {
		mTempDir = new File(ctx.getCacheDir(), "temp");
		// Creates any missing parent folders as well; a folder that already exists is left as it
		// is.
		mTempDir.mkdirs();
	}
}

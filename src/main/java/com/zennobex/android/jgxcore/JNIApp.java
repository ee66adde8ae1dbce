package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import java.util.Hashtable;

/**
 * What the native engine talks to: the properties, the game screen and the objects that show
 * dialogs and ads for it.
 */
public class JNIApp {
	static {
		// The native methods below resolve only once this library is loaded, so it loads when the
		// class is first used.
		System.loadLibrary("jgxgpv3");
	}

	public Activity mMainActivity = null;
	public FrameLayout mGameFrame = null;
	public GLSurfaceView mGLView = null;
	public JNIFileLoader mFileLoader = null;
	public JNIDialog mDialog = null;
	public JNIAdSystem mAdSystem = null;

	/**
	 * Hashtable refuses nulls: put throws NullPointerException on a null key or value, and get
	 * throws on a null key.
	 */
	private Hashtable<String, String> mProperties = new Hashtable<String, String>();

	public void setProperty(String key, String value) {
		mProperties.put(key, value);
	}

	public String getProperty(String key) {
		return mProperties.get(key);
	}

	public native void onLineInput(int button, String text);
	public native void onOpenOrTakeDone(String path);
	public native void nativeInit();
	public native void nativeResize(int width, int height);
	public native void nativeRender();
}

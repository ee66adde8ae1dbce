/*
 * Builds the game's screen and connects the Android lifecycle to the shared JNIApp. onCreate fills
 * JNIApp's fields with this activity, a frame holding a GLSurfaceView, a file loader, a dialog
 * helper and an ad system. The GL renderer passes surface creation, size changes and each frame to
 * the native methods. Dialog callbacks and activity results go to the JNIDialog, and pause and
 * resume go to both the JNIDialog and the GL view.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: a frame holding the GL view the engine draws in, and the objects the
 * engine uses for dialogs, files and ads.
 */
public class SimpleActivity extends Activity {
	public JNIApp mMainApp = new JNIApp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainApp.mMainActivity = this;
		mMainApp.mGameFrame = new FrameLayout(this);
		mMainApp.mGLView = new GLSurfaceView(this);
		// These callbacks run on the GL view's rendering thread rather than the UI thread, so
		// nativeInit, nativeResize and nativeRender are all called there.
		mMainApp.mGLView.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				mMainApp.nativeInit();
			}
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mMainApp.nativeResize(width, height);
			}
			public void onDrawFrame(GL10 gl) {
				mMainApp.nativeRender();
			}
		});
		mMainApp.mGameFrame.addView(mMainApp.mGLView);
		setContentView(mMainApp.mGameFrame);

		// The helpers are made last and each is handed the same JNIApp, which by now already holds
		// the activity, the frame and the GL view.
		mMainApp.mFileLoader = new JNIFileLoader(this);
		mMainApp.mDialog = new JNIDialog(mMainApp);
		mMainApp.mAdSystem = new JNIAdSystem(mMainApp);
		mMainApp.mAdSystem.initAd();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return mMainApp.mDialog.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		mMainApp.mDialog.onPrepareDialog(id, dialog);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mMainApp.mDialog.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMainApp.mDialog.onPause();
		mMainApp.mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMainApp.mDialog.onResume();
		mMainApp.mGLView.onResume();
	}
}

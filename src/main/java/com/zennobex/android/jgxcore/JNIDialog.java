/*
 * Lets code on other threads open modal Android dialogs and get their answers. It also drives a
 * progress dialog and an on-screen line-input bar, and starts image picking or camera capture. The
 * blocking calls store their title and text in shared fields, post a dialog id to mDialogHandler,
 * and wait on mLocker while mShowDialog is true. onCreateDialog and onPrepareDialog read those
 * fields, and the dialog listeners write mReturnCode and mText back before a dismiss clears the
 * flag and notifies. Picked or captured images return through onActivityResult, which rescales
 * each one into a JPEG in the temp directory and passes its path to mMainApp.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bridges blocking native calls to Android UI dialogs. The caller's thread blocks on mLocker until
 * the dialog is dismissed (a button dismisses it too), or a pause or resume releases it, so none
 * of the blocking methods may run on the UI thread.
 */
public class JNIDialog {

	/**
	 * Dialog ids serve both as mDialogHandler message codes and as the ids passed to showDialog.
	 * DIALOG_FIRST through DIALOG_LAST, 1 to 6, is the range that onPause and onResume treat as a
	 * dialog to end.
	 */
	private final int DIALOG_FIRST = 1;
	private final int DIALOG_ALERT = 1;
	private final int DIALOG_PROMPT = 2;
	private final int DIALOG_TEXT = 3;
	private final int DIALOG_PASSWORD = 4;
	private final int DIALOG_OPENFILE = 5;
	private final int DIALOG_CAMERA = 6;
	private final int DIALOG_LAST = 6;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to tell a picked
	 * image from a camera shot.
	 */
	private final int ACTION_OPENFILE = 1;
	private final int ACTION_TAKEPHOTO = 2;
	
	private JNIApp mMainApp = null;

	/**
	 * Id of the last message mDialogHandler handled. onPause and onResume dismiss this id and then
	 * reset it to 0, so a second call does nothing.
	 */
	private int mDialogID = 0;
	/**
	 * Monitor the blocking calls wait on; every dialog listener notifies it after writing its
	 * result.
	 */
	public Object mLocker = new Object();
	/**
	 * True from the start of a blocking call until its dialog is dismissed or a pause or resume
	 * ends it. The wait loops test it, so a notify on its own never releases a caller.
	 */
	public Boolean mShowDialog = false;
	/**
	 * 1 after OK; 0 after Cancel, dismissal, pause or resume.
	 */
	private int mReturnCode = 0;
	/**
	 * The caller writes the title and text, and onPrepareDialog shows them. The OK handlers of the
	 * text and password dialogs write the entered text back into mText.
	 */
	private String mTitle = null;
	private String mText = null;
	/**
	 * -1 selects a spinner in showProgressDialog; any other value is the bar's maximum.
	 */
	private int mMaxValue = 0;
	/**
	 * File the camera app writes to. It is set when the capture intent starts and read in
	 * onActivityResult.
	 */
	private File mTakenPhoto = null;

	/**
	 * Each content view is built once in the constructor and reused every time its dialog is
	 * shown, so onPrepareDialog only changes its text.
	 */
	private LinearLayout mAlertLayout = null;
	private TextView mAlertText = null;

	private LinearLayout mPromptLayout = null;
	private TextView mPromptText = null;

	private LinearLayout mTextLayout = null;
	private TextView mTextTitle = null;
	private EditText mTextEdit = null;

	private LinearLayout mPasswordLayout = null;
	private TextView mPasswordTitle = null;
	private EditText mPasswordEdit = null;

	/**
	 * Current progress dialog, or null when none has been created since the last dismiss.
	 */
	private ProgressDialog mProgress = null;
	
	/**
	 * Line-input bar laid over mGameFrame. The three strings hold the texts startLineInput stores
	 * for mLineInputHandler to apply.
	 */
	private LinearLayout mLineInputLayout = null;
	private EditText mLineInputEditText = null;
	private Button mLineInputButton1 = null;
	private Button mLineInputButton2 = null;
	private String mLineInputText = "";
	private String mLineInputButton1Text = "";
	private String mLineInputButton2Text = "";

	/**
	 * mMainApp's activity and mGameFrame must already exist, because every view is created with
	 * that activity and the bar is added to that frame here.
	 */
	public JNIDialog(JNIApp app) {
		mMainApp = app;

		mAlertLayout = new LinearLayout(mMainApp.mMainActivity);
		mAlertLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mAlertLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mAlertText = new TextView(mMainApp.mMainActivity);
		mAlertText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mAlertLayout.addView(mAlertText);

		mPromptLayout = new LinearLayout(mMainApp.mMainActivity);
		mPromptLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mPromptLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mPromptText = new TextView(mMainApp.mMainActivity);
		mPromptText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPromptLayout.addView(mPromptText);

		mTextLayout = new LinearLayout(mMainApp.mMainActivity);
		mTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextLayout.setOrientation(LinearLayout.VERTICAL);
		mTextLayout.setPadding(20, 0, 20, 0);
		mTextTitle = new TextView(mMainApp.mMainActivity);
		mTextTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTextLayout.addView(mTextTitle);
		mTextEdit = new EditText(mMainApp.mMainActivity);
		mTextEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTextEdit.setHorizontallyScrolling(true);
		mTextLayout.addView(mTextEdit);

		mPasswordLayout = new LinearLayout(mMainApp.mMainActivity);
		mPasswordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mPasswordLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mPasswordLayout.setOrientation(LinearLayout.VERTICAL);
		mPasswordLayout.setPadding(20, 0, 20, 0);
		mPasswordTitle = new TextView(mMainApp.mMainActivity);
		mPasswordTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mPasswordLayout.addView(mPasswordTitle);
		mPasswordEdit = new EditText(mMainApp.mMainActivity);
		mPasswordEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mPasswordLayout.addView(mPasswordEdit);
		
		mLineInputLayout = new LinearLayout(mMainApp.mMainActivity);
		// The widths 400, 200 and 80 are raw pixel sizes, as layout params take them.
		mLineInputLayout.setLayoutParams(new FrameLayout.LayoutParams(400, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mLineInputEditText = new EditText(mMainApp.mMainActivity);
		mLineInputEditText.setLayoutParams(new FrameLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mLineInputLayout.addView(mLineInputEditText);
		mLineInputButton1 = new Button(mMainApp.mMainActivity);
		mLineInputButton1.setLayoutParams(new FrameLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		mLineInputLayout.addView(mLineInputButton1);
		// Button 1 reports 1 to onLineInput and button 2 reports 0. Both hide the bar and the soft
		// keyboard first.
		mLineInputButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLineInputLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
				}
				if (mMainApp.mGLView != null) {
					// The text is read when the queued task runs on mGLView, not at the click.
					// Nothing is sent when mGLView is null.
					mMainApp.mGLView.queueEvent(new Runnable() {
						public void run() {
							mMainApp.onLineInput(1, mLineInputEditText.getText().toString());							
						}
					});
				}
			}
		});
		mLineInputButton2 = new Button(mMainApp.mMainActivity);
		mLineInputButton2.setLayoutParams(new FrameLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		mLineInputLayout.addView(mLineInputButton2);
		mLineInputButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLineInputLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
				}
				if (mMainApp.mGLView != null) {
					mMainApp.mGLView.queueEvent(new Runnable() {
						public void run() {
							mMainApp.onLineInput(0, mLineInputEditText.getText().toString());							
						}
					});
				}
			}
		});

		// The bar starts invisible and stays in the frame; mLineInputHandler only changes its
		// visibility.
		mLineInputLayout.setVisibility(View.INVISIBLE);
		mMainApp.mGameFrame.addView(mLineInputLayout);

	}

	/**
	 * Blocks until the alert is closed, and the OK result is dropped. The caller must not be on
	 * mDialogHandler's thread, which has to stay free to show the dialog.
	 */
	public void alert(String text) {
		mShowDialog = true;
		mText = text;
		mTitle = "";
		mDialogHandler.sendEmptyMessage(DIALOG_ALERT);
		synchronized (mLocker) {
			try {
				// The dismiss listener, or a pause or resume, clears mShowDialog. A button's notify
				// comes before its dialog's dismiss, so the caller waits on until the dismiss and
				// the next call cannot be woken by it.
				while (mShowDialog) mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		// Cleared again because an interrupt leaves the loop through the catch while the flag is
		// still true.
		mShowDialog = false;
	}

	/**
	 * Returns 1 for OK, and 0 for Cancel, back key, outside touch, pause or resume.
	 */
	public int prompt(String text) {
		mShowDialog = true;
		mText = text;
		mTitle = "";
		mDialogHandler.sendEmptyMessage(DIALOG_PROMPT);
		synchronized (mLocker) {
			try {
				// The OK and Cancel handlers and the dismiss listener each notify. The dismiss,
				// which comes last, releases this wait.
				while (mShowDialog) mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		mShowDialog = false;
		return mReturnCode;
	}

	/**
	 * Returns the edited text after OK, and otherwise the text passed in. For example, with "abc"
	 * passed in, the call returns "xyz" if the user types xyz and presses OK, and "abc" on Cancel.
	 */
	public String getText(String title, int maxcnt, int flag, String text) {
		mShowDialog = true;
		mTitle = title;
		mText = text;
		mDialogHandler.sendEmptyMessage(DIALOG_TEXT);
		synchronized (mLocker) {
			try {
				while (mShowDialog) mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		mShowDialog = false;
		// mReturnCode is reset to 0 when the message is handled, so only an OK in this dialog
		// gives 1.
		if (mReturnCode == 1) {
			return mText;
		} else {
			return text;
		}
	}

	/**
	 * Returns null on Cancel, dismiss, or pause. mText is cleared before showing, so the field
	 * that onPrepareDialog fills starts empty.
	 */
	public String getPassword(String title, int maxcnt) {
		mShowDialog = true;
		mTitle = title;
		mText = "";
		mDialogHandler.sendEmptyMessage(DIALOG_PASSWORD);
		synchronized (mLocker) {
			try {
				while (mShowDialog) mLocker.wait();
			} catch (InterruptedException e) {
			}
		}
		mShowDialog = false;
		if (mReturnCode == 1) {
			return mText;
		} else {
			return null;
		}
	}

	/**
	 * Called from another thread, it runs on mDialogHandler's thread. A max of -1 selects an
	 * indeterminate spinner, and any other value selects a bar from 0 to max. Any earlier progress
	 * dialog is cancelled first, so only one exists at a time.
	 */
	public void showProgressDialog(String text, int max) {
		// The Runnable re-enters this method on mDialogHandler's thread. There postToUiThread
		// returns false and the body runs, with text and max captured for that later run.
		if (postToUiThread(new Runnable() { public void run() { showProgressDialog(text, max); } })) {
			return;
		}
		// Any earlier dialog is cancelled first, so it is not left on screen without a reference.
		dimissProgressDialog();
        mShowDialog = true;
        mText = text;
        mMaxValue = max;
        try {
        	mProgress = new ProgressDialog(mMainApp.mMainActivity);
        	if (-1 == mMaxValue) {
        		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	}
        	else {
        		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        		mProgress.setMax(mMaxValue);
        	}
        	mProgress.setMessage(mText);
        	// Not cancelable by the user, so only dimissProgressDialog closes it.
        	mProgress.setCancelable(false);
        	mProgress.show();
        }
        catch(Exception ex) {
        }
	}
	
	/**
	 * Called from another thread, posts the call to mDialogHandler's thread and returns true.
	 */
	private boolean postToUiThread(Runnable call) {
		// The same looper means the caller is already on mDialogHandler's thread, so the body must
		// run inline rather than be posted again.
		if (Looper.myLooper() == mDialogHandler.getLooper()) {
			return false;
		}
		mDialogHandler.post(call);
		return true;
	}

	/**
	 * The value is ignored when no progress dialog exists. It takes the same thread hop as
	 * showProgressDialog.
	 */
	public void setProgressValue(int value) {
		if (postToUiThread(new Runnable() { public void run() { setProgressValue(value); } })) {
			return;
		}
		if (mProgress != null) {
			mProgress.setProgress(value);
		}
	}

	/**
	 * With mProgress null, nothing on screen changes, but mShowDialog and mProgress are still
	 * cleared.
	 */
	public void dimissProgressDialog() {
		if (postToUiThread(new Runnable() { public void run() { dimissProgressDialog(); } })) {
			return;
		}
		try {
			if (mProgress != null) {
				mProgress.cancel();
			}
		}
		catch(Exception ex) {    	   		
		}
		mShowDialog = false;
		mProgress = null;
	}

	/**
	 * Returns at once. The image arrives later through onActivityResult, and nothing is reported
	 * if the user cancels.
	 */
	public void takePhoto() {
		mDialogHandler.sendEmptyMessage(DIALOG_CAMERA);
	}
	
	public void openFile() {
		mDialogHandler.sendEmptyMessage(DIALOG_OPENFILE);
	}
	
	/**
	 * Type 1 or 2 shows the bar with these texts and type 0 hides it; mLineInputHandler ignores
	 * other values. The texts are stored before the message is sent, so the handler sees them.
	 */
	public void startLineInput(int type, String text, String btn1text, String btn2text) {
		mLineInputText = text;
		mLineInputButton1Text = btn1text;
		mLineInputButton2Text = btn2text;
		mLineInputHandler.sendEmptyMessage(type);
	}
	
	public void stopLineInput() {
		mLineInputHandler.sendEmptyMessage(0);
	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it runs on the looper of
	 * the thread that constructs JNIDialog. showDialog and startActivityForResult are called from
	 * that thread.
	 */
	public Handler mDialogHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Recorded for every message, including the file and camera ones, so onPause and
			// onResume know which id to dismiss.
			mDialogID = msg.what;
			switch (msg.what) {
			case DIALOG_ALERT:
			case DIALOG_PROMPT:
			case DIALOG_TEXT:
			case DIALOG_PASSWORD:
				// A dismiss gives 0 even when an earlier dialog was answered with OK.
				mReturnCode = 0;
				mMainApp.mMainActivity.showDialog(mDialogID);
				break;
			case DIALOG_OPENFILE:{
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
					i.setType("image/*");
					mMainApp.mMainActivity.startActivityForResult(i, ACTION_OPENFILE);    
				}
				break;
			case DIALOG_CAMERA:{
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Named from the current time in milliseconds, such as 1234.jpg, in
					// mFileLoader's temp directory. EXTRA_OUTPUT asks the camera to write the full
					// image to that file.
					mTakenPhoto = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", System.currentTimeMillis()));
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakenPhoto));
					mMainApp.mMainActivity.startActivityForResult(cameraIntent, ACTION_TAKEPHOTO);
				}
				break;
			}
		}  
	};  

	/**
	 * Also bound to the constructing thread's looper, since views may only be changed from the
	 * thread that made them.
	 */
	public Handler mLineInputHandler = new Handler() {
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager)mMainApp.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (msg.what) {
			case 0:
				mLineInputLayout.setVisibility(View.GONE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(mLineInputEditText.getWindowToken(), 0);
				}
				break;
			case 1: case 2:
				mMainApp.mGameFrame.bringChildToFront(mLineInputLayout);
				mLineInputLayout.setVisibility(View.VISIBLE);
				mMainApp.mGameFrame.bringChildToFront(mLineInputLayout);
				// The texts are applied on every show, so each startLineInput replaces whatever
				// the user typed before.
				mLineInputEditText.setText(mLineInputText);
				mLineInputButton1.setText(mLineInputButton1Text);
				mLineInputButton2.setText(mLineInputButton2Text);
				if (imm != null){
					imm.showSoftInput(mLineInputEditText, 0);
				}
				break;
			}
		}  
	};  

	/**
	 * Matches Activity's managed-dialog callback, which builds the dialog for an id once and then
	 * reuses it. Text that changes per show belongs in onPrepareDialog, and the listeners attached
	 * here serve every later show.
	 */
	public Dialog onCreateDialog(int id) {    
		Dialog pDialog = null;

		mReturnCode = 0;
		// Button labels come from mMainApp's properties, with English as the fallback when a key
		// is missing.
		String textOK = mMainApp.getProperty("OK");
		if (textOK == null) textOK = "OK";
		
		String textCancel = mMainApp.getProperty("Cancel");
		if (textCancel == null) textCancel = "Cancel";

		switch (id) {
		case DIALOG_ALERT:
			pDialog = new AlertDialog.Builder(mMainApp.mMainActivity).setTitle(mTitle).setView(mAlertLayout)
					.setPositiveButton(textOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 1;
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					}).create();
			// Covers back-key and outside-touch dismissal. A button click also dismisses the
			// dialog, and only this dismiss releases the waiter.
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mShowDialog = false;
						mLocker.notify();
					}
				}
			});
			break;
		case DIALOG_PROMPT:
			pDialog = new AlertDialog.Builder(mMainApp.mMainActivity).setTitle(mTitle).setView(mPromptLayout)
					.setPositiveButton(textOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 1;
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					})
					.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 0;
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					}).create();
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mShowDialog = false;
						mLocker.notify();
					}
				}
			});
			break;
		case DIALOG_TEXT:
			mTextEdit.setText(mText);
			mTextTitle.setText(mTitle);
			pDialog = new AlertDialog.Builder(mMainApp.mMainActivity).setTitle("").setView(mTextLayout)
					.setPositiveButton(textOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 1;
							// Read before the dismiss that follows the click, so mText holds the
							// entry when the caller wakes.
							mText = mTextEdit.getText().toString();
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					})
					.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 0;
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					}).create();
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mShowDialog = false;
						mLocker.notify();
					}
				}
			});
			break;
		case DIALOG_PASSWORD:
			mPasswordEdit.setText("");
			mPasswordTitle.setText(mTitle);
			pDialog = new AlertDialog.Builder(mMainApp.mMainActivity).setTitle("").setView(mPasswordLayout)
					.setPositiveButton(textOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 1;
							// As with the text dialog, the entry is stored before the dismiss
							// releases getPassword.
							mText = mPasswordEdit.getText().toString();
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					})
					.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mReturnCode = 0;
							synchronized (mLocker) {
								mLocker.notify();
							}
						}
					}).create();
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (mLocker) {
						mShowDialog = false;
						mLocker.notify();
					}
				}
			});
			break;
		// Returns null for the file id and for any id not listed, since file picking uses an
		// intent instead of a dialog.
		case DIALOG_OPENFILE:
			break;
		}

		return pDialog;
	}

	/**
	 * Refreshes the reused views from mTitle and mText before each show. The text and password
	 * dialogs put the title in their own TextView and blank the dialog's title bar.
	 */
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ALERT:
			dialog.setTitle(mTitle);
			mAlertText.setText(mText);
			break;
		case DIALOG_PROMPT:
			dialog.setTitle(mTitle);
			mPromptText.setText(mText);
			break;
		case DIALOG_TEXT:
			mTextEdit.setText(mText);
			mTextTitle.setText(mTitle);
			dialog.setTitle("");
			break;
		case DIALOG_PASSWORD:
			mPasswordTitle.setText(mTitle);
			mPasswordEdit.setText(mText);
			dialog.setTitle("");
			break;
		}
	}
	
	/**
	 * Only RESULT_OK is handled, so a cancelled pick or capture never produces a callback.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data){
			switch(reqCode){  
				case ACTION_OPENFILE:  
					if(resultCode==Activity.RESULT_OK){  
						try {
							Uri uri = data.getData();
							ContentResolver cr = mMainApp.mMainActivity.getContentResolver();
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// Two passes. The first sets only outWidth and outHeight, and the
							// second decodes the pixels with the sample size chosen from them.
							opts.inSampleSize = 1;
							opts.inJustDecodeBounds = true;
							decodeAndClose(cr.openInputStream(uri), opts);
							// BitmapFactory sets width and height to -1 when the bounds pass
							// cannot read the image, and then the sample size stays 1.
							if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
								// JNIGraphUtils picks the sample size, given 800 and 800*600 =
								// 480000.
								opts.inSampleSize = JNIGraphUtils.computeSampleSize(opts, 800, 800*600);
							}
							opts.inJustDecodeBounds = false;
							opts.inDither = false; 
							// The stream is opened again because the bounds pass consumed the
							// first one. Each is closed once decoded.
							Bitmap bitmap = decodeAndClose(cr.openInputStream(uri), opts);
							// Named by the hash of the URI string, so picking the same URI again
							// replaces the same file. A negative hash gives names such as -42.jpg.
							File temp = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", uri.toString().hashCode()));
							if (temp.exists()) {
								temp.delete();
							}
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp));
							try {
								// Re-encoded as JPEG at quality 50. A null bitmap from a failed
								// decode throws here, the exception is swallowed, and
								// onOpenOrTakeDone is not called.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
								bos.flush();
							} finally {
								bos.close();
							}
							mMainApp.onOpenOrTakeDone(temp.getAbsolutePath());
						}
						catch(Exception ex) {
						}
					}  
					break;
				case ACTION_TAKEPHOTO:
					if(resultCode==Activity.RESULT_OK) {  
						try {
							// Skipped when the camera wrote no readable file; mTakenPhoto is
							// cleared either way.
							if (mTakenPhoto != null && mTakenPhoto.canRead()) {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 1;
								opts.inJustDecodeBounds = true;
								decodeAndClose(new FileInputStream(mTakenPhoto), opts);
								if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
									opts.inSampleSize = JNIGraphUtils.computeSampleSize(opts, 800, 800*600);
								}
								opts.inJustDecodeBounds = false;
								opts.inDither = false; 
								Bitmap bitmap = decodeAndClose(new FileInputStream(mTakenPhoto), opts);
								// Uses the hash of the capture's file name, so a shot saved as
								// 1234.jpg becomes a different file and the capture can be deleted
								// after the callback.
								File temp = new File(mMainApp.mFileLoader.mTempDir, String.format("%d.jpg", mTakenPhoto.getName().hashCode()));
								if (temp.exists()) {
									temp.delete();
								}
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp));
								try {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
									bos.flush();
								} finally {
									bos.close();
								}
								mMainApp.onOpenOrTakeDone(temp.getAbsolutePath());
								// The full-size capture is removed once the scaled copy has been
								// handed over.
								mTakenPhoto.delete();
							}
							mTakenPhoto = null;
						}
						catch(Exception ex) {
						}
					}  
					break;
			}		
	}

	/**
	 * Decodes the stream with these options, and closes it.
	 */
	private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options opts) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			// The stream is closed even when decoding throws or returns null.
			in.close();
		}
	}

	/**
	 * Ends an open blocking dialog as if it were cancelled. The flag is cleared and the waiter
	 * notified before dismissDialog, so the caller still returns 0 if that call throws.
	 */
	public void onResume() {
		if (mShowDialog && mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) {
			mReturnCode = 0;
			mShowDialog = false;
			synchronized (mLocker) {
				mLocker.notify();
			}
			try {
				mMainApp.mMainActivity.dismissDialog(mDialogID);
			} catch (Exception ex) {
			}
			mDialogID = 0;
		}
	}

	/**
	 * Works the same as onResume, so a dialog that is open when the activity pauses returns 0 to
	 * its caller instead of holding it through the pause.
	 */
	public void onPause() {
		if (mShowDialog && mDialogID >= DIALOG_FIRST && mDialogID <= DIALOG_LAST) {
			mReturnCode = 0;
			mShowDialog = false;
			synchronized (mLocker) {
				mLocker.notify();
			}
			try {
				mMainApp.mMainActivity.dismissDialog(mDialogID);
			} catch (Exception ex) {
			}
			mDialogID = 0;
		}
	}

}

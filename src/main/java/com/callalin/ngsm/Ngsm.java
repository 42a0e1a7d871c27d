/*
 * Java side of the native "ngsm" library, exposed as one eagerly built singleton. ngsmInit checks
 * its arguments, passes the activity, context, this instance and key to native init, and wraps the
 * window callback so touch and drag positions are reported to native code. onInitComplete,
 * onRunComplete and onAbuseDetect are the public callback entry points. onInitComplete unlocks
 * ngsmRun, and onRunComplete delivers the stored run listener's result. An abuse report is first
 * offered to the activity's own onAbuseDetected method and otherwise shown as a blocking dialog
 * that can send the user home and end the process. The class also declares the native
 * secured-value operations used by the NgsmByte, NgsmInt, NgsmInt64, NgsmFloat and NgsmDouble
 * wrappers.
 */
package com.callalin.ngsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm{
	/**
	 * Java-side version returned by getVersion; getNativeVersion asks the loaded library instead.
	 */
	static final String VERSION = "4.7.0";
	private Activity m_Activity = null;
	private Context m_Context = null;
	private OnInitListener m_initListener;
	private OnRunListener m_runListener;
	/**
	 * Held while an abuse dialog is showing and released by its OK button.
	 */
	private Lock m_Lock = new ReentrantLock();
	private boolean m_bInit = false;
	private boolean m_bExit = false;
	/**
	 * Set only by onInitComplete and checked by ngsmRun before any native run call.
	 */
	private boolean m_bInitComplete = false;

	private Ngsm()
	{    
		// The native library loads inside the constructor, so it is in place before any native
		// method of the singleton is called.
		System.loadLibrary("ngsm");
	}

	/**
	 * Created during class initialization, so the first reference to Ngsm loads the library.
	 */
	private static Ngsm m_Instance = new Ngsm();

	public String getNativeVersion()
	{
		return ngsmNativeVersion();
	}
	
	public String getVersion()
	{
		return VERSION;
	}

	public static Ngsm getInst()
	{
		return m_Instance;
	}

	/**
	 *  초기화
	 * @param activity
	 * @param nKey
	 * @param initListener 초기화 리스너
	 */

	public void ngsmInit(Activity activity, int nKey, OnInitListener initListener)
	{
		// A zero key counts as invalid; the listener, if any, is told at once and nothing native
		// is called.
		if(null == activity || 0 == nKey)
		{
			if(null != initListener)
			{
				initListener.onInit(new NgsmResult(NgsmResult.INVALID_PARAMETER, "invalid parameters."));
			}

			return;
		}

		//액티비티 설정 및 초기화 시도
		m_bInit = true;
		m_Activity = activity;
		m_Context = m_Activity.getBaseContext();
		m_initListener = initListener;

		// This instance is handed to native code, and the completion and abuse methods below are
		// the entry points it can call on it.
		ngsmNativeInit(m_Activity, m_Context, m_Instance, nKey);

		Window window = m_Activity.getWindow();
		// The current callback is read before it is replaced so that the wrapper can forward every
		// event to it.
		Window.Callback callback = window.getCallback();

		window.setCallback(new NgsmWindowCallback(callback));
	}

	/**
	 * 활성화 시킵니다.
	 */
	public void ngsmResume()
	{
		ngsmNativeResume();
	}

	/**
	 * 비활성화 시킵니다.
	 */
	public void ngsmPause()
	{
		ngsmNativePause();
	}

	public void ngsmLoad()
	{
	}

	/**
	 * 실행합니다.
	 * @param searchUrl
	 * @param key
	 * @param runListener 실행 리스너
	 */
	public void ngsmRun(String searchUrl, String key, OnRunListener runListener)
	{
		// Runs are refused until onInitComplete has been called, whatever response code that call
		// carried.
		if(false == m_bInitComplete)
		{
			if(null != runListener)
			{
				runListener.onRun(new NgsmResult(NgsmResult.INIT_NOT_FINISH, "init is not finish"));
			}

			return;
		}

		if(null == searchUrl || searchUrl.isEmpty() || null == key || key.isEmpty())
		{
			if(null != runListener)
			{
				runListener.onRun(new NgsmResult(NgsmResult.INVALID_PARAMETER, "invalid parameters."));
			}

			return;
		}

		// Only the latest run listener is kept; onRunComplete reports to whichever listener is
		// stored when it fires.
		m_runListener = runListener;
		ngsmNativeRun(searchUrl, key);
	}

	/**
	 * 어뷰징 정보가 업데이트 되었을 때 호출됩니다. (콜백)
	 * @param nView
	 * @param strAbuseMsg
	 * @param isExit
	 */
	public void onAbuseDetect(int nView, String strAbuseMsg, boolean isExit)
	{
		// Dialog fallback: used when the activity does not implement OnAbuseListener or when the
		// reflective call fails.
		if(m_Activity instanceof OnAbuseListener &&
		   true == ShowMsgBoxFromGame(nView, strAbuseMsg, "onAbuseDetected"))
		{
			return;
		}

		ShowMsgBox(strAbuseMsg, isExit);
	}

	/**
	 * 초기화 완료시 호출됩니다. (콜백)
	 * @param nResponse
	 */
	public void onInitComplete(int nResponse)
	{
		// The flag is set even for a failure code, so ngsmRun's gate opens after any completion.
		m_bInitComplete = true;

		if(null != m_initListener)
		{
			// The fail text is passed every time, but NgsmResult keeps "Success" when nResponse is
			// SUCCESS (0).
			m_initListener.onInit(new NgsmResult(nResponse, "ngsm initialize fail."));
		}
	}

	/**
	 * 실행 요청에 대한 응답입니다.
	 * @param nResponse
	 */
	public void onRunComplete(int nResponse)
	{
		if(null != m_runListener)
		{
			m_runListener.onRun(new NgsmResult(nResponse, "ngsm running fail."));
		}
	}

	private native void ngsmNativeInit(Activity act, Context ctx, Ngsm ng, int key);
	private native void ngsmNativeResume();
	private native void ngsmNativePause();
	private native String ngsmNativeVersion();
	private native void ngsmNativeRun(String search_url, String key);
	/**
	 * Declared public, unlike the private native calls above.
	 */
	public native String GetNgsmToken(String npaCode, String npsn); // looked up by name (NXPNgsm.getNgsmToken)
	private native void ngsmNativeSetTouchPosition(float x, float y);
	private native void ngsmNativeSetDragPosition(float x, float y, float vx, float vy, int index);

	/**
	 * Secured-value operations keyed by a long handle: the long-based set serves the byte, int and
	 * long wrappers, and the float and double sets serve their own wrappers.
	 */
	public native boolean ngsmNativeAddSecuData(long shandle, long value);
	public native long ngsmNativeCreateSecuData(int nType);
	public native void ngsmNativeReleaseSecuData(long shandle);
	public native void ngsmNativeReleaseSecuDataAll();
	public native long ngsmNativeGetSecuData(long shandle);
	public native boolean ngsmNativeSetSecuData(long shandle, long value);
	public native boolean ngsmNativeSubSecuData(long shandle, long value);

	public native boolean ngsmNativeAddSecuDataFloat(long shandle, float value);
	public native float ngsmNativeGetSecuDataFloat(long shandle);
	public native boolean ngsmNativeSetSecuDataFloat(long shandle, float value);
	public native boolean ngsmNativeSubSecuDataFloat(long shandle, float value);

	public native boolean ngsmNativeAddSecuDataDouble(long shandle, double value);
	public native double ngsmNativeGetSecuDataDouble(long shandle);
	public native boolean ngsmNativeSetSecuDataDouble(long shandle, double value);
	public native boolean ngsmNativeSubSecuDataDouble(long shandle, double value);

	private void ShowMsgBox(final String strAbuseMsg, final boolean isExit) {
		// This is also stored in a field, but the OK handler reads the value captured from this
		// call.
		m_bExit = isExit;

		// The dialog must be built and shown on the UI thread, since abuse reports may arrive on
		// another thread.
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
				String strMsgBox = "";

				// An empty message is replaced with a fixed "SecurityEvent" text so the dialog is
				// never blank.
				if (strAbuseMsg.length() == 0) {
					strMsgBox = "SecurityEvent";
				} else {
					strMsgBox = strAbuseMsg;
				}

				// Not cancelable, so OK is the only way to dismiss it; with isExit true, OK also
				// ends the game.
				builder.setMessage(strMsgBox).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isExit == true) {
							finishGame();
						}

						// Releases the hold taken by tryLock below; an unlock from a thread that
						// does not own the lock throws, and that is caught and printed.
						try {
							m_Lock.unlock();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// When the lock cannot be taken, this message is dropped without showing a dialog.
				if (m_Lock.tryLock() == false) {
					return;
				}

				builder.show();
			}
		});
	}

	private boolean ShowMsgBoxFromGame(int nView, String abuseMsg, String actNm)
	{
		try
		{
			Class<?>[] paramsOnAbuseDetected = new Class[] { int.class, String.class };
			// getMethod finds only public methods with exactly (int, String) parameters, which the
			// OnAbuseListener interface method satisfies.
			Method onAbuseDetectedMethod = m_Activity.getClass().getMethod(actNm, paramsOnAbuseDetected);
			onAbuseDetectedMethod.invoke(m_Activity, nView, abuseMsg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void finishGame()
	{
		// Brings the home screen to the front before the process is ended.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		m_Activity.startActivity(intent);
		// The 300 ms wait and the kill run on a separate thread so the UI thread is not blocked;
		// the process kills itself by its own pid.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		}).start();
	}

	/*
	 * 초기화 리스너
	 */
	public interface OnInitListener
	{
		public abstract void onInit(NgsmResult result);
	}

	/*
	 * 실행 리스너
	 */
	public interface OnRunListener
	{
		public abstract void onRun(NgsmResult result);
	}

	/*
	 * 어뷰징 체크 리스너
	 */
	public interface OnAbuseListener
	{
		public abstract void onAbuseDetected(int nView, String abuseMsg);
	}

	/*
	 * 터치/드래그 위치를 네이티브로 전달하는 윈도우 콜백
	 */
	public class NgsmWindowCallback implements Window.Callback {
		/**
		 * The activity's original callback, which receives every event after this wrapper has
		 * looked at it.
		 */
		private Window.Callback localCallback;

		public NgsmWindowCallback(Window.Callback c) {
			localCallback = c;
		}


		/**
		 * Counts finished gestures; each drag report carries the index of its gesture, so the
		 * first gesture reports 0 and the next reports 1.
		 */
		private int nUniqueIndex = 0;
		private VelocityTracker mVelocityTracker = null;

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Compares raw getAction() values, so secondary-pointer down and up actions, which
			// carry pointer bits, match none of these branches.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A new gesture reuses the tracker when one exists and clears its history, so
				// velocities never mix across gestures.
				if(mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				} else {
					mVelocityTracker.clear();
				}

				ngsmNativeSetTouchPosition(event.getX(), event.getY());
			}

			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(event);
					// Unit 1 gives velocity in pixels per millisecond; the DOWN event is never
					// added to the tracker, so the first MOVE is measured from itself alone.
					mVelocityTracker.computeCurrentVelocity(1);

					ngsmNativeSetDragPosition( event.getX(), event.getY(), mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity(), nUniqueIndex );
				}
			}

			// Ends the gesture: the tracker is returned to the pool and the index advances only if
			// a tracker existed.
			if(event.getAction() == MotionEvent.ACTION_UP ||  event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if(mVelocityTracker != null)
				{
					mVelocityTracker.recycle();
					mVelocityTracker = null;

					nUniqueIndex++;
				}
			}

			// The event always reaches the wrapped callback, and its return value is passed back
			// unchanged.
			return localCallback.dispatchTouchEvent(event);
		}
		/**
		 * Every remaining override forwards to the wrapped callback without changes.
		 */
		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
			return localCallback.onWindowStartingActionMode(callback);
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			localCallback.onWindowFocusChanged(hasFocus);
		}

		@Override
		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
			localCallback.onWindowAttributesChanged(attrs);
		}

		@Override
		public boolean onSearchRequested() {
			return localCallback.onSearchRequested();
		}

		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu) {
			return localCallback.onPreparePanel(featureId, view, menu);
		}

		@Override
		public void onPanelClosed(int featureId, Menu menu) {
			localCallback.onPanelClosed(featureId, menu);
		}

		@Override
		public boolean onMenuOpened(int featureId, Menu menu) {
			return localCallback.onMenuOpened(featureId, menu);
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			return localCallback.onMenuItemSelected(featureId, item);
		}

		@Override
		public View onCreatePanelView(int featureId) {
			return localCallback.onCreatePanelView(featureId);
		}

		@Override
		public boolean onCreatePanelMenu(int featureId, Menu menu) {
			return localCallback.onCreatePanelMenu(featureId, menu);
		}

		@Override
		public void onContentChanged() {
			localCallback.onContentChanged();
		}

		@Override
		public void onAttachedToWindow() {
			localCallback.onAttachedToWindow();
		}

		@Override
		public void onActionModeStarted(ActionMode mode) {
			localCallback.onActionModeStarted(mode);
		}

		@Override
		public void onActionModeFinished(ActionMode mode) {
			localCallback.onActionModeFinished(mode);
		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent event) {
			return localCallback.dispatchTrackballEvent(event);
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
			return localCallback.dispatchPopulateAccessibilityEvent(event);
		}

		@Override
		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			return localCallback.dispatchKeyShortcutEvent(event);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			return localCallback.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			return localCallback.dispatchGenericMotionEvent(event);
		}

		@Override
		public void onDetachedFromWindow() {
			localCallback.onDetachedFromWindow();
		}

		/**
		 * These callbacks exist only on newer API levels, so lint's API warning is suppressed;
		 * they forward as-is.
		 */
		@Override
		@SuppressLint("NewApi")
		public void onPointerCaptureChanged(boolean hasCapture) {
			localCallback.onPointerCaptureChanged(hasCapture);
		}

		@Override
		@SuppressLint("NewApi")
		public void onProvideKeyboardShortcuts(
				List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
			localCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onSearchRequested(SearchEvent searchEvent) {
			return localCallback.onSearchRequested(searchEvent);
		}

		@Override
		@SuppressLint("NewApi")
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
			return localCallback.onWindowStartingActionMode(callback, type);
		}
	}
}

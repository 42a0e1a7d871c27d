package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;

/**
 * A class that processes purchase information updated outside of the app.
 * 앱 외부에서 구매 정보가 갱신되었을 경우 처리하기 위한 클래스.
 */
public class OutOfAppPurchasesProcessor {

  /**
   * Interface to process callback in response to changes in purchase information outside the app.
   * 앱 외부에서 구매 정보가 변경될 경우 처리하는 콜백 인터페이스.
   */
  public interface OutOfAppPurchasesCallback {
    void onPurchasesUpdated();
  }

  /**
   * Events are held while the process is paused. On resume, any pending event is flushed one
   * second later, through the handler.
   */
  private static NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
    @Override
    public void onPause() {
      OutOfAppPurchasesProcessor.getInstance().canReceiveEvent = false;
    }

    @Override
    public void onResume() {
      OutOfAppPurchasesProcessor processor = OutOfAppPurchasesProcessor.getInstance();
      processor.canReceiveEvent = true;
      processor.handler.sendEmptyMessageDelayed(MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING, SEND_MESSAGE_DELAY_MS);
    }
  };

  static {
    // The observer is registered when the class is first loaded, before any instance is used.
    NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
  }

  private static final int MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING = -1;
  private static final int SEND_MESSAGE_DELAY_MS = 1000;

  private boolean canReceiveEvent;
  private boolean updateEvent;

  @Nullable
  private OutOfAppPurchasesCallback outOfAppPurchasesCallback;

  /**
   * The handler is created without a Looper argument, so the instance must be first created on a
   * thread that has one.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull Message msg) {
      switch (msg.what) {
        case MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING:
          sendEvent();
          return true;
        default:
          break;
      }
      return false;
    }
  });

  private static class LazyHolder {
    private static final OutOfAppPurchasesProcessor INSTANCE = new OutOfAppPurchasesProcessor();
  }

  public static OutOfAppPurchasesProcessor getInstance() {
    return OutOfAppPurchasesProcessor.LazyHolder.INSTANCE;
  }

  private boolean isNotReceivable() {
    return !canReceiveEvent || outOfAppPurchasesCallback == null;
  }

  private void sendEvent() {
    // The pending flag is cleared only after the callback has run, so an update that arrives with
    // no callback set stays pending until one is set.
    if (!updateEvent) return;
    if (outOfAppPurchasesCallback == null) return;

    outOfAppPurchasesCallback.onPurchasesUpdated();
    updateEvent = false;
  }

  public void onUpdated() {
    // The event is recorded even when it can't be delivered now, so it is sent later by
    // setCallback or a resume.
    updateEvent = true;
    if (isNotReceivable()) return;
    sendEvent();
  }

  /**
   * Remove a callback that was being processed externally.
   * 외부에서 실행되던 콜백을 제거함.
   */
  public void removeCallback() {
    outOfAppPurchasesCallback = null;
  }

  /**
   * Set callback externally to invoke callback in case of purchase information change outside the app.
   * 앱 외부에서 구매 정보가 변경될 경우에 콜백을 실행하기 위해 외부에서 콜백을 설정함.
   * @param callback Callback to process if purchase information changes outside the app.
   *                 앱 외부에서 구매 정보가 변경된 경우 처리할 콜백.
   */
  public void setCallback(@Nullable final OutOfAppPurchasesCallback callback) {
    outOfAppPurchasesCallback = callback;
    // Delivers an update that was recorded before this callback existed. Unlike onUpdated, this
    // ignores the paused state.
    sendEvent();
  }
}

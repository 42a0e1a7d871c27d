package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 퍼블릭 커뮤니티 client api 연동 클래스
 * 퍼블릭 커뮤니티의 webview(NXPCustomWebView) 를 관리합니다.
 */
public class NXPCustomWebViewManager {

    /**
     * Holds at most one web view; null means nothing has been shown or it was closed, and a
     * non-null view with no parent counts as not showing.
     */
    private NXPCustomWebView customWebView;

    private void dispatchResult(@Nullable NPListener npListener, NXToyResult nxToyResult) {
        if(npListener != null) {
            npListener.onResult(nxToyResult);
        }
    }
    /**
     * The view is added straight onto the window's decor view, so it sits above the activity's
     * content layout.
     */
    private ViewGroup getDecorView(Activity activity){
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public static NXPCustomWebViewManager getInstance(){
        return Singleton.instance;
    }

    @Nullable
    private ViewGroup getParentViewGroup(View view){
        ViewParent parent = view.getParent();

        if(parent instanceof ViewGroup){
            return (ViewGroup) parent;
        }

        return null;
    }

    /**
     * Detaches the view if attached, then clears it and drops the reference; returns false only
     * when there was no view, and callers ignore the result.
     */
    private boolean removeCustomViewFromParent(){
        if(customWebView == null) return false;

        ViewGroup parentViewGroup = getParentViewGroup(customWebView);

        if(parentViewGroup != null){
            parentViewGroup.removeView(customWebView);
        }

        customWebView.clear();
        customWebView = null;

        return true;
    }

    private void runOnUiThread(Runnable runnable) {
        NXActivityUtil.runOnUiThread(runnable);
    }

    /**
     * The Rect holds margins rather than a screen rectangle: each edge is an inset from that side,
     * e.g. Rect(0, 100, 0, 50) leaves 100 px above and 50 px below.
     */
    private void setMargin(FrameLayout.LayoutParams params, Rect rect){
        params.topMargin = rect.top;
        params.bottomMargin = rect.bottom;
        params.leftMargin = rect.left;
        params.rightMargin = rect.right;
    }

    private NXPCustomWebViewManager() {}

    /**
     * Returns false when nothing is attached, so a back press can fall through to the caller.
     */
    public boolean canGoBack(){
        if(isShowing()){
            return customWebView.canGoBack();
        }

        return false;
    }

    /**
     * 퍼블릭 커뮤니티의 webview 를 닫습니다.
     * @param npListener 결과 콜백
     */
    public void close(@Nullable final NPListener npListener){
        // Close always reports a result, even when no view existed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeCustomViewFromParent();

                dispatchResult(npListener, new NXCloseCustomWebResult());
            }
        });
    }

    /**
     * 퍼블릭 커뮤니티 webview를 이전 페이지로 이동합니다.
     * @param npListener 결과 콜백
     */
    public void goBack(@Nullable final NPListener npListener){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like close, this always reports a result, also when the view is not attached
                // (the page is then left as it is).
                if(isShowing()) customWebView.goBack(null);

                dispatchResult(npListener, new NXPGoUrlCustomWebResult());
            }
        });
    }

    /**
     * webview 에 입력한 url 로 이동시킵니다.
     * @param url 이동할 url
     * @param postData 이동 시 추가할 data 처리가 필요하면 입력, 없으면 null 입력
     * @param npListener 결과 콜백
     */
    public void goUrl(@NonNull final String url, @Nullable final String postData, @Nullable final NPListener npListener){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same result type is sent whether the view is missing, loading failed or
                // loading completed, so the listener cannot tell these apart.
                if(!isShowing()) {
                    dispatchResult(npListener, new NXPGoUrlCustomWebResult());
                    return;
                }

                customWebView.loadUrl(url, postData, new NXPCustomWebView.NXPCustomWebViewListener() {
                    @Override
                    public void onError(int errorCode, String description, String failingUrl) {
                        ToyLog.dd("onError, code:" + errorCode + ", description:" + description + ", failUrl:" + failingUrl);
                        dispatchResult(npListener, new NXPGoUrlCustomWebResult());
                    }

                    @Override
                    public void onLoadCompleted(String url) {
                        dispatchResult(npListener, new NXPGoUrlCustomWebResult());
                    }
                });
            }
        });
    }

    /**
     * 현재 퍼블릭 커뮤니티의 webview 가 Activity 에 표현중인지 아닌지 질의
     *
     * @return boolean type 을 반환 : true - 보여지고 있음, false - 숨겨짐
     */
    public boolean isShowing(){
        // Attachment, not visibility, decides this; a view that was created but detached reports
        // false.
        if(customWebView == null) return false;

        return customWebView.getParent() != null;
    }

    /**
     * 퍼블릭 커뮤니티의 webview 를 출력합니다.
     * 이 메서드는 비동기로 수행됩니다.
     * @param activity Activity context 가 필요합니다.
     * @param marginRect webview 의 boundary 를 정의한 데이터 입력
     * @param npListener 결과 콜백
     */
    public void show(@NonNull final Activity activity, @NonNull final Rect marginRect, @Nullable final NPListener npListener){
        // Unlike the other calls, this uses the given activity's UI thread, because the view must
        // be created with that activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When already attached, only the margins are updated and the existing page is
                // kept; the cast assumes the view was added with FrameLayout parameters.
                if(isShowing()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customWebView.getLayoutParams();
                    ToyLog.dd("layoutParam :" + layoutParams);
                    if(layoutParams != null){
                        ToyLog.dd("layoutParam class name:" + layoutParams.getClass().getName());
                        setMargin(layoutParams, marginRect);
                        customWebView.invalidate();
                        customWebView.requestLayout();
                    }

                    dispatchResult(npListener, new NXShowCustomWebResult());
                }else{
                    // A view that was left detached but not cleared is replaced here without being
                    // cleared.
                    customWebView = new NXPCustomWebView(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    setMargin(params, marginRect);
                    customWebView.setLayoutParams(params);
                    getDecorView(activity).addView(customWebView);

                    dispatchResult(npListener, new NXShowCustomWebResult());
                }
            }
        });
    }

    /**
     * Lazy holder: the instance is created on first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class Singleton {
        private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
    }
}

package kr.co.callalin.toy.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Nexon 통합계정 탈퇴 방법 및 현재 플레이 중인 게임 리스트를 보여주는 알람 다이얼로그
 */
public class NXPAccountDeletionAlertDialog extends NPDialogBase {

    public static final String TAG = "NXPAccountDeletionAlertDialog";
    
    // 텍스트 관련 필드
    private CharSequence currentPlayingGamesText;    // 현재 플레이 중인 게임 표시 텍스트
    /**
     * These texts are read only when createView builds the layout, so setters must be called
     * before the dialog is shown or a configuration change.
     */
    private CharSequence updateIntervalText;         // 업데이트 주기 안내 텍스트
    private CharSequence footerText;                 // 푸터 텍스트
    private CharSequence titleText;                  // 다이얼로그 제목
    private CharSequence headerText;                 // 헤더 텍스트
    private CharSequence headerWarningText;          // 헤더 경고 텍스트
    
    // 게임 목록 관련 필드
    private List<NXPUserServiceInfo> pcPlayList = null;        // PC 게임 목록
    /**
     * Both lists must be set before the view is created; PlayListAdapter calls size() and addAll
     * on them, and a null list fails there.
     */
    private List<NXPUserServiceInfo> mobilePlayList = null;    // 모바일 게임 목록
    
    // 상태 관련 필드
    private Button positiveButton;                      // 긍정 버튼
    private Button negativeButton;                      // 부정 버튼
    private String negativeButtonText = null;           // 부정 버튼 텍스트
    private String positiveButtonText = null;           // 긍정 버튼 텍스트
    private Runnable positiveBtnClickRunnable;          // 긍정 버튼 클릭 시 실행할 작업
    private Runnable negativeBtnClickRunnable;          // 부정 버튼 클릭 시 실행할 작업
    private LinearLayoutManager linearLayoutManager;    // 레이아웃 매니저
    /**
     * Null means no position is saved; it is filled on rotation so the rebuilt list can scroll
     * back to the same item.
     */
    private Integer savedScrollPosition;                // 저장된 스크롤 위치

    /**
     * 지정된 문자열을 강조 표시하는 Spannable 텍스트 생성
     * 
     * @param highlightedText 강조할 텍스트
     * @param fullText 전체 텍스트
     * @return 강조 표시된 SpannableStringBuilder
     */
    private SpannableStringBuilder createSpannableText(
            String highlightedText, 
            String fullText) {

        var ssb = new SpannableStringBuilder(fullText);

        // 강조할 텍스트의 시작 및 끝 인덱스 계산
        int start = fullText.indexOf(highlightedText);
        // Computed before the range check; when indexOf returns -1, start stays negative and the
        // check below skips the spans.
        int end = start + highlightedText.length();
        // For "Call 1588 now" with "1588", start is 5 and end is 9, so only those four characters
        // turn red and bold.
        int length = fullText.length();

        // 유효한 인덱스 범위 확인
        if (start >= 0 && end <= length) {
            // 텍스트 색상 설정 (빨간색)
            ssb.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FF6060"))
                    , start
                    , end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // 텍스트 볼드 처리
            ssb.setSpan(
                    new StyleSpan(Typeface.BOLD)
                    , start
                    , end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return ssb;
    }

    /**
     * 다이얼로그 UI 컴포넌트 초기화 및 설정
     * 
     * @param contentView 콘텐츠 뷰
     */
    private void initView(View contentView) {
        // 다이얼로그 UI 컴포넌트 참조 획득
        TextView titleTextView = contentView.findViewById(R.id.alert_dialog_title);           // 제목 텍스트뷰
        TextView playGameMessageTextView = contentView.findViewById(R.id.alert_play_game_message);  // 게임 메시지 텍스트뷰
        TextView updateIntervalTextView = contentView.findViewById(R.id.alert_play_game_description_message);  // 업데이트 주기 텍스트뷰
        TextView headerTextView = contentView.findViewById(R.id.alert_text_header);           // 헤더 텍스트뷰
        TextView headerWarningTextView = contentView.findViewById(R.id.alert_text_header_warning);  // 헤더 경고 텍스트뷰
        TextView footerTextView = contentView.findViewById(R.id.alert_footer_message);        // 푸터 텍스트뷰
        RecyclerView gameListRecyclerView = contentView.findViewById(R.id.play_game_list);    // 게임 목록 리사이클러뷰
        
        // 버튼 컴포넌트 참조 획득
        positiveButton = contentView.findViewById(R.id.alert_btn_positive);
        negativeButton = contentView.findViewById(R.id.alert_btn_negative);
        
        // 텍스트 설정
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
        if (headerTextView != null) {
            headerTextView.setText(headerText);
        }
        if (headerWarningTextView != null) {
            headerWarningTextView.setText(headerWarningText);
        }
        if (playGameMessageTextView != null) {
            playGameMessageTextView.setText(currentPlayingGamesText);
        }
        if (updateIntervalTextView != null) {
            updateIntervalTextView.setText(updateIntervalText);
        }
        if (footerTextView != null) {
            footerTextView.setText(footerText);
        }
        
        // 게임 목록 설정
        if (gameListRecyclerView != null) {
            // A fresh manager per view; onConfigurationChanged reads its first visible item before
            // the view is rebuilt.
            linearLayoutManager = new LinearLayoutManager(contentView.getContext());
            gameListRecyclerView.setLayoutManager(linearLayoutManager);

            // 아이템 간 간격 설정
            Resources res = contentView.getContext().getResources();
            int size = (int) res.getDimension(R.dimen.common_item_decoration_size);

            gameListRecyclerView.addItemDecoration(new ItemBottomDecoration(size));
            gameListRecyclerView.setAdapter(new PlayListAdapter(pcPlayList, mobilePlayList));
            
            // 저장된 스크롤 위치가 있으면 해당 위치로 이동
            if (savedScrollPosition != null) {
                // Applied after the adapter is set so the restored position indexes into the new
                // item list.
                linearLayoutManager.scrollToPosition(savedScrollPosition);
            }
        }
        
        // 버튼 텍스트 및 리스너 설정
        setPositiveButtonText(positiveButtonText);
        setPositiveButtonClickListener();
        setNegativeButtonText(negativeButtonText);
        setNegativeButtonClickListener();
    }
    /**
     * 부정 버튼 클릭 리스너 설정
     * 부정 버튼 클릭 시 지정된 Runnable 실행 및 다이얼로그 닫기
     */
    private void setNegativeButtonClickListener() {
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // 부정 버튼 클릭 시 지정된 작업 실행
                    if (negativeBtnClickRunnable != null) {
                        // The callback runs before dismiss, so it executes while the dialog is
                        // still attached.
                        negativeBtnClickRunnable.run();
                    }
                    // 다이얼로그 닫기
                    dismiss();
                }
            });
        }
    }
    /**
     * 부정 버튼 텍스트 설정
     * 
     * @param text 버튼에 표시할 텍스트
     */
    private void setNegativeButtonText(String text) {
        // 버튼이 null이면 디버그 로그 출력
        if (negativeButton == null) {
            ToyLog.dd("negativeButton is null");
            return;
        }
        
        // 텍스트가 null이 아니면 버튼에 설정
        if (NXStringUtil.isNotNull(text)) {
            negativeButton.setText(text);
        }
    }
    /**
     * 긍정 버튼 클릭 리스너 설정
     * 긍정 버튼 클릭 시 지정된 Runnable 실행 및 다이얼로그 닫기
     */
    private void setPositiveButtonClickListener() {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // 긍정 버튼 클릭 시 지정된 작업 실행
                    if (positiveBtnClickRunnable != null) {
                        positiveBtnClickRunnable.run();
                    }
                    // 다이얼로그 닫기
                    dismiss();
                }
            });
        }
    }
    /**
     * 긍정 버튼 텍스트 설정
     * 
     * @param text 버튼에 표시할 텍스트
     */
    private void setPositiveButtonText(String text) {
        // 버튼이 null이면 디버그 로그 출력
        if (positiveButton == null) {
            ToyLog.dd("positiveButton is null");
            return;
        }

        // 텍스트가 null이 아니면 버튼에 설정
        if (NXStringUtil.isNotNull(text)) {
            positiveButton.setText(text);
        }
    }

    /**
     * 다이얼로그 컨텐츠 뷰 생성
     * 
     * @return 생성된 콘텐츠 뷰
     */
    @Override
    public View createView() {
        // 화면 방향에 따라 다른 레이아웃 사용
        boolean isLandscape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Each orientation has its own layout; the same initView fills either one, so both must
        // share the view ids that initView looks up, or those views stay unset.
        var contentView = isLandscape 
                ? View.inflate(applicationContext, R.layout.nxp_unregister_nexon_dialog_land, null)
                : View.inflate(applicationContext, R.layout.nxp_unregister_nexon_dialog, null);
        initView(contentView);
        return contentView;
    }
    /**
     * 팩토리 메서드 패턴: 다이얼로그 인스턴스 생성
     * 
     * @param activity 다이얼로그를 표시할 액티비티
     * @return 생성된 다이얼로그 인스턴스
     */
    public static NXPAccountDeletionAlertDialog newInstance(Activity activity) {
        var fragment = new NXPAccountDeletionAlertDialog();
        var args = new Bundle();
        // 토이 테마 설정
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * 백 버튼 처리
     * 백 버튼 클릭 시 부정 버튼의 작업 실행
     */
    @Override
    public void onBackPressed() {
        // 백 버튼 클릭 시 부정 버튼 작업 실행
        if (negativeBtnClickRunnable != null) {
            // Back acts like the negative button's callback, but the dialog closes through the
            // base back handling, not through dismiss().
            negativeBtnClickRunnable.run();
        }
        super.onBackPressed();
    }
    /**
     * 부정 버튼 설정
     * 
     * @param text 버튼 텍스트
     * @param r 버튼 클릭 시 실행할 Runnable
     */
    public void setNegativeButton(String text, Runnable r) {
        this.negativeButtonText = text;
        this.negativeBtnClickRunnable = r;
    }
    /**
     * 화면 방향 변경 처리
     * 게임 목록 스크롤 위치 저장 및 레이아웃 변경
     * 
     * @param newConfig 새로운 설정
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 현재 스크롤 위치 저장
        if (linearLayoutManager != null) {
            // Saved before setContentView replaces the view, since the new layout manager starts
            // at the top.
            savedScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }

        // 다이얼로그가 있다면 새로운 레이아웃으로 갱신
        var dialog = getDialog();
        if (dialog != null) {
            // Rebuilding the view picks up the layout for the new orientation, with texts and
            // lists restored from fields.
            dialog.setContentView(createView());
        }
    }
    /**
     * 현재 플레이 중인 게임 표시 텍스트 설정
     * 
     * @param currentPlayingGamesText 현재 플레이 중인 게임 표시 텍스트
     */
    public void setCurrentPlayingGamesText(@NonNull CharSequence currentPlayingGamesText) {
        this.currentPlayingGamesText = currentPlayingGamesText;
    }
    /**
     * 긍정 버튼 설정
     * 
     * @param text 버튼 텍스트
     * @param r 버튼 클릭 시 실행할 Runnable
     */
    public void setPositiveButton(String text, Runnable r) {
        this.positiveButtonText = text;
        this.positiveBtnClickRunnable = r;
    }
    /**
     * 업데이트 주기 안내 텍스트 설정
     * 
     * @param updateIntervalText 업데이트 주기 안내 텍스트
     */

    public void setUpdateIntervalText(@NonNull CharSequence updateIntervalText) {
        this.updateIntervalText = updateIntervalText;
    }
    /**
     * 푸터 텍스트 설정 (특정 문자열 강조 표시)
     * 
     * @param message 전체 메시지
     * @param highlightedText 강조할 텍스트
     */
    public void setFooterText(@NonNull String message, @NonNull String highlightedText) {
        // The message is a format string, and the highlighted text fills its placeholder. If that
        // text is absent after formatting, no span is applied.
        this.footerText = createSpannableText(highlightedText, String.format(message, highlightedText));
    }
    /**
     * PC 게임 목록 설정
     * 
     * @param pcPlayList PC 게임 목록
     */
    public void setPcPlayList(List<NXPUserServiceInfo> pcPlayList) {
        this.pcPlayList = pcPlayList;
    }
    /**
     * 모바일 게임 목록 설정
     * 
     * @param mobilePlayList 모바일 게임 목록
     */
    public void setMobilePlayList(List<NXPUserServiceInfo> mobilePlayList) {
        this.mobilePlayList = mobilePlayList;
    }
    /**
     * 헤더 텍스트 설정
     * 
     * @param headerText 헤더 텍스트
     */
    public void setHeaderText(@NonNull CharSequence headerText) {
        this.headerText = headerText;
    }
    /**
     * 헤더 경고 텍스트 설정
     * 
     * @param headerWarningText 헤더 경고 텍스트
     */
    public void setHeaderWarningText(@NonNull CharSequence headerWarningText) {
        this.headerWarningText = headerWarningText;
    }
    /**
     * 다이얼로그 제목 텍스트 설정
     * 
     * @param titleText 제목 텍스트
     */
    public void setTitleText(@NonNull CharSequence titleText) {
        this.titleText = titleText;
    }

    /**
     * 게임 목록을 표시하는 어댑터
     */
    static class PlayListAdapter extends RecyclerView.Adapter<PlayGameItemViewHolder> {

        private final List<NXPUserServiceInfo> playList;       // 표시할 게임 목록
        private final int firstMobileListIndex;                // 모바일 게임 목록 시작 인덱스

        /**
         * 생성자
         * 
         * @param pcPlayList PC 게임 목록
         * @param mobilePlayList 모바일 게임 목록
         */
        public PlayListAdapter(List<NXPUserServiceInfo> pcPlayList, List<NXPUserServiceInfo> mobilePlayList) {
            // 모바일 게임 목록 시작 인덱스 설정 (PC 게임 목록 크기)
            firstMobileListIndex = pcPlayList.size();
            
            // 전체 게임 목록 생성 (PC 게임 + 모바일 게임)
            playList = new ArrayList<>();
            playList.addAll(pcPlayList);
            playList.addAll(mobilePlayList);
        }

        /**
         * 아이템 개수 반환
         * 
         * @return 게임 목록 크기
         */
        @Override
        public int getItemCount() {
            return playList.size();
        }

        /**
         * ViewHolder 바인딩
         * 
         * @param holder ViewHolder
         * @param position 아이템 위치
         */
        @Override
        public void onBindViewHolder(PlayGameItemViewHolder holder, int position) {
            // 현재 위치의 게임 정보 설정
            NXPUserServiceInfo item = playList.get(position);
            // The index is passed so the holder can show a platform icon only on the first item of
            // each group.
            holder.setItem(item, position, firstMobileListIndex);
        }

        /**
         * ViewHolder 생성
         * 
         * @param parent 부모 뷰그룹
         * @param viewType 뷰 타입
         * @return 생성된 ViewHolder
         */
        @NonNull
        @Override
        public PlayGameItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 레이아웃 인플레이션 및 ViewHolder 생성
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nxp_unregister_nexon_item, parent, false);
            return new PlayGameItemViewHolder(v);
        }
    }

    /**
     * 아이템 하단 간격을 설정하는 데코레이션
     */
    static class ItemBottomDecoration extends RecyclerView.ItemDecoration {
        private final int bottomHeight;  // 아이템 하단 간격 크기
        
        /**
         * 생성자
         * 
         * @param height 하단 간격 크기 (픽셀)
         */
        public ItemBottomDecoration(int height) {
            this.bottomHeight = height;
        }
        /**
         * 아이템 오프셋 설정
         * 
         * @param outRect 아이템 사각형
         * @param view 아이템 뷰
         * @param parent 부모 리사이클러뷰
         * @param state 리사이클러뷰 상태
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, including the last, gets the same bottom gap.
            outRect.bottom = bottomHeight;  // 하단 간격 설정
        }
    }

    /**
     * 게임 아이템을 표시하는 ViewHolder
     */
    static class PlayGameItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView gameTypeImageView;       // 게임 타입 아이콘 뷰
        private final AppCompatTextView gameTitleTextView;  // 게임 제목 텍스트 뷰

        /**
         * 생성자
         * 
         * @param itemView 아이템 뷰
         */
        @SuppressLint("RestrictedApi")
        public PlayGameItemViewHolder(View itemView) {
            super(itemView);

            // 뷰 컴포넌트 바인딩
            gameTypeImageView = itemView.findViewById(R.id.item_image);
            gameTitleTextView = itemView.findViewById(R.id.item_text_contents);
        }
        /**
         * 게임 아이템 설정
         * 
         * @param item 게임 정보
         * @param adapterPosition 어댑터 위치
         * @param firstMobileListIndex 첫 번째 모바일 게임 인덱스
         */
        void setItem(NXPUserServiceInfo item, int adapterPosition, int firstMobileListIndex) {
            // 게임 타입 아이콘 설정
            if (gameTypeImageView != null) {
            // Position 0 always shows an icon, PC unless there are no PC games.
            if (adapterPosition == 0) {
                if (adapterPosition == firstMobileListIndex) {
                        // 리스트 시작이면서 동시에 모바일 게임 시작 위치
                        gameTypeImageView.setImageResource(R.drawable.np_ic_mobile_platform_game);
                    } else {
                        // 리스트 시작이지만 PC 게임
                        gameTypeImageView.setImageResource(R.drawable.np_ic_pc_platform_game);
                    }
                    gameTypeImageView.setVisibility(View.VISIBLE);
                } else if (adapterPosition == firstMobileListIndex) {
                    // 모바일 게임 시작 위치
                    gameTypeImageView.setImageResource(R.drawable.np_ic_mobile_platform_game);
                    // INVISIBLE, not GONE, in the other branch, so titles stay aligned under the
                    // group icon.
                    gameTypeImageView.setVisibility(View.VISIBLE);
            } else {
                    // 일반 게임 아이템
                    gameTypeImageView.setVisibility(View.INVISIBLE);
                }
            }
            
            // 게임 제목 설정
            if (gameTitleTextView != null) {
            gameTitleTextView.setText(item.title);
            }
        }
    }
}

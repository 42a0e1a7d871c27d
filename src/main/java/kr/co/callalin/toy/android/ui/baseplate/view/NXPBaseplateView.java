/*
 * Fills a GridLayout with one tile per plate entry of an NXToyBasePlate and routes taps to
 * callbacks. setBaseplateInfo walks the item list and builds each tile with createBasePlateItem,
 * which sets the title, an icon picked from the plate code, and the plate info as the tag. It then
 * picks a border background from the tile's position. A single click listener is shared by the
 * close button and every tile; it tells them apart by view id and reads the plate back from the
 * tag. setInteractionEnabled gates that listener for both kinds of tap.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPBaseplateView extends NXPLinearLayout {

    /**
     * When false, the shared listener drops every close and tile tap. The view starts enabled.
     */
    private boolean interactionEnabled  = true;

    private View.OnClickListener closeButtonClickListener;
    private TextView titleTextView;
    private GridLayout baseplateContainer;
    private BaseplateItemClickListener itemClickListener;
    private NPScrollView scrollview;

    /**
     * Any view other than closeBtn is treated as a tile. A tile whose tag is not an NXToyPlateInfo
     * is ignored, and so is every tile tap while no itemClickListener is set.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            if (interactionEnabled == false) {
                return;
            }

            if (v.getId() == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            } else {
                if(itemClickListener != null) {
                    Object obj = v.getTag();
                    ToyLog.d("NXPBasePlateItem tag info:" + obj);
                    if(obj instanceof NXToyPlateInfo) {
                        itemClickListener.onItemClick((NXToyPlateInfo) obj);
                    }
                }
            }

        }
    };

    /**
     * Callback for a tile tap, given the plate info stored on that tile.
     */
    public interface BaseplateItemClickListener {
        void onItemClick(NXToyPlateInfo plate);
    }

    public NXPBaseplateView(Context context) {
        super(context);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * item 개체 사이의 선 위치를 조절한다.
     *
     * @param item        Baseplate item
     * @param columnCount grid layout의 column count
     * @param index       item 번호
     */
    private void adjustBorderLine(NXPBasePlateItem item, int columnCount, int index) {

        // Picks the selector by position: index 0 gets type1, the rest of the first row type2, the
        // first column of later rows type3, and everything else type4. With columnCount 3, index 0
        // is type1, 1 and 2 are type2, 3 and 6 are type3, and 4, 5 and 7 are type4.
        if (index == 0) {
            item.setBackgroundResource(R.drawable.baseplate_item_type1_selector);
        } else if (index < columnCount) {
            item.setBackgroundResource(R.drawable.baseplate_item_type2_selector);
        } else if ((index % columnCount) == 0) {
            item.setBackgroundResource(R.drawable.baseplate_item_type3_selector);
        } else {
            item.setBackgroundResource(R.drawable.baseplate_item_type4_selector);
        }
    }

    /**
     * Maps a plate code to a tile icon, matching case-insensitively. A null or unknown code gets
     * the meta icon. Several codes share an icon: cc and cc_ncs share one, and url, url_extern and
     * url_bypass_auth share another.
     */
    private int getBaseplateItemResourceIdByCode(String code, String grbRating) {
        if ("notice".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_notice;
        } else if ("faq".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_faq;
        } else if ("terms".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_terms;
        } else if ("gameinfo".equalsIgnoreCase(code)) {
            // Only the gameinfo code looks at grbRating, and the switch needs a non-null string,
            // which createBasePlateItem supplies. Any value other than the listed ones, including
            // an empty string, gets the same icon as "0".
            switch (grbRating) {
                case "0":
                    return R.drawable.icon_baseplate_grade_all;
                case "12":
                    return R.drawable.icon_baseplate_grade_12;
                case "15":
                    return R.drawable.icon_baseplate_grade_15;
                case "18":
                    return R.drawable.icon_baseplate_grade_18;
                case "99":
                    return R.drawable.icon_baseplate_grade_test;
                default:
                    return R.drawable.icon_baseplate_grade_all;
            }
        } else if ("account".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_account;
        } else if ("cc".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_support;
        } else if ("cc_ncs".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_support;
        } else if ("forum".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_forum;
        } else if ("url".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        } else if ("url_extern".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        } else if ("meta_js".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_meta;
        } else if ("game_data_migration_backup".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_backup;
        } else if ("game_data_migration_restore".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_restore;
        } else if ("push_sms".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_push;
        } else if ("today".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_today;
        } else if ("probability".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_probability;
        } else if ("community".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_community;
        } else if ("account_withdrawal".equalsIgnoreCase(code) || "account_withdrawal_global".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_nexon_unregister;
        } else if ("kakao_account".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_kakao;
        } else if ("url_bypass_auth".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        } else if ("batch_notice".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_batchnotice;
        } else {
            return R.drawable.icon_baseplate_meta;
        }
    }

    public NXPBasePlateItem createBasePlateItem(NXToyPlateInfo plateItemInfo) {
        NXPBasePlateItem item = (NXPBasePlateItem) View.inflate(getContext(), R.layout.nxp_baseplate_view_item, null);
        item.setTitle(plateItemInfo.title);

        // Empty by default, so the switch in getBaseplateItemResourceIdByCode always receives a
        // non-null string.
        String grbRating = "";
        // Any failure here, such as a null meta map or a missing grbRating key, is swallowed and
        // leaves the rating empty.
        try {
            grbRating =  plateItemInfo.meta.get("grbRating").toString();
        } catch (Exception e) {
        }
        item.setIconResource(getBaseplateItemResourceIdByCode(plateItemInfo.code, grbRating));
        // Every tile shares onSwallowClickListener. The tag set next is how that listener finds
        // the plate when the tile is tapped.
        item.setOnClickListener(onSwallowClickListener);
        item.setTag(plateItemInfo);
        return item;
    }

    @Override
    protected void initView() {
        baseplateContainer = findViewById(R.id.baseplate_container);
        scrollview = findViewById(R.id.baseplate_scrollview);
        titleTextView = findViewById(R.id.title);

        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Appends tiles to whatever the grid already holds and does not remove earlier ones. A null
     * item list leaves the grid untouched.
     */
    public void setBaseplateInfo(@NonNull NXToyBasePlate baseplateInfo) {
        if (baseplateInfo.items == null) {
            return;
        }

        // The column count comes from the grid's own settings and decides the border type in
        // adjustBorderLine.
        int columnCount = baseplateContainer.getColumnCount();
        int itemSize = baseplateInfo.items.size();
        ToyLog.d("Set baseplate info. columnCount:" + columnCount + " , basePlateItem count:" + itemSize);
        for (int i = 0; i < itemSize; i++) {
            NXToyPlateInfo plateItemInfo = baseplateInfo.items.get(i);
            NXPBasePlateItem item = createBasePlateItem(plateItemInfo);
            baseplateContainer.addView(item);
            // The border type is chosen from the list index i, not from the cell the tile actually
            // occupies in the grid.
            adjustBorderLine(item, columnCount, i);
        }
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Takes effect on the next tap, because tiles already built keep the shared listener, which
     * checks this flag each time.
     */
    public void setInteractionEnabled(boolean interactionEnabled) {
        this.interactionEnabled = interactionEnabled;
    }

    public void setItemClickListener(BaseplateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener is stored and called from the shared listener. Unlike the close listeners of
     * the other views, it is therefore also subject to setInteractionEnabled.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener clickListener) {
        this.closeButtonClickListener = clickListener;
    }

    /**
     * 스크롤뷰 영역에서의 스크롤 사용 여부를 설정한다.
     * @param enabled 사용 여부
     */
    public void setScrollEnabled(boolean enabled){
        // Does nothing when the layout has no baseplate_scrollview.
        if(scrollview != null){
            scrollview.setScrollEnabled(enabled);
        }
    }
}

/*
 * Builds the game-information dialog from a JSON string passed in the arguments bundle.
 * newInstance stores the raw JSON and the theme. createView parses the JSON into a ResultSet,
 * fills the title, the rating icon and text, one icon per content descriptor, and the service and
 * company fields. It then wires the close button to dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

/**
 * 베이스플레이트 게임정보 호출 Dialog
 */
@Deprecated
public class NPGameInfoDialog extends NPDialogBase {
    public static final String TAG = "NPGameInfoDialog";

    /**
     * Argument key for the game info as an unparsed JSON string. It is parsed only in createView.
     */
    public static final String KEY_GAME_INFO = "gameInfo";

    /**
     * Set only by createView. It stays null when the argument is empty, and every field read below
     * is guarded by that null check.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;

    public NPGameInfoDialog() {
    }

    /**
     * Only the theme and the raw JSON go into the bundle. Parsing waits until createView, so a
     * malformed string fails there, not here.
     */
    public static NPGameInfoDialog newInstance(Activity activity, String gameInfo) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_GAME_INFO, gameInfo);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        NXPGameInfoView gameInfoview = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);

        String gameInfo = getArguments().getString(KEY_GAME_INFO);

        if(NXStringUtil.isNotNull(gameInfo)) {
            // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
            this.gameInfo = new Gson().fromJson(gameInfo, NXToyGameInfoResult.ResultSet.class);
        }

        // Falls back to the literal "Setting" when there is no parsed info, or when
        // NXStringUtil.isNotNull rejects the title.
        if(this.gameInfo == null || !NXStringUtil.isNotNull(this.gameInfo.title)) {
            gameInfoview.setTitle("Setting");
        } else {
            gameInfoview.setTitle(this.gameInfo.title);
        }

        // Default shown for any grbRating not matched below. For example, "7" or a null rating
        // keeps the all-ages icon and text.
        int gameAgeIconResId = R.drawable.icon_all_72;
        String gameAge = "전체이용가";
        // When the JSON argument is missing, this.gameInfo stays null and the rating and field
        // reads below are skipped, so a null or empty KEY_GAME_INFO shows only the title.
        if(this.gameInfo != null) {
        if("0".equals(this.gameInfo.grbRating)) {
            gameAgeIconResId = R.drawable.icon_all_72;
            gameAge = "전체이용가";
        } else if("12".equals(this.gameInfo.grbRating)) {
            gameAgeIconResId = R.drawable.icon_12_72;
            gameAge = "12세이용가";
        } else if("15".equals(this.gameInfo.grbRating)) {
            gameAgeIconResId = R.drawable.icon_15_72;
            gameAge = "15세이용가";
        } else if("18".equals(this.gameInfo.grbRating)) {
            gameAgeIconResId = R.drawable.icon_18_72;
            gameAge = "청소년이용불가";
        } else if("99".equals(this.gameInfo.grbRating)) {
            gameAgeIconResId = R.drawable.icon_test_72;
            gameAge = "평가판";
        }
        // The age icon is added before the descriptor icons, so it always comes first in the row.
        gameInfoview.addGrbFieldRating(gameAgeIconResId);

        // Each descriptor string adds its matching icon. Unknown strings add nothing, and a
        // repeated string adds its icon again.
        for(String grbField : this.gameInfo.grbField) {
            if("선정성".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_sexuality_72);
            } else if("폭력성".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_violence_72);
            } else if("약물".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_drug_72);
            } else if("공포".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_horror_72);
            } else if("범죄".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_crime_72);
            } else if("언어의 부적절성".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_language_72);
            } else if("사행성".equals(grbField)) {
                gameInfoview.addGrbFieldRating(R.drawable.icon_gambling_72);
            }
        }

        gameInfoview.setAgeRating(gameAge);
        // Uses the raw title, not the "Setting" fallback used for the dialog title.
        gameInfoview.setServiceTitleText(this.gameInfo.title);
        gameInfoview.setCompanyNameText(this.gameInfo.company);
        gameInfoview.setCompanyNoText(this.gameInfo.companyNo);
        }

        // Dismisses through NXClickListener's onSwallowClick.
        gameInfoview.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {

                dismiss();

            }
        });

        return gameInfoview;
    }

    /**
     * Dismisses the same way as the close-button listener.
     */
    public void onCloseBtnClick(View v) {
        dismiss();
    }
}

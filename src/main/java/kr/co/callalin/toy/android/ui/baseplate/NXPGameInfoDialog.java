/*
 * Shows a game information dialog. Its title, age rating icon and label, content descriptor icons,
 * service title and company fields come from a JSON string in the arguments. newInstance stores
 * the title and that JSON. createView parses the JSON into the private GameInfo holder, picks one
 * rating icon and label from grbRating, then adds one icon for each recognised grbField entry. The
 * close button only dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

public class NXPGameInfoDialog extends NPDialogBase {
    public static final String TAG = "NXPGameInfoDialog";
    public static final String KEY_GAME_INFO = "gameInfo";
    public static final String KEY_TITLE = "title";

    private GameInfo gameInfo;

    /**
     * Stores the theme, the optional title and the raw JSON in the arguments for createView to
     * read.
     */
    public static NXPGameInfoDialog newInstance(Activity context, String title, String gameInfo) {

        NXPGameInfoDialog dialog = new NXPGameInfoDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_GAME_INFO, gameInfo);

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View createView() {

        NXPGameInfoView infoView = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);

        // A JSON string that fails to parse leaves gameInfo null, so an empty info is used
        // instead.
        gameInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_GAME_INFO), GameInfo.class);
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        // A title argument accepted by NXStringUtil.isNotNull takes priority; otherwise the title
        // from the JSON is shown.
        String title = getArguments().getString(KEY_TITLE);
        if(NXStringUtil.isNotNull(title)){
            infoView.setTitle(title);
        } else {
            infoView.setTitle(gameInfo.title);
        }

        String ageRatingText = "";
        int ageRatingImage;

        // A null rating is treated as an empty string. Like "0" or any unlisted value, it falls to
        // the default icon_all_72 branch, while "15", for example, selects icon_15_72 and its
        // label.
        String grbRating = gameInfo.grbRating != null ? gameInfo.grbRating : "";
        switch (grbRating) {
            case "12":
                ageRatingImage = R.drawable.icon_12_72;
                ageRatingText = "12세이용가";
                break;
            case "15":
                ageRatingImage = R.drawable.icon_15_72;
                ageRatingText = "15세이용가";
                break;
            case "18":
                ageRatingImage = R.drawable.icon_18_72;
                ageRatingText = "청소년이용불가";
                break;
            case "99":
                ageRatingImage = R.drawable.icon_test_72;
                ageRatingText = "평가판";
                break;
            case "0":
            default:
                ageRatingImage = R.drawable.icon_all_72;
                ageRatingText = "전체이용가";
                break;
        }
        // The rating icon is added before any descriptor icon.
        infoView.addGrbFieldRating(ageRatingImage);

        List<String> grbFileds;
        // A null list becomes empty. Each entry that equals one of the seven descriptor strings
        // adds its icon in list order; other entries are skipped, and a repeated entry adds its
        // icon again.
        grbFileds = gameInfo.grbField != null ? gameInfo.grbField : new ArrayList<String>();
        for (String field: grbFileds) {
            if ("선정성".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_sexuality_72);
            } else if ("폭력성".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_violence_72);
            } else if ("약물".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_drug_72);
            } else if ("공포".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_horror_72);
            } else if ("범죄".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_crime_72);
            } else if ("언어의 부적절성".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_language_72);
            } else if ("사행성".equals(field)) {
                infoView.addGrbFieldRating(R.drawable.icon_gambling_72);
            }
        }

        // Fields missing from the JSON, or from the empty fallback, may reach these setters as
        // null.
        infoView.setAgeRating(ageRatingText);
        infoView.setServiceTitleText(gameInfo.title);
        infoView.setCompanyNameText(gameInfo.company);
        infoView.setCompanyNoText(gameInfo.companyNo);
        infoView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onCloseBtnClick(view);
            }
        });
        return infoView;
    }

    public void onCloseBtnClick(View view) {
        dismiss();
    }

    /**
     * Public fields that NXJsonUtil.fromObject fills from the JSON argument; an instance created
     * directly has them all null.
     */
    private class GameInfo extends NXClassInfo {
        public String title;
        public List<String> grbField;
        public String grbRating;
        public String companyNo;
        public String company;
    }
}

/*
 * Result of the EnterToy request, with a nested ResultSet that gathers the many sections of the
 * response, from terms and region to endpoints, maintenance, banners, logging switches and an
 * optional Nsrrs penalty. The no-argument and two-argument constructors fill in error code 0 and
 * empty strings, then hand off to the three-argument constructor.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyEve;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXPToyOfferwall;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyMaintenance;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.result.model.NXToyValidateToken;

public class EnterToyResult extends NXToyResult
{
    /**
     * Static, so it can be instantiated without an enclosing EnterToyResult.
     */
    public static class ResultSet extends NXClassInfo
    {
        public List<NXToyBasePlate> basePlate;
        public List<NXToyTerm> termsAgree;
        public int isPrivacyConsigned = -1; //1회도 약관을 체결하지 않은 상태일 땐 -1
        public int userArenaRegion;
        public NXPToyEve eve;
        public NXPToyInSign insign;
        public NXToyValidateToken validateToken;
        public List<NXToyMaintenance> maintenance;
        public ToyMaintenanceInfo maintenanceInfo;
        public NXToyService service;
        public NXPToyOfferwall offerwall;
        public NXToyBanner endBanner;
        public String country;
        /**
         * Both logging switches start as false, so they stay off unless something sets them.
         */
        public boolean enablePlexLogging = false;
        public boolean enableForcePingLogging = false;
        /**
         * Gson maps the JSON key nsrrs onto this field; it may be null, so check it before reading
         * type or releaseToken.
         */
        @SerializedName("nsrrs") @Nullable
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;

    }

    /**
     * Created eagerly so result is non-null right after construction.
     */
    public ResultSet result = new ResultSet();

    public EnterToyResult()
    {
        this(0, "", "");
    }

    public EnterToyResult(final int errorCode, final String message)
    {
        this(errorCode, message, "");
    }

    /**
     * All constructors end here, the only place the EnterToy request tag is attached.
     */
    public EnterToyResult(final int errorCode, final String message, final String referenceCode)
    {
        super(errorCode, message, referenceCode, NXToyRequestTag.EnterToy.getValue());
    }
}

/*
 * Reads and writes push notification consent settings through two server requests, keeping a
 * process-wide cache of the ad and night flags. getPolicy fetches the settings and sorts the
 * "push" entries into the ad ("1") and night ("2") slots and every "kind" entry into the game
 * list. It then caches the two flags and reports to the listener. setPolicy needs that cache
 * first: when the ad flag is still unknown it calls getPolicy. Then, on the main thread, it checks
 * the requested settings against the night-push rule, posts the ad/night map and the game map
 * together, and refreshes the cache on success.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v2.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyPostPolicyRequest;
import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushSettingImplV2 implements NXPPushSetting {

    public static final String RESPONSE_POLICIES = "policies";
    public static final String RESPONSE_ENABLE = "enable";
    public static final String RESPONSE_NAME = "name";

    public static final String RESPONSE_PUSH = "push";
    public static final String RESPONSE_KIND = "kind";

    /**
     * Policy ids that getPolicy maps onto the ad and night slots; any other id under "push" is
     * dropped.
     */
    public static final String KEY_AD_PUSH_POLICY = "1";
    public static final String KEY_NIGHT_PUSH_POLICY = "2";


    /**
     * Static, so every instance shares them; null means no successful fetch or save has set the
     * flag yet, which setPolicy treats as the signal to fetch first.
     */
    private static Boolean adPushEnabled;
    private static Boolean nightPushEnabled;

    /**
     * Copies only the flags whose policy is present, so a policies object without an ad entry
     * leaves the earlier adPushEnabled value in place.
     */
    private void cachePushPolicies(NXPPushPolicies policies) {
        if(policies == null) return;
        NXPPushPolicy ad = policies.getAdPolicy();
        if(ad != null) adPushEnabled = ad.isEnabled();

        NXPPushPolicy night = policies.getNightPolicy();
        if(night != null) nightPushEnabled = night.isEnabled();

        ToyLog.d("[cache Info] adPushEnabled:" + adPushEnabled + "  nightPushEnabled:" + nightPushEnabled);
    }

    /**
     * Treats a missing policy as off; isEnabledPolicy below is its exact negation.
     */
    private boolean isEmptyOrDisabled(NXPPushPolicy policy){
        return policy == null || !policy.isEnabled();
    }

    private boolean isEnabledPolicy(NXPPushPolicy policy){
        return policy != null && policy.isEnabled();
    }


    /**
     * Builds key-to-enabled pairs for every game policy; if a key repeats, the last one in list
     * order wins.
     */
    private Map makeGamePolicyParams(NXPPushPolicies policies){
        Map map = new HashMap();
        List<NXPPushPolicy> list = policies.getGamePolicyList();
        ToyLog.dd("========  gamePush setting info ======");

        for(NXPPushPolicy policy : list){
            ToyLog.dd("policy index:" + policy.getKey()+ "  , isEnabled:" + policy.isEnabled());

            map.put(policy.getKey(), policy.isEnabled());
        }

        return map;
    }


    /**
     * Holds at most two entries, ad and night, keyed by their own ids; an absent policy is left
     * out of the request.
     */
    private Map makeToyPolicyParams(NXPPushPolicies policies){
        Map map = new HashMap();
        NXPPushPolicy ad = policies.getAdPolicy();
        NXPPushPolicy night = policies.getNightPolicy();

        ToyLog.dd("========  toyPush setting info ======");

        if(ad != null){
            ToyLog.dd("adPolicy index:" + ad.getKey()+ "  , isEnabled:" + ad.isEnabled());
            map.put(ad.getKey(), ad.isEnabled());
        }

        if(night != null){
            ToyLog.dd("nightPolicy index:" + night.getKey()+ "  , isEnabled:" + night.isEnabled());
            map.put(night.getKey(), night.isEnabled());
        }

        return map;
    }




    /**
     * Returns null to let the save go ahead, or an error result to stop it. When the cached ad
     * flag is on, turning ad off forces night off instead of failing. Otherwise a night policy
     * that is on while ad is missing or off is rejected. Example: cache true, ad false, night true
     * gives night false and no error; cache false or null with the same input gives
     * PushSettingNightPushViolation.
     */
    private NXToyResult validatePolicies(NXPPushPolicies policies){

        NXPPushPolicy ad = policies.getAdPolicy();
        NXPPushPolicy night = policies.getNightPolicy();


        if(adPushEnabled != null && adPushEnabled){
            if(ad != null && !ad.isEnabled()) policies.setEnableNightPolicy(false);
            return null;
        }

        if(isEmptyOrDisabled(ad) && isEnabledPolicy(night)){
            NXPPushErrorCode code = NXPPushErrorCode.PushSettingNightPushViolation;
            // Tagged as SetPushPolicy so the listener sees it as a setPolicy result, with the
            // code's message used as both text and detail.
            return new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
        }
        return null;
    }


    @Override
    public void getPolicy(final Context context, final NPListener listener) {
        NXToyGetPolicyRequest request = new NXToyGetPolicyRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult baseRequestResult) {
                // On failure the server's code, text and detail are rewrapped in the policy result
                // type and the cache is not touched.
                if(baseRequestResult.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    ToyLog.d("get policy failed. errorCode:"+baseRequestResult.errorCode+" , message:"+baseRequestResult.errorText);
                    if(listener != null) {
                        NXToyGetPushPolicyResult result = new NXToyGetPushPolicyResult(baseRequestResult.errorCode, baseRequestResult.errorText, baseRequestResult.errorDetail);
                        listener.onResult(result);
                    }
                }else{
                    NXPPushPolicies policies = new NXPPushPolicies();
                    // The cast relies on the request producing this result type whenever it
                    // succeeds.
                    NXToyGetPolicyResult result = (NXToyGetPolicyResult)baseRequestResult;
                    NXToyGetPolicyResult.Push push = result.push;
                    if(push != null) {
                        if(push.policies != null){
                            for(String id : push.policies.keySet()){
                                NXToyGetPolicyResult.PoliciesAgreeStatement statement =  push.policies.get(id);
                                Boolean isEnabled = statement.enable;
                                String name = statement.name;
                                NXPPushPolicy pushPolicy = new NXPPushPolicy(id, isEnabled, name);

                                // Example: push ids 1, 2 and 3 yield an ad and a night policy
                                // only; id 3 is discarded.
                                switch(id){
                                    case KEY_AD_PUSH_POLICY:
                                        policies.setAdPolicy(pushPolicy);
                                        break;
                                    case KEY_NIGHT_PUSH_POLICY:
                                        policies.setNightPolicy(pushPolicy);
                                        break;
                                }
                            }
                        }
                    }

                    if(result.kind != null){
                        if(result.kind.policies != null){
                            // Every kind entry becomes a game policy, whatever its id.
                            for(String id : result.kind.policies.keySet()){
                                NXToyGetPolicyResult.PoliciesAgreeStatement statement =  result.kind.policies.get(id);
                                Boolean isEnabled = statement.enable;
                                String name = statement.name;
                                NXPPushPolicy pushPolicy = new NXPPushPolicy(id, isEnabled, name);
                                policies.putGamePolicy(pushPolicy);
                            }
                        }
                    }

                    NXToyGetPushPolicyResult policyResult = new NXToyGetPushPolicyResult(NXToyErrorCode.SUCCESS.getCode(), "success");
                    policyResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                    policyResult.result.policies = policies;

                    // The cache is refreshed before the listener runs, so code the listener
                    // triggers already sees the new flags.
                    cachePushPolicies(policies);

                    if(listener != null) listener.onResult(policyResult);
                }
            }
        });
    }

    @Override
    public void setPolicy(final Context context, @NonNull final NXPPushPolicies policies, final String pushKey, final NPListener listener) {

        final Runnable setPolicyRunnable = new Runnable() {
            @Override
            public void run() {

                // Validation runs inside the runnable so it reads the cache after any fetch below
                // has filled it.
                NXToyResult validateResult = validatePolicies(policies);
                if(validateResult != null){
                    if(listener != null) listener.onResult(validateResult);
                }else{

                    Map adData = makeToyPolicyParams(policies);
                    Map gameData = makeGamePolicyParams(policies);

                    // TOY Push/GamePush Policy를 구분하여 POST 하는 API
                    NXToyPostPolicyRequest request = new NXToyPostPolicyRequest(adData , gameData);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult baseRequestResult) {
                            // The tag is set on every outcome, success or failure.
                            baseRequestResult.requestTag = NXToyRequestTag.SetPushPolicy.getValue();
                            if(baseRequestResult.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                                // The cache follows the server only when the save succeeded.
                                cachePushPolicies(policies);
                            }

                            if(listener != null) listener.onResult(baseRequestResult);
                        }
                    });
                }

            }
        };

        // If the ad flag is unknown, fetch first so validation has the stored value. The runnable
        // is posted whatever the fetch returns, so after a failed fetch the flag stays null and
        // the stricter night check applies.
        if(adPushEnabled == null){
            getPolicy(context, new NPListener() {
                @Override
                public void onResult(NXToyResult baseResult) {
                    NXActivityUtil.getMainHandler().post(setPolicyRunnable);
                }
            });
        }else{
            NXActivityUtil.getMainHandler().post(setPolicyRunnable);
        }
    }
}

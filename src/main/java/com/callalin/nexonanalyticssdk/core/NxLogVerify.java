/*
 * Filters a batch of log models, keeping only those whose contents hold the required common keys
 * and a map-valued body, and makes the "type" entry and the body key agree. logVerify drives the
 * work for each model: getTypeValue reads the type, getLogBodyKey picks the body key,
 * isVerifyRequiredCommonKey checks the common keys through verifyResult, and isNullOrNotMapLogBody
 * checks the body. Rejected models are logged and left out of the result. Kept models either stay
 * as they are, get a new "type" entry, or get a rebuilt contents map.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.storage.NxLogModel;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxLogVerify {
    private static NxLogVerify instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NxLogVerify getInstance(){
        if(instance == null){
            instance = new NxLogVerify();
        }
        return instance;
    }


    /**
     * A missing key fails. "type" passes as soon as it is present, even with a null or empty
     * value, so callers can fill it in later. Any other key needs a non-null value whose toString
     * is non-empty; for example {"serviceid": ""} fails.
     */
    public boolean verifyResult(Map<String, Object> map, String key){
        if(!map.containsKey(key)){
            NxLogcat.e("not exist key : " + key);
            return false;
        }else if(key.equals("type")){
            return true;
        }else{
            Object value = map.get(key);
            if(value == null || value.toString().isEmpty()){
                NxLogcat.e("null or empty value : " + key);
                return false;
            }
            return true;
        }
    }

    /**
     * Checks the keys in a fixed order and stops at the first failure, so only the first bad key
     * is logged.
     */
    public boolean isVerifyRequiredCommonKey(Map<String, Object> logContents){
        if(!verifyResult(logContents, "type")){
            return false;
        }

        if(!verifyResult(logContents, "createdate")){
            return false;
        }
        if(!verifyResult(logContents, "serviceid")){
            return false;
        }


        if(!verifyResult(logContents, "sessionid")){
            return false;
        }
        if(!verifyResult(logContents, "sequenceno")){
            return false;
        }
        return true;
    }

    // type은 일단 문자열로만 받아옴.
    public String getTypeValue(Object typeObject){
        // A null or empty type comes back as "", which logVerify treats as having no type.
        String typeValue = "";

        if(typeObject != null && !typeObject.toString().isEmpty()){
            typeValue = typeObject.toString();
        }
        return typeValue;
    }

    /**
     * Returns true, meaning reject, when the key is null, when the value is absent or null, or
     * when the value is not a Map. Any exception while reading, such as a null logContents, also
     * counts as a reject.
     */
    public boolean isNullOrNotMapLogBody(Map<String, Object> logContents, String key){
        try{
            if(key == null)
                return true;
            Object logBodyValue = logContents.get(key);
            if(logBodyValue == null || !(logBodyValue instanceof Map))
                return true;
        } catch (NullPointerException e){
            NxLogcat.e("isNullOrNotMapLogBody(), NullPointerException : " + e.getMessage());
            return true;
        } catch(Exception e){
            NxLogcat.e("isNullOrNotMapLogBody(), Exception : " + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * If the type names an existing entry, that key is the body key whatever its value. Otherwise
     * every entry is scanned and the last Map-valued key in iteration order wins, or null if there
     * is none. For example, type "" with {"a": Map, "b": Map} gives whichever of "a" or "b" the
     * map iterates last.
     */
    public String getLogBodyKey(Map<String, Object> logContents, String typeValue){
        String logBodyKey = null;

        // typeValue must be non-null here; logVerify always passes a string.
        if(typeValue.equals("") || !logContents.containsKey(typeValue)) {
            for (String key : logContents.keySet()) {
                // 객체 형태의 값을 logBody로 판단, logBodykey 추출
                // 만약 logBody가 두개 담긴 오브젝트가 들어와도 type이 우선시 되고 없는 경우 logBodyKey가 적용됨.
                // 또한 type이외에 객체가 두개 이상 오는 경우, logBodyKey 2중 덮어 씌워짐.
                if (logContents.get(key) instanceof Map) {
                    logBodyKey = key;
                }
            }
        }else{
            logBodyKey = typeValue;
        }
        return logBodyKey;
    }

    public List<NxLogModel> logVerify(List<NxLogModel> logModels) {
        List<NxLogModel> verifiedLogModels = new ArrayList<>();

        // The branch order matters: the common-key and body checks reject first, so the rewriting
        // branches only ever see models that passed both.
        for (NxLogModel logModel : logModels) {
            Map<String, Object> logContents = logModel.getLogContents();
            String typeValue = "";
            String logBodyKey;

            if (logContents.containsKey("type"))
                typeValue = getTypeValue(logContents.get("type"));

            logBodyKey = getLogBodyKey(logContents, typeValue);

            // The common-key check needs "type" to be present, so the typeValue.isEmpty() branches
            // below only see a type that is present but null or empty.
            if (!isVerifyRequiredCommonKey(logContents)) {
                NxLogcat.e("필수 공통 항목 값이 정상적이지 않아, 해당 로그는 제거됩니다.");
            }
            else if(isNullOrNotMapLogBody(logContents, logBodyKey)){
                NxLogcat.e("logBody 값이 정상적이지 않아, 해당 로그는 제거됩니다.");
            } else if(typeValue.isEmpty() && logBodyKey.isEmpty()){
                NxLogcat.e("typeValue 값과 logBodyKey 값이 둘 다 공백으로, 해당 로그는 제거됩니다.");
            } else if(typeValue.isEmpty()){
                // 새로운 타입 value 지정하여 넣어 줌
                logContents.put("type", logBodyKey);
                // For example, an empty type with the body stored under "purchase" ends up with
                // type "purchase".
                verifiedLogModels.add(logModel);
            }else if(logBodyKey.isEmpty()) {
                // 기존 타입 value, logBodyKey 파싱 후 새로운 타입 value 지정하여 넣어 줌
                Map<String, Object> changedLogContents = new HashMap<>(logContents);

                for (String key : logContents.keySet()) {
                    Object value = logContents.get(key);

                    if (value instanceof Map) {
                        changedLogContents.remove(key);
                        changedLogContents.put(typeValue, value);
                    }
                }
                logModel.setLogContents(changedLogContents);
                verifiedLogModels.add(logModel);

            } else {
                // type 그대로
                verifiedLogModels.add(logModel);
            }
        }

        return verifiedLogModels;
    }
}

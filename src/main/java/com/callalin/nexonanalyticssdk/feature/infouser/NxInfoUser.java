package com.callalin.nexonanalyticssdk.feature.infouser;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NxInfoUser {
    private static NxInfoUser instance;

    private boolean scheduledInfoUserFlag;
    private Map<String, Object> periodicInfoUserData;

    private NxInfoUser(){}

    public static NxInfoUser getInstance(){
        if(instance == null){
            instance = new NxInfoUser();
        }
        return instance;
    }

    //InfoUser에 기본적으로 추가될 값을 추가합니다.
    public Map<String, Object> addDefaultInfoUserData(Map<String, Object> infoUserData){

        if(infoUserData!=null){
            infoUserData.put("devicecodename", NxLogInfo.getInstance().getDeviceCodeName());
        }
        return infoUserData;
    }

    // Clear 도중 남기고 싶은 값 정의
    private String[] listOfClearExceptions = {"toyserviceid", };
    private Map<String, Object> exceptionValues = new HashMap<String, Object>();

    /**
     * InfoUser 로그는 Set 함수로만 값을 설정할 수 있기 때문에, Clear 를 통해 로그를 만들었다면, Clear 수행 직전에 존재했던 값을 설명하는 InfoUser 를 만들기 위해 기존의 값을 Clear 해야한다.
     * 이 때 사전에 정의한 값은 복사후 보존한다.
     */
    public void clearPeriodicInfoUser(){
        // With no map set there is nothing to clear; only the first put would fail, since
        // putInfoUserData does not check for null.
        if(periodicInfoUserData==null)return;
        // The map is an instance field, so it is emptied first; otherwise values copied by an
        // earlier clear could come back.
        exceptionValues.clear();
        Set<String> info_user_keys = periodicInfoUserData.keySet();

        for(String exception_value : listOfClearExceptions){

            if(info_user_keys.contains(exception_value)){
                Object value = periodicInfoUserData.get(exception_value);
                exceptionValues.put(exception_value, value);
            }
        }

        // Exception values are copied out before this clear and put back after it, so a key such
        // as "toyserviceid" survives every clear.
        periodicInfoUserData.clear();
        periodicInfoUserData.putAll(exceptionValues);
        NxLogcat.i("Clear Info User Data!");
    }


    public boolean isEmptyInfoUserData(){
        return (periodicInfoUserData==null)||periodicInfoUserData.isEmpty();
    }


    /**
     * NxInfoUser InfoUser scheduledInfoUserFlag 상태를 반환한다.
     * @return
     */
    public boolean isScheduledInfoUserFlag() {
        return scheduledInfoUserFlag;
    }

    /**
     * infoUser 값을 100% 채운후 반환한다.
     * @return
     */
    public Map<String, Object> makeUpInfoUser(){
        // Stays null while the scheduled flag is off, so callers must accept a null map.
        Map<String, Object> info_user_data = null;
        if(isScheduledInfoUserFlag()){
            // Adds "devicecodename" straight into the periodic map itself, so the key then stays
            // in the map until the next clear.
            info_user_data = addDefaultInfoUserData(getPeriodicInfoUserData());
            return info_user_data;
        }else{
            return info_user_data;
        }
    }

    /**
     * 주기적으로 갱신되는 InfoUser에 넣을 Data를 처리한다.
     * @param key
     * @param value
     */

    public void putInfoUserData(String key, Object value){
        // Throws NullPointerException if setPeriodicInfoUserData has not been given a map yet.
        periodicInfoUserData.put(key, value);
    }

    /**
     * periodicInfoUserData
     * @return
     */
    public Map<String, Object> getPeriodicInfoUserData(){
        return periodicInfoUserData;
    }

    /**
     * NxInfoUser의 scheduledInfoUserFlag를 변경한다
     *
     * @param scheduledInfoUserFlag
     */
    public void setScheduledInfoUserFlag(boolean scheduledInfoUserFlag) {
        this.scheduledInfoUserFlag = scheduledInfoUserFlag;
    }

    /**
     * NxInfoUser의 periodic InfoUser Data를 지정한다.
     * @param periodicInfoUserData
     */
    public void setPeriodicInfoUserData(Map<String, Object> periodicInfoUserData) {
        // The map is kept by reference, so later changes the caller makes to it show up in the
        // InfoUser data.
        this.periodicInfoUserData = periodicInfoUserData;
    }
}

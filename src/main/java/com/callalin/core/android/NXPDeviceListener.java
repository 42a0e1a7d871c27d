package com.callalin.core.android;

/**
 * Device가 성공했는지, 실패했는지 받는 리스너입니다.
 */
public interface NXPDeviceListener {
    /**
     * AppSetId를 가져오는 것에 성공했을 때 호출됩니다.
     *
     * @param scope AppSetId의 scope값
     * @param id    AppSetId값
     */
    public void onSuccessGetAppSetId(int scope, String id);

    /**
     * AppSetId를 가져오는 것에 실패했을 때 호출됩니다.
     *
     * @param scope AppSetId의 Scope값
     * @param id    AppSetId값
     */
    public void onFailureGetAppSetId(int scope, String id);
}

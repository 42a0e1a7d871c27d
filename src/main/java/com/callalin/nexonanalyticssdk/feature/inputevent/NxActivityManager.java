/*
 * Keeps two maps keyed by activity name, one of lifecycle states and one of window sizes, in a
 * lazily created singleton. The top activity is whichever tracked entry is RESUMED, and its size
 * is then looked up by that name in the second map. Sizes come either ready-made or from a decor
 * view's current width and height.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.view.View;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NxActivityManager {
    /**
     * DESTROYED is never stored here, because putActivityState rejects it.
     */
    private Map<String, NxActivityState> activityStateContainer = new HashMap<String, NxActivityState>();

    private Map<String, NxLayoutConfiguration> activityResolutionContainer = new HashMap<String, NxLayoutConfiguration>();

    private static NxActivityManager instance;
    private NxActivityManager(){}

    public static NxActivityManager getInstance(){
        if(instance == null){
            instance = new NxActivityManager();
        }
        return instance;
    }

    /**
     * Returns true only when every tracked state is PAUSED or STOPPED; an empty map gives false.
     */
    public boolean checkAllActivityPauseOrStop(){
        boolean isAllActivityPause = false;
        if(activityStateContainer==null||activityStateContainer.isEmpty())return isAllActivityPause;
        Set<String> keyList = activityStateContainer.keySet();


        for(String activityName : keyList){
            // HashMap order does not matter, because any state below PAUSED (4) sets false and
            // stops the loop. For example, {A: STOPPED(5), B: RESUMED(3)} yields false once B is
            // reached, whatever the order.
            if(!(activityStateContainer.get(activityName).getValue() < NxActivityState.VALUE_ACTIVITY_STATE_PAUSED.getValue())){
                isAllActivityPause = true;
            }else{
                isAllActivityPause = false;
                break;
            }
        }
        NxLogcat.i("All Activity State is PAUSED or STOPPED : "+isAllActivityPause);


        return isAllActivityPause;
    }

    public void clearActivityResolutionContainer(){
        activityResolutionContainer.clear();

    }
    public void clearStateContainer(){
        activityStateContainer.clear();
    }

    public NxLayoutConfiguration getActivityResolution(String activityName){
        if(activityName==null || activityName.isEmpty())return null;
        if(!activityResolutionContainer.containsKey(activityName))return null;
        NxLayoutConfiguration newLayout = activityResolutionContainer.get(activityName);
        NxLogcat.d("getActivityResolution(), activity name : "+activityName+", width: "+newLayout.getRight()+", height:"+newLayout.getBottom());
        return newLayout;
    }

    public NxActivityState getActivityState(String activityName){
        if(activityName==null || activityName.isEmpty())return null;
        if(!activityStateContainer.containsKey(activityName))return null;

        return activityStateContainer.get(activityName);
    }

    /**
     * Returns the first RESUMED entry in HashMap iteration order, which is unspecified, so with
     * two RESUMED activities either may come back; gives null when none is RESUMED.
     */
    public String getTopActivityName(){
        String topActivity = null;
        Set<String> keyList = activityStateContainer.keySet();
        for(String name : keyList){
            if(activityStateContainer.get(name).getValue() == NxActivityState.VALUE_ACTIVITY_STATE_RESUMED.getValue()){
                return name;
            }
        }
        return topActivity;
    }

    /**
     * When no activity is RESUMED, the null name makes getActivityResolution return null.
     */
    public NxLayoutConfiguration getTopActivityResolution(){
        String topActivityName = getTopActivityName();
        NxLogcat.d("getTopActivityResolution(), Top activity name : "+topActivityName);
        return getActivityResolution(topActivityName);
    }




    public boolean putActivityResolution(String key, NxLayoutConfiguration value){
        if(key==null ||key.isEmpty()) return false;
        if(value==null)return false;

        // An existing entry for the same name is replaced.
        activityResolutionContainer.put(key, value);
        NxLogcat.d("putActivityResolution(), Add activity : "+key+", resolution:"+value.getRight()+"x"+value.getBottom());

        return true;
    }

    public boolean putActivityResolution(String key, View decorView){
        if(decorView == null) {
            NxLogcat.e("putActivityResolution(), Decorview is null");
            return false;
        }
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // Both dimensions zero means the view has not been laid out yet, so nothing is stored; a
        // size such as 1080x0 is still stored.
        if(width==0 && height==0){
            NxLogcat.e("decorview, putActivityResolution(), not loaded Adjust Window Resolution! width: "+width+", height : "+height);
            return false;
        }

        NxLayoutConfiguration layoutConfiguration = new NxLayoutConfiguration(width, height);

        // Goes through the singleton, which is this same object when the call was made on
        // getInstance().
        return NxActivityManager.getInstance().putActivityResolution(key, layoutConfiguration);
    }

    /**
     * value must not be null, since getValue() is called on it before storing; an existing state
     * for the key is overwritten.
     */
    public boolean putActivityState(String key, NxActivityState value){
        if(key==null ||key.isEmpty()) return false;
        // A destroyed activity's last stored state stays until removeActivityState removes it.
        if(value.getValue() == NxActivityState.VALUE_ACTIVITY_STATE_DESTROYED.getValue()){
            NxLogcat.e("Can't enter Destroyed Activity State!, activity name : "+key);
            return false;
        }
        activityStateContainer.put(key, value);
        NxLogcat.d("putActivityState(), Add activity : "+key+", State:"+value);

        return true;
    }

    /**
     * Returns true only when an entry existed and was removed.
     */
    public boolean removeActivityResolution(String key){
        if(key==null ||key.isEmpty()) return false;
        if(activityResolutionContainer.containsKey(key)){
            activityResolutionContainer.remove(key);
            NxLogcat.d("removeActivityResolution(), remove activity(resolution) : "+key);
            return true;
        };
        return false;
    }

    public boolean removeActivityState(String key){
        if(key==null ||key.isEmpty()) return false;
        if(activityStateContainer.containsKey(key)){
            activityStateContainer.remove(key);
            NxLogcat.d("removeActivityState(), remove activity : "+key);
            return true;
        };
        return false;
    }
}

/*
 * Maps the five second-password states to fixed integer codes 0 to 4, each with a text label, and
 * turns a code back into its state. Each constant's code equals its ordinal, so reordering or
 * inserting constants would break that match.
 */
package kr.co.callalin.npaccount.secondpassword.constants;

public enum NXPSecondPasswordState {
    Unregistered(0,"Unregistered"),
    Reset(1,"Reset"),
    Processing(2,"Processing"),
    Registered(3,"Registered"),
    Locked(4,"Locked");
    private int state;
    private String stateDescription;
    private NXPSecondPasswordState(int state,String stateDescription){
        this.state = state;
        this.stateDescription = stateDescription;
    }

    public int getValue() {
        return this.state;
    }


    public String getStateDescription(){
        return stateDescription;
    }


    /**
     * Any code outside 0 to 4, such as 7 or -1, falls through the switch and yields Unregistered,
     * so an unknown code cannot be told apart from a real 0.
     */
    public static NXPSecondPasswordState getStateByCode(int state){
        switch (state){
            case 0:
                return NXPSecondPasswordState.Unregistered;
            case 1:
                return NXPSecondPasswordState.Reset;
            case 2:
                return NXPSecondPasswordState.Processing;
            case 3:
                return NXPSecondPasswordState.Registered;
            case 4:
                return NXPSecondPasswordState.Locked;
        }
        return NXPSecondPasswordState.Unregistered;
    }

}

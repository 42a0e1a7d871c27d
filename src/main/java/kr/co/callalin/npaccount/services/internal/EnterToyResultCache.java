/*
 * Keeps a result JSON string with the earliest time it may be sent again, fixed at construction as
 * the receive time plus a 60000 delay, so a receive time of 1000 gives 61000.
 */
package kr.co.callalin.npaccount.services.internal;

public class EnterToyResultCache {
    private final long delayTime = 60000L;

    private String enterToyResultJsonString;
    private long nextSendingTime;

    @SuppressWarnings("JavaDoc")
    public EnterToyResultCache(long resultReceiveTime, String resultJsonString) {
        nextSendingTime = resultReceiveTime + delayTime;
        this.enterToyResultJsonString = resultJsonString;
    }

    public String getEnterToyResultJsonString() {
        return enterToyResultJsonString;
    }

    public long getNextSendingTime() {
        return nextSendingTime;
    }
}

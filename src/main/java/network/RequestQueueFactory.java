package network;

/**
 * Holds the latest server time pushed to the app (FCM "st"); Setting.getLatestServerTime reads it.
 */
public final class RequestQueueFactory {

    public static long serverTime;
}

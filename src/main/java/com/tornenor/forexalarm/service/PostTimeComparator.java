/*
 * Orders status bar notifications newest first by their post time.
 */
package com.tornenor.forexalarm.service;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

public final class PostTimeComparator implements Comparator {
    @Override
    public int compare(Object object, Object object2) {
        int compareTo = 0;
        try {
            // Times 200 and 100 give -1, so the later notification sorts first; equal times leave
            // 0.
            if (((StatusBarNotification) object).getPostTime() > ((StatusBarNotification) object2).getPostTime())
                compareTo = -1;
            else if (((StatusBarNotification) object).getPostTime() < ((StatusBarNotification) object2).getPostTime())
                compareTo = 1;
        } catch (Exception ex3) {
        }
        // If a cast or call throws, the result stays 0 and the pair counts as equal.
        return compareTo;
    }
}

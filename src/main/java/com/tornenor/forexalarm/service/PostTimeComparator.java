package com.tornenor.forexalarm.service;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

public final class PostTimeComparator implements Comparator {
    @Override
    public int compare(Object object, Object object2) {
        int compareTo = 0;
        try {
            if (((StatusBarNotification) object).getPostTime() > ((StatusBarNotification) object2).getPostTime())
                compareTo = -1;
            else if (((StatusBarNotification) object).getPostTime() < ((StatusBarNotification) object2).getPostTime())
                compareTo = 1;
        } catch (Exception ex3) {
        }
        return compareTo;
    }
}

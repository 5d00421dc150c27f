package com.tornenor.forexalarm.service;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

/**
 * Orders notifications by post time, newest first.
 */
public final class PostTimeComparator5 implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		StatusBarNotification p1 = (StatusBarNotification) o1;
		StatusBarNotification p2 = (StatusBarNotification) o2;
		try
		{
			// Uses comparisons, not subtraction, to avoid long overflow. Exceptions inside the try
			// count as equal.
			return p1.getPostTime() > p2.getPostTime() ? -1 : (p1.getPostTime() < p2.getPostTime() ? 1 : 0);
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}

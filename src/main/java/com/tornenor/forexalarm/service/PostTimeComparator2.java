package com.tornenor.forexalarm.service;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

public final class PostTimeComparator2 implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		StatusBarNotification p1 = (StatusBarNotification) o1;
		StatusBarNotification p2 = (StatusBarNotification) o2;
		try
		{
			// Orders StatusBarNotification objects by post time with the newest first; equal
			// times, or any exception while reading, compare as 0.
			return p1.getPostTime() > p2.getPostTime() ? -1 : (p1.getPostTime() < p2.getPostTime() ? 1 : 0);
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}

package com.tornenor.forexalarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenShowsTheThreeTabs() {
        MainActivity activity = TestHost.launch(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, tabs.getMenu().size());
    }
}

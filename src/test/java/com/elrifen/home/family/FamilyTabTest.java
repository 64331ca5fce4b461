package com.elrifen.home.family;

import android.app.Activity;

import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTabTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception { cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT); }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }

    @Test
    public void tab() throws Exception {
        Activity a = Family.signIn(cloud);
        System.out.println("REACHED " + a);
    }
}

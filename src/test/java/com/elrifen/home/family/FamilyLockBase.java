package com.elrifen.home.family;

import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;

/** The cloud stand-in with the user's account and the lock "Front door" holding a PIN and a card. */
abstract class FamilyLockBase {
    CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(Family.USER, Family.PASSWORD);
        Family.addLock(cloud, "L1", "Front door", new int[]{0, 1});
    }

    @After
    public void tearDown() { PhoneLauncher.closeAll(); cloud.stop(); }
}

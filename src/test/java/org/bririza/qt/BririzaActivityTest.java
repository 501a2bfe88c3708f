/*
 * Starts BririzaActivity under Robolectric and checks that setup stores the instance in the static
 * s_activity. It also checks that deviceConnection and checkUSBPermission both return false in
 * this environment.
 */
package org.bririza.qt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BririzaActivityTest {

    @Test
    public void startsThroughOnCreateAndAnswersTheHost() {
        BririzaActivity activity = Robolectric.buildActivity(BririzaActivity.class).setup().get();

        assertSame(activity, BririzaActivity.s_activity);
        assertFalse(BririzaActivity.deviceConnection());
        assertFalse(BririzaActivity.checkUSBPermission());
    }
}

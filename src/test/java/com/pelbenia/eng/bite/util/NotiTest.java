/*
 * Checks the Noti singleton against the application's notification manager. After setContext,
 * showNoti posts notice 7979, marked no-clear, whose tap opens MainActivity; showAlert posts
 * clearable notice 7878; and cancelNoti removes 7979 alone.
 */
package com.pelbenia.eng.bite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelbenia.eng.bite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotiTest {

    @Test
    public void cancelRemovesOnlyTheOngoingNotice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The context is set before any show call, since the notices are posted through it.
        Noti.getInstance().setContext(app);
        Noti.getInstance().showNoti("Complete Wipe", "Reservation");
        Noti.getInstance().showAlert("Alert", "Message");

        Notification ongoing = nm.getNotification(7979);
        // Masking with FLAG_NO_CLEAR checks that bit alone, whatever other flags the notices
        // carry.
        assertEquals(Notification.FLAG_NO_CLEAR, ongoing.flags & Notification.FLAG_NO_CLEAR);
        assertEquals(0, nm.getNotification(7878).flags & Notification.FLAG_NO_CLEAR);
        assertEquals(MainActivity.class.getName(),
                shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // The alert survives the cancel, so cancelNoti targets id 7979 only.
        Noti.getInstance().cancelNoti();
        assertNull(nm.getNotification(7979));
        assertNotNull(nm.getNotification(7878));
    }
}

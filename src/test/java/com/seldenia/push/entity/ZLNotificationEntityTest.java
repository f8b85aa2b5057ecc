/*
 * Robolectric tests for ZLNotificationEntity built through its messaging-style builder. One test
 * checks that the title and messages survive a Parcel round trip and that the added action
 * registered a PendingIntent that opens GameActivity with the notification's id. The other checks
 * that an action carrying a RemoteInput is registered as a mutable PendingIntent. Both look the
 * PendingIntent up with FLAG_NO_CREATE, so the lookup succeeds only if building the entity already
 * created a matching one.
 */
package com.seldenia.push.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZLNotificationEntityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationEntity_survivesAParcelAndItsActionOpensTheGame() {
        Person ann = new Person.Builder().setName("Ann").build();
        ZLNotificationEntity chat = ZLNotificationEntity.Builder.MessagingStyleBuilder(context, 7, ann, "chat-1", "chat",
                        "Guild", "Ann wrote", R.drawable.zl_sdk_logo, 0, ZLNotificationEntity.Builder.PRIORITY_HIGH)
                .addMessage(new NotificationCompat.MessagingStyle.Message("hi", 1000L, ann))
                .addAction(ZLNotificationEntity.Builder.PENDING_ACTIVITY, GameActivity.class, 0, "reply", 1, 0,
                        R.drawable.zl_sdk_logo, "Reply", null, false, false, NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .build();
        Parcel parcel = Parcel.obtain();
        chat.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start what writeToParcel appended.
        parcel.setDataPosition(0);
        ZLNotificationEntity copy = ZLNotificationEntity.CREATOR.createFromParcel(parcel);
        assertEquals("Guild", copy.getContentTitle());
        NotificationCompat.MessagingStyle.Message message = copy.getMessages().get(0);
        assertEquals("hi", message.getText().toString());
        // The sender comes back by name, so each message's person is written into the parcel along
        // with its text.
        assertEquals("Ann", message.getPerson().getName());

        // the action opens the game with the notification's id
        PendingIntent action = PendingIntent.getActivity(context, 1, new Intent(context, GameActivity.class).setAction("reply"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(action);
        assertTrue(shadowOf(action).isActivity());
        // The extra is 7, the id passed to MessagingStyleBuilder, not the request code 1.
        assertEquals(7, shadowOf(action).getSavedIntent().getIntExtra("notificationId", 0));
    }

    @Test
    public void replyAction_isMutableSoItsRemoteInputCanCarryTheText() {
        Person ann = new Person.Builder().setName("Ann").build();
        // The result of build() is dropped: the test only needs the side effect of registering the
        // action's PendingIntent.
        ZLNotificationEntity.Builder.MessagingStyleBuilder(context, 8, ann, "chat-1", "chat",
                        "Guild", "Ann wrote", R.drawable.zl_sdk_logo, 0, ZLNotificationEntity.Builder.PRIORITY_HIGH)
                .addAction(ZLNotificationEntity.Builder.PENDING_ACTIVITY, GameActivity.class, 0, "reply-text", 2, 0,
                        R.drawable.zl_sdk_logo, "Reply", new RemoteInput.Builder("text").build(), false, false,
                        NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .build();
        // found only as a mutable PendingIntent, so the system can fill in the typed reply
        assertNotNull(PendingIntent.getActivity(context, 2, new Intent(context, GameActivity.class).setAction("reply-text"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }
}

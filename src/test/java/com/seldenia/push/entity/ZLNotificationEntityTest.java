package com.seldenia.push.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZLNotificationEntityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationEntity_buildsSurvivesAParcelAndHandsItsActionsOn() throws Exception {
        Person me = new Person.Builder().setName("Me").build();
        Person ann = new Person.Builder().setName("Ann").build();
        RemoteInput reply = new RemoteInput.Builder("reply_text").setLabel("Reply").build();
        ZLNotificationEntity chat = ZLNotificationEntity.Builder.MessagingStyleBuilder(context, 7, me, "chat-1", "chat",
                        "Guild", "Ann wrote", R.drawable.zl_sdk_logo, 0, ZLNotificationEntity.Builder.PRIORITY_HIGH)
                .setSubText("guild chat")
                .setCategory(ZLNotificationEntity.Builder.CATEGORY_MESSAGE)
                .setVisibility(ZLNotificationEntity.Builder.VISIBILITY_PUBLIC)
                .setDefaults(ZLNotificationEntity.Builder.DEFAULT_SOUND)
                .setGroup("guild")
                .setGroupSummary(true)
                .addPerson("tel:123")
                .addMessage(new NotificationCompat.MessagingStyle.Message("hi", 1000L, ann))
                .addAction(ZLNotificationEntity.Builder.PENDING_ACTIVITY, GameActivity.class, 0, "reply", 1, 0,
                        R.drawable.zl_sdk_logo, "Reply", reply, false, true, NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .build();
        ZLNotificationEntity copy = roundTrip(chat);
        assertEquals(7, copy.getNotificationId());
        assertEquals("Guild", copy.getContentTitle());
        assertEquals("chat-1", copy.getBigContentTitle());
        assertEquals("guild chat", copy.getSubText());
        assertEquals(NotificationCompat.PRIORITY_HIGH, copy.getPriority());
        assertTrue(copy.isGroupSummary());
        assertEquals("guild", copy.getGroup());
        assertEquals(NotificationCompat.CATEGORY_MESSAGE, copy.getCategory());
        assertEquals(NotificationCompat.VISIBILITY_PUBLIC, copy.getVisibility());
        assertEquals(NotificationCompat.DEFAULT_SOUND, copy.getDefaults());
        assertEquals(Arrays.asList("tel:123"), copy.getPersonUris());
        assertEquals("Me", copy.getOwnPerson().getName());
        NotificationCompat.MessagingStyle.Message message = copy.getMessages().get(0);
        assertEquals("hi", message.getText().toString());
        assertEquals(1000L, message.getTimestamp());
        assertEquals("Ann", message.getPerson().getName());

        List<NotificationCompat.Action> actions = actionsOf(7);
        assertEquals(1, actions.size());
        NotificationCompat.Action action = actions.get(0);
        assertEquals("Reply", action.getTitle());
        assertEquals("reply_text", action.getRemoteInputs()[0].getResultKey());
        assertEquals(NotificationCompat.Action.SEMANTIC_ACTION_REPLY, action.getSemanticAction());
        assertTrue(action.getAllowGeneratedReplies());
        PendingIntent intent = action.getActionIntent();
        assertTrue(shadowOf(intent).isActivity());
        assertEquals(7, shadowOf(intent).getSavedIntent().getIntExtra("notificationId", 0));
        assertEquals("reply", shadowOf(intent).getSavedIntent().getAction());

        // the other styles; a build without actions takes the id's actions away
        ZLNotificationEntity text = ZLNotificationEntity.Builder.BigTextStyleBuilder(context, 7, "the whole story", "Story",
                "summary", "news", "News", "short", R.drawable.zl_sdk_logo, R.drawable.zl_sdk_logo, 0).build();
        assertEquals("the whole story", roundTrip(text).getBigText());
        assertNotNull(roundTrip(text).getLargeIcon());
        assertNull(actionsOf(7));
        ZLNotificationEntity picture = ZLNotificationEntity.Builder.BigPictureStyleBuilder(context, 8, R.drawable.zl_sdk_logo,
                "Event", "summary", "news", "News", "short", R.drawable.zl_sdk_logo, 0, 0).build();
        assertNotNull(roundTrip(picture).getBigPicture());
        ZLNotificationEntity inbox = ZLNotificationEntity.Builder.InboxStyleBuilder(context, 9, "Mail", "2 new", "mail",
                "Mail", "2 new", R.drawable.zl_sdk_logo, 0, 0).addInboxLine("one").addInboxLine("two").build();
        assertEquals(Arrays.asList("one", "two"), roundTrip(inbox).getInboxLines());
    }

    private static ZLNotificationEntity roundTrip(ZLNotificationEntity entity) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return ZLNotificationEntity.CREATOR.createFromParcel(parcel);
    }

    @SuppressWarnings("unchecked")
    private static List<NotificationCompat.Action> actionsOf(int notificationId) throws Exception {
        Field actions = ZLNotificationActionSet.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return ((Map<Integer, List<NotificationCompat.Action>>) actions.get(ZLNotificationActionSet.getInstance())).get(notificationId);
    }
}

package com.seldenia.push.entity;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each notification's actions by notification id. Building an entity hands its actions
 * here; a later build with the same id replaces them, and one without actions removes them.
 */
public class ZLNotificationActionSet {
    private static volatile ZLNotificationActionSet mInstance = null;

    private final Map<Integer, List<NotificationCompat.Action>> mActions = new HashMap<>();

    private ZLNotificationActionSet() {
    }

    public static ZLNotificationActionSet getInstance() {
        if (mInstance == null) {
            synchronized (ZLNotificationActionSet.class) {
                if (mInstance == null) {
                    mInstance = new ZLNotificationActionSet();
                }
            }
        }
        return mInstance;
    }

    public synchronized void addNotificationActions(int notificationId, List<NotificationCompat.Action> actions) {
        if (actions == null || actions.isEmpty()) {
            mActions.remove(notificationId);
        } else {
            mActions.put(notificationId, new ArrayList<>(actions));
        }
    }

}

/*
 * Describes one notification as an immutable, parcelable value object that a Builder fills in.
 * Four static factories on Builder each pick a private constructor for one look: big text, big
 * picture, inbox or messaging. Optional setters and add methods follow, and build() runs the
 * entity constructor. That constructor maps the Builder's own codes to NotificationCompat values
 * and hands the action list to the ZLNotificationActionSet singleton under the notification id, so
 * actions are never stored on the entity. writeToParcel and the Parcel constructor must keep the
 * same field order, and messages travel as one Bundle each.
 */
package com.seldenia.push.entity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is final and is set once, either from a Builder or from a Parcel. The getters return
 * the stored objects as they are.
 */
@SuppressWarnings("WeakerAccess")
public class ZLNotificationEntity implements Parcelable {

    private final int mNotificationId;
    private final int mSmallIcon;
    private final String mContentTitle;
    private final String mContentText;
    /**
     * Holds a NotificationCompat priority value, not one of the Builder's PRIORITY_* codes.
     */
    private final int mPriority;
    private final String mChannelId;
    // 扩展属性
    private final String mBigContentTitle;
    private final String mBigText;
    private final Bitmap mBigPicture;
    private final String mSummaryText;
    private final Bitmap mLargeIcon;
    private final String mSubText;
    private final String mContentIntentName;
    /**
     * Holds a NotificationCompat defaults value translated from the Builder's DEFAULT_* code.
     */
    private final int mDefaults;
    // api 21
    private final int mColor;
    /**
     * Written to the parcel as the string "true" or "false" and parsed back from it.
     */
    private final boolean mGroupSummary;
    private final String mGroup;
    /**
     * Null when no category was given, when the API level is below 21, or when the category is not
     * supported on this API level.
     */
    private final String mCategory;
    private final int mVisibility;
    /**
     * Null when built without addPerson. After parceling it is always a list, possibly empty.
     */
    private final List<String> mPersonUris;
    // MessageStyle
    private final List<String> mInboxLines;
    /**
     * Set only by the messaging factory. The other constructors leave it null.
     */
    private final Person mOwnPerson;
    /**
     * Null when no message was added, and also after parceling a null or empty list. An entry can
     * be null if its bundle lacked text or a timestamp.
     */
    private final List<NotificationCompat.MessagingStyle.Message> mMessages;

    public int getNotificationId() {
        return mNotificationId;
    }

    public int getSmallIcon() {
        return mSmallIcon;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentText() {
        return mContentText;
    }

    /**
     * Returns the translated NotificationCompat value. For example, a builder code of 1003
     * (PRIORITY_HIGH) comes back as NotificationCompat.PRIORITY_HIGH.
     */
    public int getPriority() {
        return mPriority;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public String getBigText() {
        return mBigText;
    }

    public Bitmap getBigPicture() {
        return mBigPicture;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    public Bitmap getLargeIcon() {
        return mLargeIcon;
    }

    public String getSubText() {
        return mSubText;
    }

    /**
     * Returns the string stored by setContentIntentName unchanged; this class never reads it.
     */
    public String getContentIntentName() {
        return mContentIntentName;
    }

    /**
     * Returns the translated value. When setDefaults was never called, this is
     * NotificationCompat.DEFAULT_ALL.
     */
    public int getDefaults() {
        return mDefaults;
    }

    /**
     * An already resolved ARGB color, since setColor looks up the resource at once. It is 0 when
     * setColor was never called.
     */
    public int getColor() {
        return mColor;
    }

    public boolean isGroupSummary() {
        return mGroupSummary;
    }

    public String getGroup() {
        return mGroup;
    }

    /**
     * May be null; see the field for the cases.
     */
    public String getCategory() {
        return mCategory;
    }

    public int getVisibility() {
        return mVisibility;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this entity.
     */
    public List<String> getPersonUris() {
        return mPersonUris;
    }

    public List<String> getInboxLines() {
        return mInboxLines;
    }

    public Person getOwnPerson() {
        return mOwnPerson;
    }

    /**
     * Returns null rather than an empty list when there are no messages.
     */
    public List<NotificationCompat.MessagingStyle.Message> getMessages() {
        return mMessages;
    }

    /**
     * Copies the builder's values and turns its private code ranges into the platform's
     * notification constants. It also registers the actions as a side effect, so every build()
     * call reaches the shared action set.
     */
    private ZLNotificationEntity(Builder builder) {
        mNotificationId = builder.notificationId;
        mSmallIcon = builder.smallIcon; 
        mContentTitle = builder.contentTitle;
        mContentText = builder.contentText;

        // A code outside PRIORITY_MIN..PRIORITY_MAX (1000..1004) falls to the default case. For
        // example, passing NotificationCompat.PRIORITY_HIGH (1) directly gives PRIORITY_DEFAULT.
        switch (builder.priority) {
            case Builder.PRIORITY_MIN:
                mPriority = NotificationCompat.PRIORITY_MIN;
                break;
            case Builder.PRIORITY_LOW:
                mPriority = NotificationCompat.PRIORITY_LOW;
                break;
            case Builder.PRIORITY_HIGH:
                mPriority = NotificationCompat.PRIORITY_HIGH;
                break;
            case Builder.PRIORITY_MAX:
                mPriority = NotificationCompat.PRIORITY_MAX;
                break;
            case Builder.PRIORITY_DEFAULT:
            default:
                mPriority = NotificationCompat.PRIORITY_DEFAULT;
                break;
        }

        mChannelId = builder.channelId;

        mBigContentTitle = builder.bigContentTitle;
        mBigText = builder.bigText;
        mBigPicture = builder.bigPicture;
        mSummaryText = builder.summaryText;
        mLargeIcon = builder.largeIcon;
        mSubText = builder.subText;
        mContentIntentName = builder.contentIntentName;
        // An unset builder value of 0 matches no DEFAULT_* code, so it becomes DEFAULT_ALL. Only
        // one code is recognised; 2001 | 2002 gives 2003, which is DEFAULT_ALL.
        switch (builder.defaults) {
            case Builder.DEFAULT_LIGHTS:
                mDefaults = NotificationCompat.DEFAULT_LIGHTS;
                break;
            case Builder.DEFAULT_SOUND:
                mDefaults = NotificationCompat.DEFAULT_SOUND;
                break;
            case Builder.DEFAULT_VIBRATE:
                mDefaults = NotificationCompat.DEFAULT_VIBRATE;
                break;
            case Builder.DEFAULT_ALL:
            default:
                mDefaults = NotificationCompat.DEFAULT_ALL;
                break;
        }
        // The builder has already resolved the color, so it is copied without change.
        mColor = builder.color;
        mGroupSummary = builder.groupSummary;
        mGroup = builder.group;
        // Stays null unless every check below picks a category.
        String category = null;
        // Categories are applied only from API 21 upward. Below that, mCategory is null whatever
        // was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null or empty category is skipped here, which also keeps the string switch from
            // throwing on null.
            if (!TextUtils.isEmpty(builder.category)) {
                switch (builder.category) {
                    case Builder.CATEGORY_PROGRESS:
                        category = NotificationCompat.CATEGORY_PROGRESS;
                        break;
                    case Builder.CATEGORY_SOCIAL:
                        category = NotificationCompat.CATEGORY_SOCIAL;
                        break;
                    case Builder.CATEGORY_RECOMMENDATION:
                        category = NotificationCompat.CATEGORY_RECOMMENDATION;
                        break;
                    case Builder.CATEGORY_EVENT:
                        category = NotificationCompat.CATEGORY_EVENT;
                        break;
                    case Builder.CATEGORY_CALL:
                        category = NotificationCompat.CATEGORY_CALL;
                        break;
                    case Builder.CATEGORY_ALARM:
                        category = NotificationCompat.CATEGORY_ALARM;
                        break;
                    case Builder.CATEGORY_EMAIL:
                        category = NotificationCompat.CATEGORY_EMAIL;
                        break;
                    case Builder.CATEGORY_ERROR:
                        category = NotificationCompat.CATEGORY_ERROR;
                        break;
                    case Builder.CATEGORY_MESSAGE:
                        category = NotificationCompat.CATEGORY_MESSAGE;
                        break;
                    case Builder.CATEGORY_PROMO:
                        category = NotificationCompat.CATEGORY_PROMO;
                        break;
                    case Builder.CATEGORY_SERVICE:
                        category = NotificationCompat.CATEGORY_SERVICE;
                        break;
                    case Builder.CATEGORY_STATUS:
                        category = NotificationCompat.CATEGORY_STATUS;
                        break;
                    case Builder.CATEGORY_SYSTEM:
                        category = NotificationCompat.CATEGORY_SYSTEM;
                        break;
                    case Builder.CATEGORY_TRANSPORT:
                        category = NotificationCompat.CATEGORY_TRANSPORT;
                        break;
                    case Builder.CATEGORY_REMINDER:
                        // On API 21 or 22 a reminder category is dropped and mCategory stays null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            category = NotificationCompat.CATEGORY_REMINDER;
                        }
                        break;
                    case Builder.CATEGORY_NAVIGATION:
                        // Navigation needs API 28; on older versions the category stays null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            category = NotificationCompat.CATEGORY_NAVIGATION;
                        }
                        break;
                    // Any unrecognised non-empty string, such as "news", is mapped to the
                    // transport category.
                    default:
                        category = NotificationCompat.CATEGORY_TRANSPORT;
                        break;
                }
            }
        }
        mCategory = category;
        // An unset visibility of 0 matches neither PUBLIC (4001) nor SECRET (4002), so it becomes
        // private.
        switch (builder.visibility) {
            case Builder.VISIBILITY_PUBLIC:
                mVisibility = NotificationCompat.VISIBILITY_PUBLIC;
                break;
            case Builder.VISIBILITY_SECRET:
                mVisibility = NotificationCompat.VISIBILITY_SECRET;
                break;
            case Builder.VISIBILITY_PRIVATE:
            default:
                mVisibility = NotificationCompat.VISIBILITY_PRIVATE;
                break;
        }
        // Actions live in the process-wide action set under mNotificationId and are not written to
        // the parcel. builder.actions is null when addAction was never called.
        ZLNotificationActionSet.getInstance().addNotificationActions(mNotificationId, builder.actions);

        // The lists are the builder's own instances, so items added to the builder after build()
        // also show up here.
        mPersonUris = builder.personUris;
        mInboxLines = builder.inboxLines;
        mOwnPerson = builder.ownPerson;
        mMessages = builder.messages;
    }

    // --------------------------------------------parcel-------------------------------------------------------------------

    private ZLNotificationEntity(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Any shift would make
        // every later read take the wrong value.
        mNotificationId = in.readInt();
        mSmallIcon = in.readInt();

        mContentTitle = in.readString();
        mContentText = in.readString();
        mPriority = in.readInt();
        mChannelId = in.readString();
        mBigContentTitle = in.readString();
        mBigText = in.readString();
        // Bitmaps come back as Parcelables. A null written on the other side is read back as null.
        mBigPicture = in.readParcelable(Bitmap.class.getClassLoader());
        mSummaryText = in.readString();
        mLargeIcon = in.readParcelable(Bitmap.class.getClassLoader());
        mSubText = in.readString();
        mContentIntentName = in.readString();
        mDefaults = in.readInt();
        mColor = in.readInt();
        // Only the exact string "true" gives true. Null or any other text gives false.
        String groupSummary = in.readString();
        if (groupSummary != null && groupSummary.equals("true")) {
            mGroupSummary = Boolean.parseBoolean(groupSummary);
        } else {
            mGroupSummary = Boolean.parseBoolean("false");
        }
        mGroup = in.readString();
        mCategory = in.readString();
        mVisibility = in.readInt();
        // readStringList fills a caller-supplied list, so a fresh list is passed each time and the
        // field is never null after parceling.
        List<String> personUris = new ArrayList<>();
        in.readStringList(personUris);
        mPersonUris = personUris;
        List<String> inboxLines = new ArrayList<>();
        in.readStringList(inboxLines);
        mInboxLines = inboxLines;
        // A null bundle is the marker writeToParcel uses for a missing own person.
        Bundle personBundle = in.readBundle(android.os.Bundle.class.getClassLoader());
        if (personBundle == null) {
            mOwnPerson = null;
        } else {
            mOwnPerson = Person.fromBundle(personBundle);
        }
        // A count is followed by that many message bundles. A count of 0 leaves mMessages null,
        // matching a null or empty list on the writing side.
        int messageNum = in.readInt();
        List<NotificationCompat.MessagingStyle.Message> ms = null;
        for (int i = 0; i < messageNum; i++) {
            if (ms == null) {
                ms = new ArrayList<>();
            }
            // Each bundle is turned back into a Message. An entry is null if its bundle lacks text
            // or a timestamp.
            ms.add(getMessageFromBundle(in.readBundle(Bundle.class.getClassLoader())));
        }
        mMessages = ms;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes is the wire format read by the Parcel constructor. Add or remove
        // fields in both places together.
        dest.writeInt(mNotificationId);
        dest.writeInt(mSmallIcon);
        dest.writeString(mContentTitle);
        dest.writeString(mContentText);
        dest.writeInt(mPriority);
        dest.writeString(mChannelId);
        dest.writeString(mBigContentTitle);
        dest.writeString(mBigText);
        dest.writeParcelable(mBigPicture, flags);
        dest.writeString(mSummaryText);
        dest.writeParcelable(mLargeIcon, flags);
        dest.writeString(mSubText);
        dest.writeString(mContentIntentName);
        dest.writeInt(mDefaults);
        dest.writeInt(mColor);
        // The boolean is stored as text through String.valueOf, giving "true" or "false".
        dest.writeString(String.valueOf(mGroupSummary));
        dest.writeString(mGroup);
        dest.writeString(mCategory);
        dest.writeInt(mVisibility);
        dest.writeStringList(mPersonUris);
        dest.writeStringList(mInboxLines);
        // Writing a null bundle marks the own person as missing, and the reader checks for that
        // null.
        if (mOwnPerson == null) {
            dest.writeBundle(null);
        } else {
            dest.writeBundle(mOwnPerson.toBundle());
        }
        // The size prefix tells the reader how many bundles follow. A null list writes 0, which
        // the reader turns back into null.
        if (mMessages == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mMessages.size());
            for (NotificationCompat.MessagingStyle.Message m: mMessages) {
                dest.writeBundle(messageToBundle(m));
            }
        }
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild entities from a Parcel.
     */
    public static final Creator<ZLNotificationEntity> CREATOR = new Creator<ZLNotificationEntity>() {
        @Override
        public ZLNotificationEntity createFromParcel(Parcel in) {
            return new ZLNotificationEntity(in);
        }

        @Override
        public ZLNotificationEntity[] newArray(int size) {
            return new ZLNotificationEntity[size];
        }
    };

    /**
     * Flattens a Message into a Bundle under fixed string keys that getMessageFromBundle reads
     * back. Optional parts are left out when null, so the reader checks for keys rather than
     * values.
     */
    private Bundle messageToBundle(final NotificationCompat.MessagingStyle.Message m) {
        Bundle bundle = new Bundle();
        // A message with null text gets no KEY_TEXT, so getMessageFromBundle later returns null
        // for it.
        if (m.getText() != null) {
            bundle.putCharSequence("KEY_TEXT", m.getText());
        }
        bundle.putLong("KEY_TIMESTAMP", m.getTimestamp());
        if (m.getPerson() != null) {
            // The sender name is always stored as a fallback, alongside the richer person form
            // chosen below.
            bundle.putCharSequence("KEY_SENDER", m.getPerson().getName());
            // On API 28 and up the platform Person is stored as a Parcelable; below that the
            // compat Person is stored as a Bundle. The reader tries the compat bundle first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bundle.putParcelable("KEY_NOTIFICATION_PERSON", m.getPerson().toAndroidPerson());
            } else {
                bundle.putBundle("KEY_PERSON", m.getPerson().toBundle());
            }
        }
        if (m.getDataMimeType() != null) {
            bundle.putString("KEY_DATA_MIME_TYPE", m.getDataMimeType());
        }
        if (m.getDataUri() != null) {
            bundle.putParcelable("KEY_DATA_URI", m.getDataUri());
        }
        if (m.getExtras() != null) {
            bundle.putBundle("KEY_EXTRAS_BUNDLE", m.getExtras());
        }
        return bundle;
    }

    /**
     * Rebuilds a Message from a bundle written by messageToBundle. It returns null when text or
     * the timestamp is missing, or when a stored value has the wrong type.
     */
    private NotificationCompat.MessagingStyle.Message getMessageFromBundle(Bundle bundle) {
        try {
            if (!bundle.containsKey("KEY_TEXT") || !bundle.containsKey("KEY_TIMESTAMP")) {
                return null;
            } else {
                Person person = null;
                // Picks the richest person form that is present: first the compat bundle, then the
                // platform Person on API 28 and up, then a person made from the sender name only.
                if (bundle.containsKey("KEY_PERSON")) {
                    person = Person.fromBundle(bundle.getBundle("KEY_PERSON"));
                } else if (bundle.containsKey("KEY_NOTIFICATION_PERSON") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    person = Person.fromAndroidPerson((android.app.Person) bundle.getParcelable("KEY_NOTIFICATION_PERSON"));
                } else if (bundle.containsKey("KEY_SENDER")) {
                    person = new Person.Builder().setName(bundle.getCharSequence("KEY_SENDER")).build();
                }

                NotificationCompat.MessagingStyle.Message result = new NotificationCompat.MessagingStyle.Message(bundle.getCharSequence("KEY_TEXT"), bundle.getLong("KEY_TIMESTAMP"), person);
                // Data is set only when both the MIME type and the URI are present; either one
                // alone is ignored.
                if (bundle.containsKey("KEY_DATA_MIME_TYPE") && bundle.containsKey("KEY_DATA_URI")) {
                    result.setData(bundle.getString("KEY_DATA_MIME_TYPE"), (Uri) bundle.getParcelable("KEY_DATA_URI"));
                }
                if (bundle.containsKey("KEY_EXTRAS_BUNDLE")) {
                    // Copies the stored extras into the new message's own extras bundle rather
                    // than replacing it.
                    result.getExtras().putAll(bundle.getBundle("KEY_EXTRAS_BUNDLE"));
                }
                return result;
            }
        } catch (ClassCastException ignored) {
        }

        // Reached only when a ClassCastException was caught above.
        return null;
    }

    // ---------------------------------build--------------------------------------------------------------------------

    public static class Builder {
        /**
         * Kept so that resources can be decoded, colors resolved and PendingIntents created while
         * the builder is being filled in.
         */
        private final Context context;
        // 非必要的关键属性
        private final int notificationId;
        // 必要属性
        private final int smallIcon;
        private final String contentTitle;
        private final String contentText;
        /**
         * Expected to be one of the PRIORITY_* codes. The entity constructor translates it.
         */
        private final int priority;
        private final String channelId;
        // 扩展属性
        private final String bigContentTitle;
        private final String bigText;
        private final Bitmap bigPicture;
        private final String summaryText;
        private final Bitmap largeIcon;
        /**
         * Fields from here on are not final. The optional setters and add methods below fill them
         * after a factory has set the required values.
         */
        private String subText;
        private String contentIntentName;
        /**
         * Stays 0 unless setDefaults is called, which later maps to DEFAULT_ALL.
         */
        private int defaults;
        // api 21
        private int color;
        private boolean groupSummary;
        private String group;
        private String category;
        private int visibility;
        /**
         * Holds fully built actions whose PendingIntents were created when addAction was called.
         */
        private List<NotificationCompat.Action> actions;
        private List<String> personUris;
        // MessageStyle
        private List<String> inboxLines;
        private final Person ownPerson;
        private List<NotificationCompat.MessagingStyle.Message> messages;

        /**
         * Used by InboxStyleBuilder. The three style-specific fields (bigText, bigPicture,
         * ownPerson) are set to null, and inbox lines are added later with addInboxLine.
         */
        private Builder(final Context context,
                        final int notificationId,
                        final String bigContentTitle,
                        final String summaryText,
                        final String channelId,
                        final String contentTitle,
                        final String contentText,
                        final int smallIcon,
                        final int largeIcon,
                        final int priority) {
            this.context = context;
            this.notificationId = notificationId;
            this.bigContentTitle = bigContentTitle;
            this.summaryText = summaryText;
            this.channelId = channelId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.smallIcon = smallIcon;
            // A resource id of 0 means no large icon. Any other id is decoded right away into a
            // Bitmap held by the builder.
            if (largeIcon == 0) {
                this.largeIcon = null;
            } else {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            }
            this.priority = priority;

            bigText = null;
            bigPicture = null;
            ownPerson = null;
        }

        /**
         * Used by BigTextStyleBuilder. bigPicture and ownPerson are null.
         */
        private Builder(final Context context,
                        final int notificationId,
                        final String bigText,
                        final String bigContentTitle,
                        final String summaryText,
                        final String channelId,
                        final String contentTitle,
                        final String contentText,
                        final int smallIcon,
                        final int largeIcon,
                        final int priority) {
            this.context = context;
            this.notificationId = notificationId;
            this.bigText = bigText;
            this.bigContentTitle = bigContentTitle;
            this.summaryText = summaryText;
            this.channelId = channelId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.smallIcon = smallIcon;
            if (largeIcon == 0) {
                this.largeIcon = null;
            } else {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            }
            this.priority = priority;

            bigPicture = null;
            ownPerson = null;
        }

        /**
         * Used by BigPictureStyleBuilder. The picture resource is decoded into a Bitmap at once;
         * bigText and ownPerson are null.
         */
        private Builder(final Context context,
                        final int notificationId,
                        final int bigPicture,
                        final String bigContentTitle,
                        final String summaryText,
                        final String channelId,
                        final String contentTitle,
                        final String contentText,
                        final int smallIcon,
                        final int largeIcon,
                        final int priority) {
            this.context = context;
            this.notificationId = notificationId;
            this.bigPicture = BitmapFactory.decodeResource(context.getResources(), bigPicture);
            this.bigContentTitle = bigContentTitle;
            this.summaryText = summaryText;
            this.channelId = channelId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.smallIcon = smallIcon;
            if (largeIcon == 0) {
                this.largeIcon = null;
            } else {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            }
            this.priority = priority;

            bigText = null;
            ownPerson = null;
        }

        /**
         * Used by MessagingStyleBuilder. The shortcutId argument is stored in bigContentTitle, so
         * the entity's getBigContentTitle returns it, and summaryText is always null here.
         */
        private Builder(final Context context,
                        final int notificationId,
                        final Person me,
                        final String shortcutId,
                        final String channelId,
                        final String contentTitle,
                        final String contentText,
                        final int smallIcon,
                        final int largeIcon,
                        final int priority) {
            this.context = context;
            this.notificationId = notificationId;
            this.ownPerson = me;
            this.bigContentTitle = shortcutId;
            bigText = null;
            bigPicture = null;
            summaryText = null;
            this.channelId = channelId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.smallIcon = smallIcon;
            if (largeIcon == 0) {
                this.largeIcon = null;
            } else {
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            }
            this.priority = priority;
        }

        /**
         * BigTextStyle 样式属性
         * @param context
         * @param notificationId
         * @param bigText
         * @param bigContentTitle
         * @param summaryText
         * @param channelId
         * @param contentTitle
         * @param contentText
         * @param smallIcon
         * @param largeIcon
         * @param priority
         * @return
         */
        public static Builder BigTextStyleBuilder(final Context context, final int notificationId,
                                                  final String bigText, final String bigContentTitle,
                                                  final String summaryText, final String channelId,
                                                  final String contentTitle, final String contentText,
                                                  final int smallIcon, final int largeIcon, final int priority) {
            // The String third argument selects the 11-argument constructor that takes bigText.
            return new Builder(context, notificationId, bigText, bigContentTitle, summaryText, channelId, contentTitle, contentText, smallIcon, largeIcon, priority);
        }

        /**
         * BigPictureStyle 样式属性
         * @param context
         * @param notificationId
         * @param bigPicture
         * @param bigContentTitle
         * @param summaryText
         * @param channelId
         * @param contentTitle
         * @param contentText
         * @param smallIcon
         * @param largeIcon
         * @param priority
         * @return
         */
        public static Builder BigPictureStyleBuilder(final Context context, final int notificationId,
                                                     final int bigPicture, final String bigContentTitle,
                                                     final String summaryText, final String channelId,
                                                     final String contentTitle, final String contentText,
                                                     final int smallIcon, final int largeIcon, final int priority) {
            // The int third argument selects the constructor that decodes a big picture resource.
            return new Builder(context, notificationId, bigPicture, bigContentTitle, summaryText, channelId, contentTitle, contentText, smallIcon, largeIcon, priority);
        }

        /**
         * InboxStyle 样式属性
         * @param context
         * @param notificationId
         * @param bigContentTitle
         * @param summaryText
         * @param channelId
         * @param contentTitle
         * @param contentText
         * @param smallIcon
         * @param largeIcon
         * @param priority
         * @return
         */
        public static Builder InboxStyleBuilder(final Context context, final int notificationId,
                                                final String bigContentTitle, final String summaryText,
                                                final String channelId, final String contentTitle,
                                                final String contentText, final int smallIcon,
                                                final int largeIcon, final int priority) {
            // Ten arguments with a String third argument select the inbox constructor rather than
            // the messaging one, which takes a Person there.
            return new Builder(context, notificationId, bigContentTitle, summaryText, channelId, contentTitle, contentText, smallIcon, largeIcon, priority);
        }

        /**
         * MessagingStyle 样式属性
         * @param context
         * @param notificationId
         * @param me
         * @param shortcutId
         * @param channelId
         * @param contentTitle
         * @param contentText
         * @param smallIcon
         * @param largeIcon
         * @param priority
         * @return
         */
        public static Builder MessagingStyleBuilder(final Context context, final int notificationId,
                                                    final Person me, final String shortcutId,
                                                    final String channelId, final String contentTitle,
                                                    final String contentText, final int smallIcon,
                                                    final int largeIcon, final int priority) {
            // The Person third argument selects the messaging constructor. Messages are added
            // later through addMessage.
            return new Builder(context, notificationId, me, shortcutId, channelId, contentTitle, contentText, smallIcon, largeIcon, priority);
        }

        public Builder setSubText(final String subText) {
            this.subText = subText;
            return this;
        }

        public Builder setContentIntentName(final String contentIntentName) {
            this.contentIntentName = contentIntentName;
            return this;
        }

        /**
         * Private codes 2000..2003, translated into NotificationCompat defaults by the entity
         * constructor. They are single choices, not bit flags.
         */
        public static final int DEFAULT_LIGHTS = 2000;
        public static final int DEFAULT_SOUND = DEFAULT_LIGHTS + 1;
        public static final int DEFAULT_VIBRATE = DEFAULT_LIGHTS + 2;
        public static final int DEFAULT_ALL = DEFAULT_LIGHTS + 3;

        public Builder setDefaults(final int defaults) {
            this.defaults = defaults;
            return this;
        }

        /**
         * Takes a color resource id and resolves it right away with the builder's context. An
         * unknown id fails here, not at build().
         */
        public Builder setColor(final int colorId) {
            this.color = ContextCompat.getColor(context, colorId);
            return this;
        }

        public Builder setGroupSummary(final boolean groupSummary) {
            this.groupSummary = groupSummary;
            return this;
        }

        public Builder setGroup(final String group) {
            this.group = group;
            return this;
        }

        /**
         * The entity constructor matches these strings with a switch. An empty or null category
         * gives no category, and any other unlisted string gives transport.
         */
        public static final String CATEGORY_PROGRESS = "progress";
        public static final String CATEGORY_SOCIAL = "social";
        public static final String CATEGORY_RECOMMENDATION = "recommendation";
        public static final String CATEGORY_EVENT = "event";
        public static final String CATEGORY_CALL = "call";
        public static final String CATEGORY_ALARM = "alarm";
        public static final String CATEGORY_EMAIL = "email";
        public static final String CATEGORY_ERROR = "error";
        public static final String CATEGORY_MESSAGE = "message";
        public static final String CATEGORY_PROMO = "promo";
        public static final String CATEGORY_SERVICE = "service";
        public static final String CATEGORY_STATUS = "status";
        public static final String CATEGORY_SYSTEM = "system";
        public static final String CATEGORY_TRANSPORT = "transport";
        public static final String CATEGORY_REMINDER = "reminder";
        public static final String CATEGORY_NAVIGATION = "navigation";

        public Builder setCategory(final String category) {
            this.category = category;
            return this;
        }

        /**
         * Private codes 4000..4002. An unset value of 0 maps to private, like VISIBILITY_PRIVATE
         * itself.
         */
        public static final int VISIBILITY_PRIVATE = 4000;
        public static final int VISIBILITY_PUBLIC = VISIBILITY_PRIVATE + 1;
        public static final int VISIBILITY_SECRET = VISIBILITY_PRIVATE + 2;

        public Builder setVisibility(final int visibility) {
            this.visibility = visibility;
            return this;
        }

        /**
         * 添加操作动作
         * @param type 必须为PENDING_ACTIVITY、PENDING_BROADCAST、PENDING_SERVICE、PENDING_FORE_SERVICE
         * @param actionCls 根据type的取值，可以是Activity、BroadcastReceiver、Service
         * @param actionFlag Intent的flag，为0时不设置
         * @param actionName Intent的action，为空时不设置
         * @param actionRequestCode PendingIntent的requestCode
         * @param actionPendingIntentFlag PendingIntent的flag属性
         * @param iconResId Action的图标资源id
         * @param title Action的标题
         * @param remoteInput 远程的输入键值对对象
         * @param showsUserInterface 是否显示用户界面
         * @param allowGeneratedReplies 支持回复自动生成
         * @param semanticAction Semantic action category，取值范围0到10，超出范围时不设置
         * @return
         */
        public Builder addAction(final int type,
                                 final Class<?> actionCls,
                                 final int actionFlag,
                                 final String actionName,
                                 final int actionRequestCode,
                                 final int actionPendingIntentFlag,
                                 final int iconResId,
                                 final String title,
                                 final RemoteInput remoteInput,
                                 final boolean showsUserInterface,
                                 final boolean allowGeneratedReplies,
                                 final int semanticAction) {
            // Created on first use, so actions stays null for notifications without actions.
            if (actions == null) {
                actions = new ArrayList<>();
            }

            // The PendingIntent is created now, with the builder's context and notificationId.
            // Changing either afterwards has no effect on actions that were already added.
            // On Android 12+ a remote input's reply is filled into the intent, so its PendingIntent is mutable.
            final int pendingIntentFlag = remoteInput != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? actionPendingIntentFlag | PendingIntent.FLAG_MUTABLE : actionPendingIntentFlag;
            // The type decides whether the intent targets an activity, a broadcast, a service or a
            // foreground service; see createPendingIntent.
            final PendingIntent pendingIntent = createPendingIntent(context, notificationId, type, actionCls, actionFlag, actionName, actionRequestCode, pendingIntentFlag);

            NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(iconResId, title, pendingIntent);
            if (remoteInput != null) {
                builder = builder.addRemoteInput(remoteInput);
            }
            builder = builder.setShowsUserInterface(showsUserInterface);
            builder = builder.setAllowGeneratedReplies(allowGeneratedReplies);
            // A value outside 0..10, for example -1 or 11, is skipped and leaves the action's
            // default semantic action.
            if (semanticAction >= NotificationCompat.Action.SEMANTIC_ACTION_NONE && semanticAction <= NotificationCompat.Action.SEMANTIC_ACTION_CALL) {
                builder.setSemanticAction(semanticAction);
            }
            // Each call adds one more action. Adding the same arguments twice gives two actions.
            actions.add(builder.build());

            return this;
        }

        /**
         * Public and static, so it can be used without a Builder. It can return null, namely for a
         * foreground-service type below API 26.
         */
        public static PendingIntent createPendingIntent(final Context context, final int notificationId,
                                                        final int type, final Class<?> cls, final int actionFlags, final String action,
                                                        final int actionRequestCode, final int pendingIntentFlag) {
            final Intent intent = new Intent(context, cls);
            // Every intent carries the notification id under the extra key "notificationId".
            intent.putExtra("notificationId", notificationId);
            // A value of 0 leaves the intent's flags untouched instead of clearing them.
            if (actionFlags != 0) {
                intent.setFlags(actionFlags);
            }
            // A null or empty action string leaves the intent without an action.
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            PendingIntent pendingIntent = null;
            int flag = pendingIntentFlag;
            // From Android 12 every PendingIntent must state its mutability. There, FLAG_IMMUTABLE
            // is added to the caller's flags unless they ask for FLAG_MUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (flag & PendingIntent.FLAG_MUTABLE) == 0) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            // An unknown type falls into the activity branch.
            switch (type) {
                case PENDING_BROADCAST:
                    pendingIntent = PendingIntent.getBroadcast(context, actionRequestCode, intent, flag);
                    break;
                case PENDING_SERVICE:
                    pendingIntent = PendingIntent.getService(context, actionRequestCode, intent, flag);
                    break;
                case PENDING_FORE_SERVICE:
                    // Below API 26 nothing is created and the method returns null for this type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pendingIntent = PendingIntent.getForegroundService(context, actionRequestCode, intent, flag);
                    }
                    break;
                case PENDING_ACTIVITY:
                default:
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // Adds the back stack
                    stackBuilder.addParentStack(cls);
                    // Adds the Intent to the top of the stack
                    stackBuilder.addNextIntent(intent);
                    // With a parent the back stack is launched; a lone activity keeps its plain intent.
                    pendingIntent = stackBuilder.getIntentCount() > 1 ? stackBuilder.getPendingIntent(actionRequestCode, flag)
                            : PendingIntent.getActivity(context, actionRequestCode, intent, flag);
                    break;
            }

            // Null only in the foreground-service case below API 26, or if the PendingIntent
            // factory returns null.
            return pendingIntent;
        }

        /**
         * Codes 5000..5003 passed as the type argument of addAction and createPendingIntent.
         */
        public static final int PENDING_ACTIVITY = 5000;
        public static final int PENDING_BROADCAST = PENDING_ACTIVITY + 1;
        public static final int PENDING_SERVICE = PENDING_ACTIVITY + 2;
        public static final int PENDING_FORE_SERVICE = PENDING_ACTIVITY + 3;

        /**
         * Duplicates are kept. The list is created on the first call.
         */
        public Builder addPerson(final String personUri) {
            if (personUris == null) {
                personUris = new ArrayList<>();
            }

            personUris.add(personUri);

            return this;
        }

        /**
         * InboxStyle
         * @param inboxLine
         * @return
         */
        public Builder addInboxLine(final String inboxLine) {
            // Lines keep the order in which they are added. The list is created on the first call.
            if (inboxLines == null) {
                inboxLines = new ArrayList<>();
            }

            inboxLines.add(inboxLine);

            return this;
        }

        /**
         * MessageStyle
         * @param message
         * @return
         */
        public Builder addMessage(final NotificationCompat.MessagingStyle.Message message) {
            // Messages keep the order in which they are added. The list is created on the first
            // call.
            if (messages == null) {
                messages = new ArrayList<>();
            }

            messages.add(message);

            return this;
        }

        /**
         * Codes 1000..1004 passed as the priority argument of the factories and translated by the
         * entity constructor.
         */
        public static final int PRIORITY_MIN = 1000;
        public static final int PRIORITY_LOW = PRIORITY_MIN + 1;
        public static final int PRIORITY_DEFAULT = PRIORITY_MIN + 2;
        public static final int PRIORITY_HIGH = PRIORITY_MIN + 3;
        public static final int PRIORITY_MAX = PRIORITY_MIN + 4;

        /**
         * Each call creates a new entity that shares this builder's lists. Each call also
         * registers the action list under notificationId again.
         */
        public ZLNotificationEntity build() {
            return new ZLNotificationEntity(this);
        }
    }
}

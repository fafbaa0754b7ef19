package app.notification;

/**
 * One event reminder, read by Gson from the event page's "remind" action. It travels as JSON in the
 * alarm intent to TTActivityAlarmReceiver. The id also picks the alarm's request code.
 */
public class NotificationData {

    private String id;
    private String activityId;
    private boolean enabled;
    private String message;
    private String tips;
    private long delaySeconds;

    public String getId() {
        return id;
    }

    public String getActivityId() {
        return activityId;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getMessage() {
        return message;
    }

    public String getTips() {
        return tips;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }
}

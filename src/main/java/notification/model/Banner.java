package notification.model;

/**
 * The event page's link data, read by Gson from the JSON the page is opened with.
 */
public class Banner {

    public String url;
    public Content content;
    public Style style;

    public static class Content {
        public String activityId;
        public String title;
        public String tipsContent;
    }

    public static class Style {
        public String theme;
        public String backgroundColor;
        public String secondTitle;
        public String secondTitleColor;
    }
}

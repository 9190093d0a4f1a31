package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * One showcase image of a slider or carousel, with its caption, description and buttons.
 */
public class NotificationImageGroup {
    private String title;
    private String text;
    private String imageUrl;
    private ArrayList<NotificationAction> actions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** No payload carries a per-image deep link. */
    public String getDeeplink() {
        return null;
    }

    public void setActions(ArrayList<NotificationAction> actions) {
        this.actions = actions;
    }
}

/*
 * A Parcelable value object carrying one in-app message's fields (ids, frequency, trigger, display
 * timing, HTML location, TTL, session time) so it can travel inside an Intent and be rebuilt on
 * the other side. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, since a Parcel holds no field names. CREATOR is what the platform calls to rebuild an
 * instance.
 */
package in.co.cc.nsdk.fcm.payload;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppPayload implements Parcelable{
    private int keyId;

    private String displayMeridian;
    private String messageId;
    private String campaignId;
    private String msgFrequency;
    private String triggerOn;
    private String variantId;
    private String ttl;
    private String appId;
    private String htmlUrl;
    private String displayTime;
    private String displayWhen;
    /**
     * Boxed, so it may be null in memory, but writeToParcel sends null as 0 and the Parcel
     * constructor reads it back as 0, not null.
     */
    private Long sessionTime;
    /**
     * is_shown and payloadDate are not written to the parcel, so a copy rebuilt from one always
     * has both null.
     */
    private String is_shown;

    public String getPayloadDate() {
        return payloadDate;
    }

    public void setPayloadDate(String payloadDate) {
        this.payloadDate = payloadDate;
    }

    private String payloadDate;
    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    /**
     * No-arg constructor for building a payload field by field through the setters.
     */
    public InAppPayload() {


    }

    public Long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(Long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getDisplayMeridian() {
        return displayMeridian;
    }

    public void setDisplayMeridian(String displayMeridian) {
        this.displayMeridian = displayMeridian;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getMsgFrequency() {
        return msgFrequency;
    }

    public void setMsgFrequency(String msgFrequency) {
        this.msgFrequency = msgFrequency;
    }

    public String getIs_shown() {
        return is_shown;
    }

    public void setIs_shown(String is_shown) {
        this.is_shown = is_shown;
    }

    public String getTriggerOn() {
        return triggerOn;
    }

    public void setTriggerOn(String triggerOn) {
        this.triggerOn = triggerOn;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getDisplayWhen() {
        return displayWhen;
    }

    public void setDisplayWhen(String displayWhen) {
        this.displayWhen = displayWhen;
    }


    /**
     * Reads in exactly the order writeToParcel writes: keyId, then eleven strings from
     * displayMeridian to displayWhen, then sessionTime. Adding a field means adding it at the same
     * position in both methods.
     */
    protected InAppPayload(Parcel in) {
        keyId = in.readInt();
        displayMeridian = in.readString();
        messageId = in.readString();
        campaignId = in.readString();
        msgFrequency = in.readString();
        triggerOn = in.readString();
        variantId = in.readString();
        ttl = in.readString();
        appId = in.readString();
        htmlUrl = in.readString();
        displayTime = in.readString();
        displayWhen = in.readString();
        sessionTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyId);
       dest.writeString(displayMeridian);
        dest.writeString(messageId);
        dest.writeString(campaignId);
        dest.writeString(msgFrequency);
        dest.writeString(triggerOn);
        dest.writeString(variantId);
        dest.writeString(ttl);
        dest.writeString(appId);
        dest.writeString(htmlUrl);
        dest.writeString(displayTime);
        dest.writeString(displayWhen);
        // writeLong needs a primitive, so a null sessionTime is written as 0L; unboxing null
        // directly would throw.
        dest.writeLong(sessionTime == null ? 0L : sessionTime);
    }

    /**
     * The platform looks up this static CREATOR field when unparceling; newArray only allocates an
     * empty array of the given size.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<InAppPayload> CREATOR = new Parcelable.Creator<InAppPayload>() {
        @Override
        public InAppPayload createFromParcel(Parcel in) {
            return new InAppPayload(in);
        }

        @Override
        public InAppPayload[] newArray(int size) {
            return new InAppPayload[size];
        }
    };
}

/* Stand-in of the KwaiPush SDK's message bean, written from its callers. */
package com.android.kwai.foundation.push.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {
    private String id;
    private String uri;
    private String title;
    private String body;
    private String smallPicture;
    private int messageType;
    private int style;
    private Boolean skipFrequencyControl;
    private long offlineExpireMillis;

    public PushMessage() {}

    protected PushMessage(Parcel in) {
        id = in.readString();
        uri = in.readString();
        title = in.readString();
        body = in.readString();
        smallPicture = in.readString();
        messageType = in.readInt();
        style = in.readInt();
        skipFrequencyControl = in.readInt() == 1;
        offlineExpireMillis = in.readLong();
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(smallPicture);
        dest.writeInt(messageType);
        dest.writeInt(style);
        dest.writeInt(Boolean.TRUE.equals(skipFrequencyControl) ? 1 : 0);
        dest.writeLong(offlineExpireMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public void setSmallPicture(String smallPicture) { this.smallPicture = smallPicture; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public void setStyle(int style) { this.style = style; }
    public void setSkipFrequencyControl(Boolean skip) { this.skipFrequencyControl = skip; }
    public void setOfflineExpireMillis(long millis) { this.offlineExpireMillis = millis; }
}

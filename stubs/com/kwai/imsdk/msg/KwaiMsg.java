/* Stand-in of the IM SDK's message (its messaging server cannot be had), written from its callers:
 * one text message with its id, sender, the user it went to, time and state. */
package com.kwai.imsdk.msg;

public class KwaiMsg {
    public static final int STATE_SENT = 1;
    public static final int STATE_RECEIVED = 3;

    private final long mId;
    private final String mSender;
    private final String mTarget;
    private final String mText;
    private final long mSentTime;
    private final int mState;

    public KwaiMsg(long id, String sender, String target, String text, long sentTime, int state) {
        mId = id;
        mSender = sender;
        mTarget = target;
        mText = text;
        mSentTime = sentTime;
        mState = state;
    }

    public long getId() {
        return mId;
    }

    public String getSender() {
        return mSender;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getText() {
        return mText;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public int getMessageState() {
        return mState;
    }
}

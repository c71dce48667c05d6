/* A stand-in of the com.kuaishou client log content messages, written from their callers: plain
 * holders of what the app puts in a log event (the callers imported them from several packages;
 * this is the one form). Each field is named as its callers name it. */
package com.kuaishou.protobuf.log.content.model.nano;

public interface ClientContent {
  final class ContentPackage {
    public UserPackage userPackage;
    public PhotoPackage photoPackage;
    public MessagePackage messagePackage;
    public VideoPackage videoPackage;
    public CommentPackage commentPackage;
  }

  final class UserPackage {
    public String userId;
  }

  final class PhotoPackage {
    public int type;
    public String photoId;
    public String identity;
    /** Given as a number by some callers and as text by others: kept as given. */
    public Object authorId;
    public String userId;
    public String expTag;
    public String llsid;
    public String tag;
    public String sessionId;
  }

  final class CommentPackage {
    public String id;
    public String authorId;
  }

  final class MessagePackage {
    public String message;
  }

  /** A picked or edited video. */
  final class VideoPackage {
    public long duration;
  }
}

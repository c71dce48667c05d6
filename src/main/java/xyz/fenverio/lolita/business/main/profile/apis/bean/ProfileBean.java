/*
 * Gson-mapped payload of the profile request, wrapping one ProfileInfo under the "profileInfo"
 * key. Equality has two levels. ProfileBean and ProfileInfo equals/hashCode identify a user only
 * by userId, so two snapshots of the same user compare equal even when names or counts differ.
 * contentEquals is the separate field-by-field check, exposed through
 * KwaiDiffUtil.ContentComparable, that tells whether the displayed data of that same user changed.
 * @Keep stops shrinking tools from stripping or renaming these classes and fields, which
 * reflection-based Gson mapping relies on.
 */
package xyz.fenverio.lolita.business.main.profile.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.ImageUrls;

@Keep
public class ProfileBean extends BizBaseBean {

  @SerializedName("profileInfo")
  private ProfileInfo profileInfo;

  public ProfileInfo getProfileInfo() {
    return profileInfo;
  }

  @Override
  public String toString() {
    return "ProfileBean{" +
        "profileInfo=" + profileInfo +
        '}';
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ProfileBean other = (ProfileBean) obj;
    // Objects.equals treats two null profileInfo values as equal, so two beans that both lack
    // profile data are equal.
    return Objects.equals(this.profileInfo, other.profileInfo);
  }

  @Override
  public int hashCode() {
    // Because ProfileInfo hashes only userId, this hash stays consistent with the userId-only
    // equality below.
    return Objects.hash(this.profileInfo);
  }

  @Keep
  public static class ProfileInfo implements KwaiDiffUtil.ContentComparable<ProfileInfo> {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String name;

    /**
     * Both avatar lists start empty, so a response that omits the key yields an empty list rather
     * than null. setHead and setBigHead can still replace them with null.
     */
    @SerializedName("headurls")
    private List<AvatarBean> head = new ArrayList<>();
    @SerializedName("bigHeadurls")
    private List<AvatarBean> bigHead = new ArrayList<>();
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthday")
    private long birthday;
    @SerializedName("description")
    private String description;

    @SerializedName("isFollowing")
    private boolean isFollowing;
    @SerializedName("isBlocked")
    private boolean isBlocked;
    @SerializedName("followingCount")
    private int followingCount;
    @SerializedName("fansCount")
    private int fansCount;
    @SerializedName("postsCount")
    private int postsCount;
    @SerializedName("likeCount")
    private int likeCount;
    private boolean isPlaceHoldInfo = false;

    @Override
    public boolean contentEquals(ProfileInfo other) {
      // other must be non-null because its fields are read directly. userId is deliberately
      // absent, since equals already covers identity. Avatars are compared by the single URL
      // ImageUrls.getHeadUrl picks from each list, not by whole-list equality. So two lists that
      // resolve to the same URL count as unchanged even if their other entries differ. Primitive
      // fields are boxed by Objects.equals and compared by value.
      return Objects.equals(this.name, other.name)
          && Objects.equals(this.gender, other.gender)
          && Objects.equals(this.birthday, other.birthday)
          && Objects.equals(this.description, other.description)
          && Objects.equals(this.isFollowing, other.isFollowing)
          && Objects.equals(this.isBlocked, other.isBlocked)
          && Objects.equals(ImageUrls.getHeadUrl(this.head), ImageUrls.getHeadUrl(other.head))
          && Objects.equals(ImageUrls.getHeadUrl(this.bigHead), ImageUrls.getHeadUrl(other.bigHead))
          && Objects.equals(this.followingCount, other.followingCount)
          && Objects.equals(this.fansCount, other.fansCount)
          && Objects.equals(this.postsCount, other.postsCount)
          && Objects.equals(this.likeCount, other.likeCount);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      ProfileInfo other = (ProfileInfo) obj;
      // Identity rests only on userId, so two entries with null userId are equal to each other.
      return Objects.equals(this.userId, other.userId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.userId);
    }

    public String getUserId() {
      return userId;
    }

    public String getName() {
      return name;
    }

    /**
     * This returns the stored list itself, so changes a caller makes to it affect this object.
     */
    public List<AvatarBean> getHead() {
      return head;
    }

    public List<AvatarBean> getBigHead() {
      return bigHead;
    }

    public String getGender() {
      return gender;
    }

    public long getBirthday() {
      return birthday;
    }

    public String getDescription() {
      return description;
    }

    public boolean isFollowing() {
      return isFollowing;
    }

    public boolean isPlaceHoldInfo() {
      return isPlaceHoldInfo;
    }

    public void setPlaceHoldInfo(boolean placeHoldInfo) {
      isPlaceHoldInfo = placeHoldInfo;
    }

    public boolean isBlocked() {
      return isBlocked;
    }

    public int getFollowingCount() {
      return followingCount;
    }

    public int getFansCount() {
      return fansCount;
    }

    public int getPostsCount() {
      return postsCount;
    }

    public int getLikeCount() {
      return likeCount;
    }

    public void setLikeCount(int likeCount) {
      this.likeCount = likeCount;
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setHead(List<AvatarBean> head) {
      this.head = head;
    }

    public void setBigHead(List<AvatarBean> bigHead) {
      this.bigHead = bigHead;
    }

    public void setGender(String gender) {
      this.gender = gender;
    }

    public void setBirthday(long birthday) {
      this.birthday = birthday;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setFollowing(boolean following) {
      isFollowing = following;
    }

    public void setBlocked(boolean blocked) {
      isBlocked = blocked;
    }

    public void setFollowingCount(int followingCount) {
      this.followingCount = followingCount;
    }

    public void setFansCount(int fansCount) {
      this.fansCount = fansCount;
    }

    public void setPostsCount(int postsCount) {
      this.postsCount = postsCount;
    }

    @Override
    public String toString() {
      // Each field is printed on its own line via embedded newlines, and string fields are wrapped
      // in single quotes so null and empty values can be told apart.
      return "ProfileInfo{ \n"
          + "userId='" + userId + '\''
          + ", \nname='" + name + '\''
          + ", \nhead=" + head
          + ", \nbigHead=" + bigHead
          + ", \ngender='" + gender + '\''
          + ", \nbirthday=" + birthday
          + ", \ndescription='" + description + '\''
          + ", \nisFollowing=" + isFollowing
          + ", \nisBlocked=" + isBlocked
          + ", \nfollowingCount=" + followingCount
          + ", \nfansCount=" + fansCount
          + ", \npostsCount=" + postsCount
          + ", \nlikeCount=" + likeCount
          + "\n}";
    }
  }
}

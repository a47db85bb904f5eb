package in.nortavan.registrations;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * Class representing a user. Contains details of the user.
 */
public class UserBean implements Comparable<UserBean>,Comparator<UserBean>,Parcelable {


    /* User Access Token */
    protected String accessToken;
    /* User Id */
    protected String userId;
    /* Name */
    protected String name;
    /* Gender */
    protected GENDER gender;
    /* Location */
    protected String location;
    /* ProfilePic URL */
    protected String profilePicURL;
    /* ProfilePic Bitmap */
    protected Bitmap profilePicBitmap;
    /* CoverImage URL */
    protected String coverImageURL;
    /* CoverImage Bitmap */
    protected Bitmap coverImageBitmap;
    /* No. of Posts */
    protected int posts = 0;
    /* No. of Following */
    protected int following = 0;
    /* No. of Followers */
    protected int followers = 0;
    /* Follow Status */
    protected boolean followStatus = false;
    /* Voted */
    protected boolean votedFlag = false;
    /* Private Polls */
    protected int privatePollsCount;
    /* Public Polls */
    protected int publicPollsCount;
    /* Draft Polls */
    protected int draftPollsCount;
    /* Rejected Polls */
    protected int rejectedPollsCount;

    public UserBean() {
        super();
    }

    /**
     * Used by CREATOR. Fields are read in the same order writeToParcel writes them.
     */
    public UserBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    /**
     * @return the gender
     */
    public GENDER getGender() {
        return gender;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param profilePicURL the profilePicURL to set
     */
    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    /**
     * @return the profilePicURL
     */
    public String getProfilePicURL() {
        return profilePicURL;
    }

    /**
     * @param profilePicBitmap the profilePicBitmap to set
     */
    public void setProfilePicBitmap(Bitmap profilePicBitmap) {
        this.profilePicBitmap = profilePicBitmap;
    }

    /**
     * @return the profilePicBitmap
     */
    public Bitmap getProfilePicBitmap() {
        return profilePicBitmap;
    }

    /**
     * @param coverImageURL the coverImageURL to set
     */
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    /**
     * @return the coverImageURL
     */
    public String getCoverImageURL() {
        return coverImageURL;
    }

    /**
     * @param coverImageBitmap the coverImageBitmap to set
     */
    public void setCoverImageBitmap(Bitmap coverImageBitmap) {
        this.coverImageBitmap = coverImageBitmap;
    }

    /**
     * @return the coverImageBitmap
     */
    public Bitmap getCoverImageBitmap() {
        return coverImageBitmap;
    }

    /**
     * @param followStatus the followStatus to set
     */
    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    /**
     * @return the followStatus
     */
    public boolean getFollowStatus() {
        return followStatus;
    }

    /**
     * @param votedFlag the votedFlag to set
     */
    public void setVotedFlag(boolean votedFlag) {
        this.votedFlag = votedFlag;
    }

    /**
     * @return the votedFlag
     */
    public boolean getVotedFlag() {
        return votedFlag;
    }

    /**
     * @return the posts
     */
    public int getPosts() {
        return posts;
    }

    /**
     * @param posts the posts to set
     */
    public void setPosts(int posts) {
        this.posts = posts;
    }

    /**
     * @return the following
     */
    public int getFollowing() {
        return following;
    }

    /**
     * @param following the following to set
     */
    public void setFollowing(int following) {
        this.following = following;
    }

    /**
     * @return the followers
     */
    public int getFollowers() {
        return followers;
    }

    /**
     * @param followers the followers to set
     */
    public void setFollowers(int followers) {
        this.followers = followers;
    }

    /**
     * @return the privatePollsCount
     */
    public int getPrivatePollsCount() {
        return privatePollsCount;
    }

    /**
     * @param privatePollsCount the privatePollsCount to set
     */
    public void setPrivatePollsCount(int privatePollsCount) {
        this.privatePollsCount = privatePollsCount;
    }

    /**
     * @return the publicPollsCount
     */
    public int getPublicPollsCount() {
        return publicPollsCount;
    }

    /**
     * @param publicPollsCount the publicPollsCount to set
     */
    public void setPublicPollsCount(int publicPollsCount) {
        this.publicPollsCount = publicPollsCount;
    }

    /**
     * @return the draftPollsCount
     */
    public int getDraftPollsCount() {
        return draftPollsCount;
    }

    /**
     * @param draftPollsCount the draftPollsCount to set
     */
    public void setDraftPollsCount(int draftPollsCount) {
        this.draftPollsCount = draftPollsCount;
    }

    /**
     * @return the rejectedPollsCount
     */
    public int getRejectedPollsCount() {
        return rejectedPollsCount;
    }

    /**
     * @param rejectedPollsCount the rejectedPollsCount to set
     */
    public void setRejectedPollsCount(int rejectedPollsCount) {
        this.rejectedPollsCount = rejectedPollsCount;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel,
     * int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order must match readFromParcel exactly. A parcel carries no field names, so adding
        // or moving one field shifts every value after it. accessToken is not written and is null
        // after a round trip.
        dest.writeString(this.userId);
        dest.writeString(this.name);
        // gender goes through writeParcelable, so GENDER has to be Parcelable. A null value reads
        // back as null.
        dest.writeParcelable(this.gender, flags);
        dest.writeString(this.location);
        dest.writeString(this.profilePicURL);
        // Bitmaps are written into the parcel itself, so large images can push an Intent past the
        // binder transaction size limit.
        dest.writeParcelable(this.profilePicBitmap, flags);
        dest.writeString(this.coverImageURL);
        dest.writeParcelable(this.coverImageBitmap, flags);
        dest.writeInt(this.posts);
        dest.writeInt(this.following);
        dest.writeInt(this.followers);

        // Booleans are stored as 1 or 0. The read side treats only 1 as true.
        int znum = this.followStatus ? 1 : 0;
        dest.writeInt(znum);

        int znumvote = this.votedFlag ? 1 : 0;
        dest.writeInt(znumvote);

        dest.writeInt(this.privatePollsCount);
        dest.writeInt(this.publicPollsCount);
        dest.writeInt(this.draftPollsCount);
        dest.writeInt(this.rejectedPollsCount);
    }

    /**
     * Read values from parcelable
     *
     * @param in - Parcelable
     */
    private void readFromParcel(Parcel in) {

        this.userId = in.readString();
        this.name = in.readString();
        // The UserBean class loader is used to find the Parcelable classes for gender and both
        // bitmaps.
        this.gender = in.readParcelable(getClass().getClassLoader());
        this.location = in.readString();
        this.profilePicURL = in.readString();
        this.profilePicBitmap = in.readParcelable(getClass().getClassLoader());
        this.coverImageURL = in.readString();
        this.coverImageBitmap = in.readParcelable(getClass().getClassLoader());
        this.posts = in.readInt();
        this.following = in.readInt();
        this.followers = in.readInt();

        // Any value other than 1 reads as false.
        int intValue = in.readInt();
        this.followStatus = intValue == 1;

        intValue = in.readInt();
        this.votedFlag = intValue == 1;

        this.privatePollsCount = in.readInt();
        this.publicPollsCount = in.readInt();
        this.draftPollsCount = in.readInt();
        this.rejectedPollsCount = in.readInt();
    }

    /**
     * Copies the userBean information.
     *
     * @param userBean the bean to copy from
     */
    public void copy(UserBean userBean) {
        // A null source leaves this bean unchanged. accessToken is not copied and keeps its
        // current value. Bitmaps are shared by reference, not duplicated.
        if (userBean != null) {
            this.userId = userBean.getUserId();
            this.name = userBean.getName();
            this.gender = userBean.getGender();
            this.location = userBean.getLocation();
            this.profilePicURL = userBean.getProfilePicURL();
            this.profilePicBitmap = userBean.getProfilePicBitmap();
            this.coverImageURL = userBean.getCoverImageURL();
            this.coverImageBitmap = userBean.getCoverImageBitmap();
            this.posts = userBean.getPosts();
            this.following = userBean.getFollowing();
            this.followers = userBean.getFollowers();
            this.followStatus = userBean.getFollowStatus();
            this.votedFlag = userBean.getVotedFlag();

            this.privatePollsCount = userBean.getPrivatePollsCount();
            this.publicPollsCount = userBean.getPublicPollsCount();
            this.draftPollsCount = userBean.getDraftPollsCount();
            this.rejectedPollsCount = userBean.getRejectedPollsCount();
        }
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {

        // Equality depends only on userId, so two beans with null ids are equal whatever their
        // other fields hold.
        if (o == null) {
            return false;
        }
        if (o instanceof UserBean) {
            if (TextUtils.equals(this.userId, ((UserBean) o).getUserId())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Based only on userId, matching equals.
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * Comparing the two UserBean objects based on their userId.
     *
     * @param lhs
     * @param rhs
     * @return int
     */
    @Override
    public int compare(UserBean lhs, UserBean rhs) {
        // Null sorts before any non-null bean.
        if ((lhs == null) && (rhs == null)) {
            return 0;
        } else if ((lhs == null) && (rhs != null)) {
            return -1;
        } else if ((lhs != null) && (rhs == null)) {
            return 1;
        }

        // Comparing the two UserBean objects based on their userId
        if (lhs.equals(rhs)) {
            return 0;
        }

        String lhsUserSId = lhs.getUserId();
        String rhsUserId = rhs.getUserId();

        // The ids compare as strings, not numbers, so "10" sorts before "9". If either id is null
        // or empty the result is 0, so such a bean ties with every other bean.
        if ((!TextUtils.isEmpty(lhsUserSId)) && (!TextUtils.isEmpty(rhsUserId))) {
            return lhsUserSId.compareTo(rhsUserId);
        }

        return 0;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(UserBean another) {
        // Delegates to compare, so a null argument returns 1.
        return compare(this, another);
    }

    /**
     * Returns the concatenated form of the bean.
     */
    @Override
    public String toString() {
        // accessToken, gender, the bitmaps and the two flags are left out of this text.
        StringBuilder usrBuilder = new StringBuilder();
        usrBuilder.append("User [");
        //Name
        usrBuilder.append("UserId=");
        usrBuilder.append(userId);
        usrBuilder.append(", Name=");
        usrBuilder.append(name);
        // Location
        usrBuilder.append(", Location=");
        usrBuilder.append(location);
        // ProfilePicURL
        usrBuilder.append(", ProfilePicURL=");
        usrBuilder.append(profilePicURL);
        // coverImageURL
        usrBuilder.append(", CoverImageURL=");
        usrBuilder.append(coverImageURL);
        // Posts, Followers & Following counts
        usrBuilder.append(", Posts=");
        usrBuilder.append(posts);
        usrBuilder.append(", Followers=");
        usrBuilder.append(followers);
        usrBuilder.append(", Following=");
        usrBuilder.append(following);
        // Polls count
        usrBuilder.append(", PrivatePolls=");
        usrBuilder.append(privatePollsCount);
        usrBuilder.append(", PublicPolls=");
        usrBuilder.append(publicPollsCount);
        usrBuilder.append(", DraftPolls=");
        usrBuilder.append(draftPollsCount);
        usrBuilder.append(",RejectedPolls=");
        usrBuilder.append(rejectedPollsCount);
        usrBuilder.append("]");
        return usrBuilder.toString();
    }

    // Parcelable creator
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        // Android finds this creator through the static field name CREATOR, so the name must not
        // change.
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        public UserBean[] newArray(int size) {
            // Returns an array of nulls for the parcel machinery to fill.
            return new UserBean[size];
        }
    };
}

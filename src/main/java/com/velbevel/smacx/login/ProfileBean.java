package com.velbevel.smacx.login;

import com.google.gson.annotations.SerializedName;

/**
 * A social profile: filled by Gson from Facebook's /me answer, or by hand from a Google+ person.
 */
public class ProfileBean {

    private String id;
    private String userUrl;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("name")
    private String userName;
    private String birthday;
    private String bio;
    private String profilePictureUrl;
    private String accessToken;
    /** Facebook gives the picture as {"data":{"url":...}}. */
    private Picture picture;

    private static class Picture {
        private PictureData data;
    }

    private static class PictureData {
        private String url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** The full name is the name that getUserName gives. */
    public void setFullName(String fullName) {
        this.userName = fullName;
    }

    public String getUserName() {
        return userName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getProfilePictureUrl() {
        if (profilePictureUrl == null && picture != null && picture.data != null) {
            return picture.data.url;
        }
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

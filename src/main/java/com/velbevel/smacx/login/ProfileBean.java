package com.velbevel.smacx.login;

/**
 * A social profile filled by Gson from Facebook's /me answer, or by hand from a Google+ person;
 * the provider's id is "id".
 */
public class ProfileBean extends in.nortavan.registrations.ProfileBean {

    private String id;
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

    @Override
    public String getProfilePictureUrl() {
        if (super.getProfilePictureUrl() == null && picture != null && picture.data != null) {
            return picture.data.url;
        }
        return super.getProfilePictureUrl();
    }
}

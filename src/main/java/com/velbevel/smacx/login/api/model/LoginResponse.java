/*
 * Gson fills this object from the JSON by field name and exposes it only through getters. user_id
 * and verification_code are renamed, while profile_picture and water_mark are keys used as they
 * are. Any key missing from the answer leaves its field null.
 */
package com.velbevel.smacx.login.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of user/action/signin and profile/user. Roles and branches are arrays because callers
 * index them.
 */
public class LoginResponse {

    @SerializedName("user_id")
    private String userId;
    private String message;
    private String name;
    private String profile_picture;
    @SerializedName("verification_code")
    private String verificationCode;
    /**
     * A missing "roles" key gives null, not an empty array, so callers that index it must check
     * for null first.
     */
    private Role[] roles;
    private School school;
    private Organization organization;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public Role[] getRoles() {
        return roles;
    }

    public School getSchool() {
        return school;
    }

    public Organization getOrganization() {
        return organization;
    }

    public static class Role {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Organization {
        private String name;
        private String code;
        /**
         * The JSON key is "branch", singular, even though it holds an array of branches.
         */
        private Branch[] branch;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public Branch[] getBranch() {
            return branch;
        }
    }

    public static class Branch {
        private String id;
        private String logo;
        private String water_mark;

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        /**
         * The getter uses camelCase, but the field keeps the JSON key "water_mark" so Gson can
         * match it.
         */
        public String getWaterMark() {
            return water_mark;
        }
    }
}

package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Google+ person: the profile fields the code reads. The
 * stand-in account gives an id, a display name and a given name; it has no profile page,
 * birthday, location, description or image, so those has... methods answer false.
 */
public final class Person {

    private final String id;
    private final String displayName;
    private final Name name;

    public Person(String id, String displayName, String givenName) {
        this.id = id;
        this.displayName = displayName;
        this.name = givenName == null ? null : new Name(givenName);
    }

    public static final class Name {
        private final String givenName;

        Name(String givenName) {
            this.givenName = givenName;
        }

        public String getGivenName() {
            return givenName;
        }
    }

    public static final class Image {
        private Image() {
        }

        public String getUrl() {
            return null;
        }
    }

    public boolean hasId() {
        return id != null;
    }

    public String getId() {
        return id;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasName() {
        return name != null;
    }

    public Name getName() {
        return name;
    }

    public boolean hasUrl() {
        return false;
    }

    public String getUrl() {
        return null;
    }

    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }

    public boolean hasCurrentLocation() {
        return false;
    }

    public String getCurrentLocation() {
        return null;
    }

    public boolean hasAboutMe() {
        return false;
    }

    public String getAboutMe() {
        return null;
    }

    public boolean hasImage() {
        return false;
    }

    public Image getImage() {
        return null;
    }
}

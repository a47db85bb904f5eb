package in.nortavan.bulbulapplication.bean;

import java.io.Serializable;

/**
 * A kid's profile: id, name, class name and photo; the body of a kid profile update.
 */
public class KidsProfile implements Serializable {

    private String kid_id;
    private String name;
    private String kid_class;
    private String photo;

    public String getKid_id() {
        return kid_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKid_class() {
        return kid_class;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

package in.nortavan.bulbulapplication.bean;

/**
 * The body of a kid profile update.
 */
public class KidsProfile {

    private String kid_id;
    private String name;
    private String kid_class;
    private String photo;

    public String getKid_id() {
        return kid_id;
    }

    public void setKid_id(String kid_id) {
        this.kid_id = kid_id;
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

    public void setKid_class(String kid_class) {
        this.kid_class = kid_class;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

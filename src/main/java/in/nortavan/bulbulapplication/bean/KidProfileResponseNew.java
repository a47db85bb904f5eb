package in.nortavan.bulbulapplication.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The kids of a user.
 */
public class KidProfileResponseNew implements Serializable {

    private List<KidsProfile> result;

    public List<KidsProfile> getResult() {
        return result;
    }

    public int statusCode;

    /**
     * A kid: id, name, class name and id (mclass, JSON "class") and photo.
     */
    public static class KidsProfile implements Serializable {

        private String kid_id;
        private String name;
        private String kid_class;
        private String photo;
        @SerializedName("class")
        private Categories mclass;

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

        public Categories getMclass() {
            return mclass;
        }

        public void setMclass(Categories mclass) {
            this.mclass = mclass;
        }
    }
}

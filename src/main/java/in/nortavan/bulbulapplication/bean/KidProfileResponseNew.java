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
     * A kid as the list gives it: the profile and its class (mclass, JSON "class").
     */
    public static class KidsProfile extends in.nortavan.bulbulapplication.bean.KidsProfile {

        @SerializedName("class")
        private Categories mclass;

        public Categories getMclass() {
            return mclass;
        }
    }
}

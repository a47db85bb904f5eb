/*
 * Serializable holder of one group's id, name, description, picture, owning user id and class id.
 * All six are text and nothing is checked. Because it is Serializable, it can be passed whole as
 * an Intent or Bundle extra.
 */
package in.nortavan.bulbulapplication.bean;

import java.io.Serializable;

/**
 * A group of a class that posts are shared with.
 */
public class GroupInfo implements Serializable {

    private String grp_id;
    private String grp_name;
    private String grp_desc;
    private String grp_profile_pic;
    /**
     * grp_user_id and grp_class_id link the group to a user and a class by id only. The linked
     * objects themselves are not held here.
     */
    private String grp_user_id;
    private String grp_class_id;

    public String getGrp_id() {
        return grp_id;
    }

    public void setGrp_id(String grp_id) {
        this.grp_id = grp_id;
    }

    public String getGrp_name() {
        return grp_name;
    }

    public void setGrp_name(String grp_name) {
        this.grp_name = grp_name;
    }

    public String getGrp_desc() {
        return grp_desc;
    }

    public void setGrp_desc(String grp_desc) {
        this.grp_desc = grp_desc;
    }

    public String getGrp_profile_pic() {
        return grp_profile_pic;
    }

    public void setGrp_profile_pic(String grp_profile_pic) {
        this.grp_profile_pic = grp_profile_pic;
    }

    public String getGrp_user_id() {
        return grp_user_id;
    }

    public void setGrp_user_id(String grp_user_id) {
        this.grp_user_id = grp_user_id;
    }

    public String getGrp_class_id() {
        return grp_class_id;
    }

    public void setGrp_class_id(String grp_class_id) {
        this.grp_class_id = grp_class_id;
    }
}

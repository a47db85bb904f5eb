package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.bean.CommonsEntity;

import java.io.Serializable;

/**
 * A class or learning term of a school, with its logo. Stored in the table Categories.
 */
@Entity(name = "Categories")
public class Categories extends CommonsEntity implements Serializable {

    private String id;
    private String name;
    private String logo;
    private int sortingType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public int getSortingType() {
        return sortingType;
    }
}

package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.bean.CommonsEntity;

/**
 * A video category by name. Stored in the table Category.
 */
@Entity(name = "Category")
public class Category extends CommonsEntity {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds one reservation category: id, name and image URL. Id and name have getters; the image is
 * stored without one.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class ReservationCategoryItem implements Serializable {
    private String id;
    private String name;
    private String image;

    public ReservationCategoryItem(String id, String name, String image){
        this.id=id;
        this.name=name;
        this.image=image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

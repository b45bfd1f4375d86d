/*
 * Holds one bookable service as id, name, price, image and time strings. Price stays text, not a
 * number, and time is the only field without a getter.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class ResevationServicesItem implements Serializable {
    private String id;
    private String name;
    private String price;
    private String image;
    private String time;

    public ResevationServicesItem(String id, String name, String price, String image, String time){
        this.id=id;
        this.name=name;
        this.price=price;
        this.image=image;
        this.time=time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}

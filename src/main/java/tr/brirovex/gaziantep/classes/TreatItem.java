/*
 * Holds one treat entry: id, title, price and image, all strings set once by the constructor, each
 * readable through its getter. Price is kept as text, so any arithmetic needs parsing first.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class TreatItem implements Serializable {
    private String id;
    private String title;
    private String price;
    private String image;

    public TreatItem(String id, String title, String price, String image){
        this.id=id;
        this.title=title;
        this.price=price;
        this.image=image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}

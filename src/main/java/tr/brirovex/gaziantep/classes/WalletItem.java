/*
 * Serializable holder for seven strings (id, title, image, total, type, city, date), set once by
 * the constructor and exposed read-only; total and date are kept as text, so any arithmetic or
 * ordering must parse them first.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class WalletItem implements Serializable {
    private String id;
    private String title;
    private String image;
    private String total;
    private String type;
    private String city;
    private String date;
    /**
     * All seven arguments are positional Strings, so swapping two of them at a call site still
     * compiles.
     */
    public WalletItem(String id, String title, String image, String total, String type, String city, String
            date){
        this.id=id;
        this.title=title;
        this.image=image;
        this.total=total;
        this.type=type;
        this.city=city;
        this.date=date;

    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }
}

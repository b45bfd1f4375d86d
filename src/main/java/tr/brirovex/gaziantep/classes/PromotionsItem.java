/*
 * Holds one promotion as seven strings, set once. PassivePromotionsItem passes the same seven
 * arguments up to this constructor.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class PromotionsItem implements Serializable {
    private String id;
    private String title;
    private String detail;
    private String code;
    private String date;
    private String image;
    private String status;

    /**
     * Only title, detail, code and date get getters. Id, image and status are stored but cannot be
     * read from outside the class.
     */
    public PromotionsItem(String id, String title, String detail, String code, String date, String image, String status){
        this.id=id;
        this.title=title;
        this.detail=detail;
        this.code=code;
        this.date=date;
        this.image=image;
        this.status=status;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }
}

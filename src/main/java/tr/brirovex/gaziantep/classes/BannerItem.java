/*
 * Holds one banner's title, description and image URL exactly as given. Campaigns builds one per
 * part1 record, and its list rows read all three getters.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class BannerItem implements Serializable {
    private String title;
    private String desc;
    private String image;

    public BannerItem(String title, String desc, String image){
        this.title=title;
        this.desc=desc;
        this.image=image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}

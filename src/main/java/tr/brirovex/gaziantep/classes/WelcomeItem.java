/*
 * Holds one welcome page as id, title, description and image strings, set once. The three display
 * fields have getters; the id has none.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class WelcomeItem implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String image;

    public WelcomeItem(String id, String title, String desc, String image){
        this.id=id;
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

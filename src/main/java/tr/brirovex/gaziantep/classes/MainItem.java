/*
 * Holds one main-screen entry as five strings, set once by the constructor. Getters expose title,
 * image, prep and badge, but not id.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class MainItem implements Serializable {
    private String id;
    private String title;
    private String image;
    private String prep;
    private String badge;

    /**
     * Values are stored as given, so a null badge or image passes straight through to the getter.
     */
    public MainItem(String id, String title, String image, String prep, String badge){
        this.id=id;
        this.title=title;
        this.image=image;
        this.prep=prep;
        this.badge=badge;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrep() {
        return prep;
    }

    public String getBadge() {
        return badge;
    }
}

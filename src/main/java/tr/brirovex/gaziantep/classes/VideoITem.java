/*
 * Holds one video entry: title, link and image. Title and image have getters; the link is stored
 * without one.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class VideoITem implements Serializable {
    private String title;
    private String link;
    private String image;

    public VideoITem(String title, String link, String image){
        this.title=title;
        this.link=link;
        this.image=image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}

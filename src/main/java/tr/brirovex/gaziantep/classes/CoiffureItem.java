/*
 * Holds one staff entry as five strings: id, name, profession, photo and status. They are set once
 * in the constructor and read only through getters.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class CoiffureItem implements Serializable {
    private String id;
    private String name;
    private String profession;
    private String photo;
    private String status;

    /**
     * Arguments are stored as given without any check, so a null argument stays null in the
     * getter.
     */
    public CoiffureItem(String id, String name, String profession, String photo, String status){
        this.id=id;
        this.name=name;
        this.profession=profession;
        this.photo=photo;
        this.status=status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfession() {
        return profession;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }
}

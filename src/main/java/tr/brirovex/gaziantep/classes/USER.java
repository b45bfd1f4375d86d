package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

/**
 * The logged-in user. The fields are public because the screens read them directly
 * (APP.main_user.id, .email, .pass, .image); Gson saves and restores them under "USER".
 */
public class USER implements Serializable {
    public String id;
    public String name;
    public String surname;
    public String email;
    public String phone;
    public String city;
    public String image;
    public String code;
    public String pass;

    /**
     * All nine arguments are strings; callers keep the order the server sends:
     * id, name, surname, email, phone, city, image, code, pass.
     */
    public USER(String id, String name, String surname, String email, String phone, String city, String image,
            String code, String pass){
        this.id=id;
        this.name=name;
        this.surname=surname;
        this.email=email;
        this.phone=phone;
        this.city=city;
        this.image=image;
        this.code=code;
        this.pass=pass;
    }
}

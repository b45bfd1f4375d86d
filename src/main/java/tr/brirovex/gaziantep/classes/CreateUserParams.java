/*
 * Mutable holder for the six sign-up values, filled one by one through the setters and read back
 * through the paired getters. Each field stays null until its setter is called, so a reader must
 * not assume all six are present.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

/**
 * What the sign-up steps gather before new_account.php is called.
 */
public class CreateUserParams implements Serializable {
    private String name;
    private String surname;
    private String mail;
    /**
     * Kept exactly as the text passed to setPass; nothing in this class changes or encodes it.
     */
    private String pass;
    private String phone;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

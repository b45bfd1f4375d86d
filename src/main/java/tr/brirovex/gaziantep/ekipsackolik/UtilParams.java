/*
 * Mutable holder for one contact email string; it is null until setContact_email is called, and
 * any code can overwrite it.
 */
package tr.brirovex.gaziantep.ekipsackolik;

public class UtilParams {
    private String contact_email;

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }
}

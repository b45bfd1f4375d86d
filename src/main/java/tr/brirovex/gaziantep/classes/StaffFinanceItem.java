/*
 * Serializable holder of four strings (a record id, a flat's id and name, and a contact name),
 * fixed at construction because only getters are exposed.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class StaffFinanceItem implements Serializable {
    private String id;
    private String flat_id;
    private String flat_name;
    private String contact_name;
    /**
     * The argument order differs from the field order: id comes last and name is stored as
     * contact_name, so swapping arguments at a call site still compiles.
     */
    public StaffFinanceItem(String flat_id, String flat_name, String name, String
            id){
        this.id=id;
        this.contact_name=name;
        this.flat_name=flat_name;
        this.flat_id=flat_id;

    }

    public String getId() {
        return id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getFlat_id() {
        return flat_id;
    }

    public String getFlat_name() {
        return flat_name;
    }
}

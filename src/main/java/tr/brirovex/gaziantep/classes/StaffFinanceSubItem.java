/*
 * Serializable value object of five strings (id, name, total, date, detail) set once in the
 * constructor and read through getters; total and date stay raw text, with no parsing or checks.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class StaffFinanceSubItem implements Serializable {
    private String id;
    private String name;
    private String total;
    private String date;
    private String detail;
    public StaffFinanceSubItem(String id, String name, String total, String date, String detail){
        this.total=total;
        this.id=id;
        this.date=date;
        this.detail=detail;
        this.name=name;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }
}

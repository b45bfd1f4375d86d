/*
 * Holds one time slot as an id, the hour text and a status string. Only hour and status have
 * getters, so the id is stored but not readable.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class HourItem implements Serializable {
    private String id;
    private String hour;
    private String status;

    public HourItem(String id, String hour, String status){
        this.id=id;
        this.hour=hour;
        this.status=status;
    }

    public String getHour() {
        return hour;
    }

    public String getStatus() {
        return status;
    }
}

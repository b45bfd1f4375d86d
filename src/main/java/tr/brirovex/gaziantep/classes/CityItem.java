/*
 * Holds a single city name, set once through the constructor.
 */
package tr.brirovex.gaziantep.classes;

import java.io.Serializable;

public class CityItem implements Serializable {
    private String name;

    public CityItem(String name){
        this.name=name;
    }
}

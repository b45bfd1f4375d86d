package tr.brirovex.gaziantep.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Saved by Gson under "CARD"; APP makes an empty one when nothing is saved.
 */
public class CARD implements Serializable {
    private ArrayList<String> cards;

    public CARD(ArrayList<String> cards){
        this.cards=cards;
    }
}

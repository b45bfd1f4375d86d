package tr.brirovex.gaziantep.classes;

/**
 * A used or expired promotion: the same fields as an active one.
 */
public class PassivePromotionsItem extends PromotionsItem {

    public PassivePromotionsItem(String id, String title, String detail, String code, String date, String image, String status){
        super(id, title, detail, code, date, image, status);
    }
}

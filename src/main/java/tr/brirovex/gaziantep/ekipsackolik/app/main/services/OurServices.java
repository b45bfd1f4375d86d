package tr.brirovex.gaziantep.ekipsackolik.app.main.services;

import tr.brirovex.gaziantep.ekipsackolik.app.main.Launge;

/**
 * Our services page: part1 of get_our_services.php is HTML, shown as Launge shows the salon page.
 */
public class OurServices extends Launge {
    public OurServices() {
        page = "/get_our_services.php";
    }
}

/*
 * Holds one static UtilParams shared across the process, created when the class loads.
 */
package tr.brirovex.gaziantep.ekipsackolik;

public class UtilObjects {
    public static UtilParams utilparams=new UtilParams();
}

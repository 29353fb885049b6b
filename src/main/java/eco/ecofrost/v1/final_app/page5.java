/*
 * Crop page whose button makes crop 5 the current crop.
 */
package eco.ecofrost.v1.final_app;

public class page5 extends page1 {
    public page5() {
        crop = 5;
    }
}

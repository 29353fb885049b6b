/*
 * Crop page whose button makes crop 6 the current crop.
 */
package eco.ecofrost.v1.final_app;

public class page6 extends page1 {
    public page6() {
        crop = 6;
    }
}

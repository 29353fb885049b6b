/*
 * Crop page whose button makes crop 3 the current crop.
 */
package eco.ecofrost.v1.final_app;

public class page3 extends page1 {
    public page3() {
        crop = 3;
    }
}

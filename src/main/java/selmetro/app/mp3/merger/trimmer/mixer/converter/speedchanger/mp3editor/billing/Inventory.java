/*
 * Maps each owned SKU to its purchase data; code in the same package fills the package-private map
 * directly, and callers outside only read it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, each with a purchase whose data verified against the app's public key.
 */
public class Inventory {

    final Map<String, String> purchases = new HashMap<>();

    /** The purchase data of the owned item, or null when it is not owned. */
    public String getPurchase(String sku) {
        return purchases.get(sku);
    }
}

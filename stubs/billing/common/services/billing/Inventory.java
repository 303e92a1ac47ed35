// Billing stand-in: replaces Google Play in-app billing; nothing is ever bought.
package common.services.billing;

public class Inventory {
    public Purchase getPurchase(String sku) { return null; }
}

// Billing stand-in: replaces Google Play in-app billing; nothing is ever bought.
package common.services.billing;

public class Purchase {
    private final String sku, payload;

    Purchase(String sku, String payload) { this.sku = sku; this.payload = payload; }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return payload; }
}

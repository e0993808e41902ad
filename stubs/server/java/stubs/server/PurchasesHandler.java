// Stand-in for the MiteFen app's API server, written for local runs and tests (not the real service).
// PurchasesHandler: the Play store purchases billing/network/PurchasesNetworkLayer posts. The real
// server asks the store whether a purchase token was paid; here Store.storeOrders answers for the
// store: it holds no order, so every token is refused (the app's signature check, with no key,
// lets no store purchase through to this post anyway). A
// subscription makes the caller Pro for a month or a year; a credit bundle adds its credits, once.
package stubs.server;

import java.time.Duration;
import java.time.Instant;

final class PurchasesHandler implements Router.Area {

    @Override
    public void register(Router r) {
        r.post("private/subscription/android", this::subscription);
        r.post("private/purchase/credits/android", this::credits);
    }

    /** POST private/subscription/android {purchaseToken, purchaseState, ...} (auth) → the caller's User; 400 for a token the store did not sell. */
    private void subscription(Call c) {
        Store.User u = c.user();
        String product = c.store.storeOrders.get(c.str("purchaseToken"));
        if (product == null || !product.startsWith("com.mitefen.android.")) throw Call.fail(400, "The store has no such subscription.");
        if ("purchased".equals(c.str("purchaseState"))) {
            u.level = "Pro";
            u.premiumExpiry = Views.iso(Instant.now().plus(Duration.ofDays(product.contains("yearly") ? 365 : 31)));
        }
        c.ok(Views.user(c.store, u, c.token()));
    }

    /** POST private/purchase/credits/android {PurchaseToken, PurchaseState, ...} (auth) → {"Message"}; the bundle's credits come from the store's order. */
    private void credits(Call c) {
        Store.User u = c.user();
        String product = c.store.storeOrders.get(c.str("PurchaseToken"));
        if (product == null || !product.endsWith("recipescancredits")) throw Call.fail(400, "The store has no such credit bundle.");
        if ("purchased".equals(c.str("PurchaseState"))) {
            c.store.storeOrders.remove(c.str("PurchaseToken"));
            u.credits += Integer.parseInt(product.replaceAll("\\D", ""));
        }
        c.ok(Views.obj("Message", "RecipeScan Credits successfully updated."));
    }
}

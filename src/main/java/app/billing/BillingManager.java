package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.radar.BaseActivity;

/**
 * The app's store façade over the billing client: connects, looks products up, buys them
 * (acknowledging or consuming what was bought) and keeps the owned purchases in PurchaseStore.
 * Every outcome reaches the caller's Callback as SUCCESS or ERROR.
 */
public final class BillingManager implements PurchasesUpdatedListener {

	public interface Callback {
		void onResult(Status status);
	}

	public enum Status { SUCCESS, ERROR }

	/** A consumable is used up after buying and can be bought again; a non-consumable is kept. */
	public enum ProductType { Consumable, NonConsumable }

	public enum SkuType {
		INAPP(BillingClient.SkuType.INAPP);

		public final String value;

		SkuType(String value) {
			this.value = value;
		}
	}

	/** The purchases launched and not answered yet, one callback per product id. */
	public static final class PendingPurchases {
		private final Map<String, Product> products = new HashMap<>();
		private final Map<String, Callback> callbacks = new HashMap<>();

		public synchronized void register(Product product, Callback callback) {
			products.put(product.sku, product);
			callbacks.put(product.sku, callback);
		}

		synchronized Product product(String sku) {
			return products.get(sku);
		}

		synchronized Callback take(String sku) {
			products.remove(sku);
			return callbacks.remove(sku);
		}

		synchronized List<String> skus() {
			return new ArrayList<>(callbacks.keySet());
		}
	}

	public static BillingManager instance;

	public final BillingClient client;
	public final PendingPurchases pendingPurchases = new PendingPurchases();

	private BillingManager(Context context) {
		client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
	}

	static synchronized BillingManager get(Context context) {
		if (instance == null) {
			instance = new BillingManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Buys a non-consumable in-app product. */
	public static void purchase(Activity activity, String sku, Callback callback) {
		purchase(activity, sku, ProductType.NonConsumable, SkuType.INAPP, callback);
	}

	/**
	 * Buys the product. SUCCESS comes only once the store reports it bought (PURCHASED), and
	 * acknowledged or consumed.
	 */
	public static void purchase(Activity activity, String sku, ProductType type, SkuType skuType, Callback callback) {
		final BillingManager manager = get(activity);
		final Product product = new Product(sku, type, skuType);
		final Callback buyFlow = new BuyFlowListener(manager, new PurchaseStateVerifier(product, callback), product, activity);
		manager.connect(new Callback() {
			@Override
			public void onResult(Status status) {
				if (status != Status.SUCCESS) {
					manager.deliverResult(buyFlow, status);
					return;
				}
				SkuDetailsParams params = SkuDetailsParams.newBuilder()
						.setSkusList(Collections.singletonList(product.sku)).setType(product.skuType.value).build();
				manager.client.querySkuDetailsAsync(params, (result, details) -> {
					boolean found = result.getResponseCode() == BillingClient.BillingResponseCode.OK
							&& details != null && !details.isEmpty();
					if (found) {
						product.skuDetails = details.get(0);
					}
					manager.deliverResult(buyFlow, found ? Status.SUCCESS : Status.ERROR);
				});
			}
		});
	}

	/** Asks the store for the owned in-app purchases and keeps them in PurchaseStore. */
	public static void queryPurchases(final Callback callback) {
		final BillingManager manager = get(BaseActivity.getActivity());
		manager.connect(new Callback() {
			@Override
			public void onResult(Status status) {
				if (status != Status.SUCCESS) {
					manager.deliverResult(callback, status);
					return;
				}
				manager.client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
					if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						manager.deliverResult(callback, Status.ERROR);
						return;
					}
					PurchaseStore.clear();
					for (Purchase purchase : purchases) {
						PurchaseStore.put(new PurchaseInfo(purchase));
					}
					manager.deliverResult(callback, Status.SUCCESS);
				});
			}
		});
	}

	public void deliverResult(Callback callback, Status status) {
		if (callback != null) {
			callback.onResult(status);
		}
	}

	private void connect(final Callback callback) {
		if (client.isReady()) {
			deliverResult(callback, Status.SUCCESS);
			return;
		}
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				deliverResult(callback, result.getResponseCode() == BillingClient.BillingResponseCode.OK ? Status.SUCCESS : Status.ERROR);
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * The store's answer to a purchase. A bought product is stored, then acknowledged (or consumed)
	 * before its caller hears SUCCESS; a pending one, or a failed flow, answers ERROR.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			for (String sku : pendingPurchases.skus()) {
				deliverResult(pendingPurchases.take(sku), Status.ERROR);
			}
			return;
		}
		for (Purchase purchase : purchases) {
			PurchaseInfo info = new PurchaseInfo(purchase);
			PurchaseStore.put(info);
			for (String sku : purchase.getSkus()) {
				Product product = pendingPurchases.product(sku);
				Callback callback = pendingPurchases.take(sku);
				if (info.state != PurchaseInfo.State.PURCHASED) {
					deliverResult(callback, Status.ERROR);
				} else if (product != null && product.type == ProductType.Consumable) {
					PurchaseResultMessageHandler handler = new PurchaseResultMessageHandler(info, callback);
					client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
							handler::handleResultMessage);
				} else if (!purchase.isAcknowledged()) {
					PurchaseResultHandler handler = new PurchaseResultHandler(info, callback);
					client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
							handler::handleResult);
				} else {
					deliverResult(callback, Status.SUCCESS);
				}
			}
		}
	}
}

package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import f.b.a.a.c;
import f.b.a.a.d_2;
import f.b.a.a.e_2;
import f.b.a.a.f_2;
import f.b.a.a.m_2;
import f.b.a.a.r;
import f.b.a.a.u;
import f.f.b.d.i.l.b;
import f.f.b.d.i.l.h_2;
import f.f.b.d.i.l.i_2;
import f.f.b.d.i.l.q;
import f.f.b.d.i.l.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs once setup reports a status. On SUCCESS it launches the purchase flow for one product and
 * registers the callback for the result; every failure becomes ERROR.
 */
public final class BuyFlowListener implements BillingManager.Callback {

	public final BillingManager billingClient;
	public final BillingManager.Callback callback;
	public final Product params;
	public final Activity activity;

	public BuyFlowListener(BillingManager billingClient, BillingManager.Callback callback, Product params, Activity activity) {
		this.billingClient = billingClient;
		this.callback = callback;
		this.params = params;
		this.activity = activity;
	}

	@Override
	public final void onResult(BillingManager.Status result) {
		BillingManager saved$billingClient = billingClient;
		BillingManager.Callback saved$callback = callback;
		Product n = params;
		Activity activity = this.activity;

		BillingManager.Status status = result;

		// A status other than SUCCESS is passed on unchanged and nothing is launched.
		if (status != BillingManager.Status.SUCCESS) {
			saved$billingClient.deliverResult(saved$callback, status);
			return;
		}

		SkuDetails skuDetails = n.skuDetails;

		// The list always holds exactly one item, so the multi-item checks below never fire. A
		// null skuDetails still throws at the contains(null) check.
		List<SkuDetails> goods = new ArrayList<>();

		goods.add(skuDetails);

		if (goods.isEmpty()) {
			throw new IllegalArgumentException("Details of the products must be provided.");
		}
		if (goods.contains(null)) {
			throw new IllegalArgumentException("SKU cannot be null.");
		}

		if (goods.size() > 1) {
			SkuDetails skuDetails2 = goods.get(0);

			String string = skuDetails2.b();

			for (int i = 0, n2 = goods.size(); i < n2; ++i) {
				SkuDetails item = goods.get(i);

				// If the first item or the current item has type play_pass_subs, the same-type
				// rule is skipped.
				if (!string.equals("play_pass_subs")
				&& !item.b().equals("play_pass_subs")
				&& !string.equals(item.b())) {
					throw new IllegalArgumentException("SKUs should have the same type.");
				}
			}

			String string2 = skuDetails2.c();

			for (int i = 0, n2 = goods.size(); i < n2; ++i) {
				SkuDetails item = goods.get(i);

				// The same play_pass_subs exemption, keyed on type, applies to the package-name
				// rule.
				if (!string.equals("play_pass_subs")
				&& !item.b().equals("play_pass_subs")
				&& !string2.equals(item.c())) {
					throw new IllegalArgumentException("All SKUs must have the same package name.");
				}
			}
		}

		e_2 params = new e_2();

		String string3 = goods.get(0).c();

		// a is true whenever the first item's c() is non-empty, and it then counts as an extra
		// parameter below.
		params.a = !string3.isEmpty();
		params.b = null;
		params.d = null;
		params.c = null;
		params.e = 0;
		params.g = new ArrayList<>(goods);
		params.h = false;

		h_2 products = s.q;
		params.f = b.t;

		c client = (c) saved$billingClient.client;

		f_2 billingResult2;

		// every path that leaves this block has set the billing result
		launch:
		{
			// Every failure below is handed to client.d and then leaves the block with that
			// result.
			if (!client.a()) {
				billingResult2 = m_2.l;
				client.d(billingResult2);
				break launch;
			}

			ArrayList<SkuDetails> goods2 = new ArrayList<>();

			goods2.addAll(params.g);

			s products2 = params.f;

			Iterator<SkuDetails> goodsIterator = goods2.iterator();

			SkuDetails skuDetails3;

			if (goodsIterator.hasNext()) {
				skuDetails3 = goodsIterator.next();
			} else {
				skuDetails3 = null;
			}

			q productIterator = (q) products2.iterator();

			d_2 product2 = (d_2) (productIterator.hasNext()? productIterator.next():null);

			// goods2 always holds the single item here, so skuDetails3 is that item.
			Objects.requireNonNull(skuDetails3);

			// string3 is reused here: from now on it holds a() of the item, which is what the
			// request gets.
			string3 = skuDetails3.a();
			String string4 = skuDetails3.b();

			// The capability checks run in this order, and the first unsupported feature decides
			// which error is returned.
			if (string4.equals("subs") && !client.h) {
				i_2.f("BillingClient", "Current client doesn't support subscriptions.");
				billingResult2 = m_2.n;
				client.d(billingResult2);
				break launch;
			}

			// Because a can be true, extra-parameter support may be required even when b, d, e and
			// h are all unset.
			boolean bl = params.h || params.b != null || params.d != null || params.e != 0 || params.a;

			if (bl && !client.j) {
				i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
				billingResult2 = m_2.h;
				client.d(billingResult2);
				break launch;
			}

			if (goods2.size() > 1 && !client.o) {
				i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
				billingResult2 = m_2.o;
				client.d(billingResult2);
				break launch;
			}

			if (!products2.isEmpty() && !client.p) {
				i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
				billingResult2 = m_2.q;
				client.d(billingResult2);
				break launch;
			}

			boolean r2 = client.r;

			if (r2 && !client.j) {
				i_2.f("BillingClient", "Current client doesn't support alternative billing.");
				billingResult2 = m_2.r;
				client.d(billingResult2);
				break launch;
			}

			final Future userChoiceBillingListener;

			// With client.j the request r carries an options bundle; without it, the plain request
			// u is sent with no bundle.
			if (client.j) {
				boolean bl2 = client.k;

				boolean bl3 = client.q;

				String libraryVersion = client.b_3;

				int n2 = i_2.a;

				Bundle bundle = new Bundle();
				bundle.putString("playBillingLibraryVersion", libraryVersion);

				// Optional keys are added only when set, so an absent key means the default.
				if (params.e != 0) {
					bundle.putInt("prorationMode", params.e);
				}
				if (!TextUtils.isEmpty(params.b)) {
					bundle.putString("accountId", params.b);
				}
				if (!TextUtils.isEmpty(params.d)) {
					bundle.putString("obfuscatedProfileId", params.d);
				}
				if (params.h) {
					bundle.putBoolean("vr", true);
				}
				if (!TextUtils.isEmpty(null)) {
					bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
				}
				if (!TextUtils.isEmpty(params.c)) {
					bundle.putString("oldSkuPurchaseToken", params.c);
				}
				if (!TextUtils.isEmpty(null)) {
					bundle.putString("oldSkuPurchaseId", null);
				}
				if (!TextUtils.isEmpty(null)) {
					bundle.putString("paymentsPurchaseParams", null);
				}
				// The pending-purchases flag is sent only when both client.k and client.q are
				// true.
				if (bl2 && bl3) {
					bundle.putBoolean("enablePendingPurchases", true);
				}
				if (r2) {
					bundle.putBoolean("enableAlternativeBilling", true);
				}

				if (!goods2.isEmpty()) {
					ArrayList<String> arrayList = new ArrayList<>();
					ArrayList<String> arrayList2 = new ArrayList<>();
					ArrayList<String> arrayList3 = new ArrayList<>();
					ArrayList<Integer> arrayList4 = new ArrayList<>();
					ArrayList<String> arrayList5 = new ArrayList<>();

					boolean bl7 = false;
					boolean bl8 = false;
					int n3 = 0;
					boolean bl9 = false;

					// Every item adds one entry to each per-item list, even an empty one, so the
					// lists stay index-aligned. skuDetailsTokens is the exception.
					for (SkuDetails details : goods2) {
						final String optString = details.b.optString("skuDetailsToken");

						if (!optString.isEmpty()) {
							arrayList.add(details.b.optString("skuDetailsToken"));
						}

						String string5 = details.b.optString("offerIdToken");

						// Falls back to the snake_case key when offerIdToken is missing or empty.
						if (string5.isEmpty()) {
							string5 = details.b.optString("offer_id_token");
						}

						final String optString2 = details.b.optString("offer_id");
						final int optInt = details.b.optInt("offer_type");
						final String optString3 = details.b.optString("serializedDocid");
						arrayList2.add(string5);
						bl7 |= !TextUtils.isEmpty(string5);
						arrayList3.add(optString2);
						bl8 |= !TextUtils.isEmpty(optString2);
						arrayList4.add(optInt);
						// n3 works as a flag: it becomes 1 once any item has a non-zero offer
						// type.
						n3 |= (optInt != 0) ? 1 : 0;
						bl9 |= !TextUtils.isEmpty(optString3);
						arrayList5.add(optString3);
					}

					// Each list is attached only if at least one item supplied a non-empty value.
					if (!arrayList.isEmpty()) {
						bundle.putStringArrayList("skuDetailsTokens", arrayList);
					}
					if (bl7) {
						bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList2);
					}
					if (bl8) {
						bundle.putStringArrayList("SKU_OFFER_ID_LIST", arrayList3);
					}
					if (n3 != 0) {
						bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", arrayList4);
					}
					if (bl9) {
						bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", arrayList5);
					}

					// The first item travels as the main SKU; only the rest are listed. For
					// example, 3 items give 2 additional entries.
					if (goods2.size() > 1) {
						ArrayList<String> arrayList6 = new ArrayList<>(goods2.size() - 1);
						ArrayList<String> arrayList7 = new ArrayList<>(goods2.size() - 1);

						for (int i = 1; i < goods2.size(); ++i) {
							arrayList6.add(goods2.get(i).a());
							arrayList7.add(goods2.get(i).b());
						}
						bundle.putStringArrayList("additionalSkus", arrayList6);
						bundle.putStringArrayList("additionalSkuTypes", arrayList7);
					}
				} else {
					ArrayList<String> arrayList6 = new ArrayList<>(products2.size() - 1);
					ArrayList<String> arrayList8 = new ArrayList<>(products2.size() - 1);

					ArrayList<String> arrayList = new ArrayList<>();
					ArrayList<String> arrayList2 = new ArrayList<>();

					if (products2.size() > 0) {
						d_2 next = (d_2) products2.get(0);
						throw null;
					}

					bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList2);
					if (!arrayList.isEmpty()) {
						bundle.putStringArrayList("skuDetailsTokens", arrayList);
					}
					if (!arrayList6.isEmpty()) {
						bundle.putStringArrayList("additionalSkus", arrayList6);
						bundle.putStringArrayList("additionalSkuTypes", arrayList8);
					}
				}

				// This check runs after the loop because SKU_OFFER_ID_TOKEN_LIST is only added
				// when some item had an offer token.
				if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
					billingResult2 = m_2.p;
					client.d(billingResult2);
					break launch;
				}

				// hasSkuPackageName also decides whether API version 15 can be chosen below.
				boolean hasSkuPackageName = !TextUtils.isEmpty(skuDetails3.c());

				if (hasSkuPackageName) {
					bundle.putString("skuPackageName", skuDetails3.c());
				} else if (product2 != null) {
					throw null;
				}
				if (!TextUtils.isEmpty(null)) {
					bundle.putString("accountName", null);
				}
				Intent intent = activity.getIntent();

				// A null activity intent is only logged, and the launch goes on.
				if (intent == null) {
					i_2.f("BillingClient", "Activity's intent is null.");
				} else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
					String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
					bundle.putString("proxyPackage", stringExtra);
					// An unknown proxy package does not stop the launch; its version is sent as
					// "package not found".
					try {
						bundle.putString("proxyPackageVersion",
								client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
					} catch (PackageManager.NameNotFoundException ex) {
						bundle.putString("proxyPackageVersion", "package not found");
					}
				}

				// The first matching rule wins: 17 for a non-empty product list, 15 with a package
				// name, 9 with client.k, 7 when h is set, otherwise 6.
				final int apiVersion;
				if (client.p && !products2.isEmpty()) {
					apiVersion = 17;
				} else if (client.n && hasSkuPackageName) {
					apiVersion = 15;
				} else if (client.k) {
					apiVersion = 9;
				} else if (params.h) {
					apiVersion = 7;
				} else {
					apiVersion = 6;
				}
				userChoiceBillingListener = client.g(new r(client, apiVersion, string3, string4, params, bundle), 5000L, null, client.c);
			} else {
				userChoiceBillingListener = client.g(new u(client, string3, string4), 5000L, null, client.c);
			}
			try {
				// Waits at most 5000 ms. A timeout or cancellation maps to m_2.m, and any other
				// exception maps to m_2.l.
				Bundle bundleExtras = (Bundle) userChoiceBillingListener.get(5000L, TimeUnit.MILLISECONDS);
				final int responseCode = i_2.a(bundleExtras, "BillingClient");
				String debugMessage = i_2.d(bundleExtras, "BillingClient");
				// A non-zero code is wrapped in a new result that keeps the service's code and
				// debug message.
				if (responseCode != 0) {
					i_2.f("BillingClient", "Unable to buy item, Error response code: ".concat(String.valueOf(responseCode)));
					billingResult2 = new f_2();
					billingResult2.a_8 = responseCode;
					billingResult2.b = debugMessage;
					client.d(billingResult2);
					break launch;
				}
				// The purchase screen is opened through ProxyBillingActivity, which receives the
				// PendingIntent as BUY_INTENT.
				Intent intent2 = new Intent(activity, ProxyBillingActivity.class);
				intent2.putExtra("BUY_INTENT", (PendingIntent) bundleExtras.getParcelable("BUY_INTENT"));
				activity.startActivity(intent2);
			} catch (TimeoutException | CancellationException ex3) {
				i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", ex3);
				billingResult2 = m_2.m;
				client.d(billingResult2);
				break launch;
			} catch (Exception ex2) {
				i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", ex2);
				billingResult2 = m_2.l;
				client.d(billingResult2);
				break launch;
			}
			// Reached only after startActivity returns without throwing.
			billingResult2 = m_2.k;
		}

		f_2 billingResult4 = billingResult2;
		// Every non-zero code collapses to ERROR, so the specific code does not reach the
		// callback.
		if (billingResult4.a_8 != 0) {
			saved$billingClient.deliverResult(saved$callback, BillingManager.Status.ERROR);
			return;
		}
		// On success the callback is not called here; it is registered with pendingPurchases for
		// this product.
		saved$billingClient.pendingPurchases.register(n, saved$callback);
	}
}

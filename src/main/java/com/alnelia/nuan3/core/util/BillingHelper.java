/*
 * One shared instance sends every store call either to Google Play's BillingClient or, when init
 * finds the "amazon" pay channel, to Amazon's PurchasingService. A null billingClient is what
 * marks the Amazon path in every public method. Product queries, purchases and restores all end in
 * static AppActivity callbacks. Google purchases in the PURCHASED state are consumed right after
 * they are reported, and Amazon receipts are marked fulfilled. init must run before any other
 * call; the activity it receives launches the purchase flow and converts prices.
 */
package com.alnelia.nuan3.core.util;

import com.alnelia.nuan3.core.AppActivity;
import com.alnelia.nuan3.core.ProductModel;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Google Play billing, or the Amazon Appstore's for the "amazon" channel. Every answer goes to the native side.
 */
public class BillingHelper implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener, PurchasingListener {
	private static BillingHelper instance;
	private AppActivity activity;
	private BillingClient billingClient;

	public static synchronized BillingHelper getInstance() {
		if (instance == null) {
			instance = new BillingHelper();
		}
		return instance;
	}

	public void init(AppActivity activity) {
		this.activity = activity;
		// Cleared first, so a later init on the Amazon channel does not keep an older Google
		// client.
		billingClient = null;
		if (activity.getPayChannel().equals("amazon")) {
			PurchasingService.registerListener(activity.getApplicationContext(), this);
		} else {
			billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
			// The setup result arrives in onBillingSetupFinished, and only a failure is passed to
			// the native side.
			billingClient.startConnection(this);
		}
	}

	public void onDestroy() {
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		AppActivity.onGooglePayLog("setup", result.getResponseCode() + " " + result.getDebugMessage());
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			AppActivity.onAppBilingCallBack(result.getResponseCode(), result.getDebugMessage());
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		AppActivity.onGooglePayLog("disconnected", "");
	}

	private void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener) {
		billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
				.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build(), listener);
	}

	/**
	 * On Amazon the product id goes straight to purchase. On Google the SkuDetails must be fetched
	 * first, since launchBillingFlow takes one.
	 */
	public void querySkuDetailsAndLaunchFlow(String productId, String currency) {
		if (billingClient == null) {
			PurchasingService.purchase(productId);
			return;
		}
		AppActivity.onGooglePayLog("query", productId);
		querySkuDetails(Collections.singletonList(productId), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
					AppActivity.onGooglePayLog("launch", list.get(0).getSku());
					// result is replaced by the launch outcome, so the check below reports either
					// a failed query or a failed launch; the purchase itself arrives later in
					// onPurchasesUpdated.
					result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
				}
				// An OK query that returns no details skips the launch and, since it is still OK,
				// sends no callback.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					AppActivity.onAppBilingCallBack(result.getResponseCode(), result.getDebugMessage());
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// A user cancel or any other failure arrives here with its response code, which goes to
		// the native side unchanged.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			AppActivity.onAppBilingCallBack(result.getResponseCode(), result.getDebugMessage());
			return;
		}
		for (Purchase purchase : purchases) {
			// Pending purchases are neither reported nor consumed.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				AppActivity.onAppBilingDataCallBack(purchase.getPurchaseToken(), purchase.getOriginalJson());
				// Consumed after the native side is told, which lets the same product be bought
				// again; every product here is treated as consumable.
				consume(purchase);
			}
		}
	}

	/**
	 * On Amazon, receipts arrive in onPurchaseUpdatesResponse. On Google, owned in-app purchases
	 * are listed, and each PURCHASED one is reported with its first SKU and its token, then
	 * consumed.
	 */
	public void queryPurchases() {
		if (billingClient == null) {
			PurchasingService.getPurchaseUpdates(false);
			return;
		}
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
				AppActivity.onGooglePayLog("restore", result.getResponseCode() + " " + purchases.size());
				for (Purchase purchase : purchases) {
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						AppActivity.onAppBilingRestoreAndroidCallBack(purchase.getSkus().get(0), purchase.getPurchaseToken());
						consume(purchase);
					}
				}
			}
		});
	}

	/**
	 * The consume outcome goes only to the pay log, with its response code and token.
	 */
	private void consume(Purchase purchase) {
		billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult result, String purchaseToken) {
						AppActivity.onGooglePayLog("consume", result.getResponseCode() + " " + purchaseToken);
					}
				});
	}

	/**
	 * Amazon answers in onProductDataResponse and Google in onSkuDetailsResponse on this object;
	 * both build the same ProductModel list.
	 */
	public void getProductsInfo(ArrayList<String> skus) {
		if (billingClient == null) {
			PurchasingService.getProductData(new HashSet<>(skus));
			return;
		}
		querySkuDetails(skus, this);
	}

	@Override
	public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
		// A failed query or a null list goes to onAppBilingCallBack, while an OK but empty list
		// gives an empty product list.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
			AppActivity.onAppBilingCallBack(result.getResponseCode(), result.getDebugMessage());
			return;
		}
		ArrayList<ProductModel> products = new ArrayList<>();
		for (SkuDetails details : list) {
			// The price string is kept as the store shows it and is also passed through
			// converToprice for the model's number field.
			products.add(new ProductModel(details.getSku(), details.getPrice(), activity.converToprice(details.getPrice()), details.getPriceCurrencyCode()));
		}
		AppActivity.dealProductInfo(products);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// A successful Amazon purchase is reported and fulfilled at once; any other status goes to
		// the failure callback with the request id.
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			fulfill(response.getUserData().getUserId(), response.getReceipt());
		} else {
			AppActivity.onAmazonBilingCallBackFailure(response.getRequestStatus().toString(), response.getRequestId().toString());
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			AppActivity.onAmazonBilingCallBackFailure(response.getRequestStatus().toString(), response.getRequestId().toString());
			return;
		}
		// Canceled receipts are neither reported nor fulfilled.
		for (Receipt receipt : response.getReceipts()) {
			if (!receipt.isCanceled()) {
				fulfill(response.getUserData().getUserId(), receipt);
			}
		}
		// Receipts come in pages; asking again with false fetches the next page, which comes back
		// to this method.
		if (response.hasMore()) {
			PurchasingService.getPurchaseUpdates(false);
		}
	}

	/**
	 * The native side hears of the receipt before Amazon is told that it is fulfilled.
	 */
	private void fulfill(String userId, Receipt receipt) {
		AppActivity.onAmazonBilingCallBack(userId, receipt.getReceiptId(), receipt.toJSON().toString());
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
			AppActivity.onAmazonBilingCallBackFailure(response.getRequestStatus().toString(), response.getRequestId().toString());
			return;
		}
		// Amazon gives a product no currency code, so the model's currency stays empty.
		ArrayList<ProductModel> products = new ArrayList<>();
		for (Product product : response.getProductData().values()) {
			products.add(new ProductModel(product.getSku(), product.getPrice(), activity.converToprice(product.getPrice()), null));
		}
		AppActivity.dealProductInfo(products);
	}
}

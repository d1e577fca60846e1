/*
 * Runs one in-app purchase through the Play Billing library and confirms it with the game server.
 * startGooglePay stores the order fields and builds the client once through initGoogle. It then
 * connects and, in showPrductList, looks up the product and opens the billing screen with the
 * server order id attached. Each purchase the library returns, either from the update listener or
 * from queryHistory, goes to verifyGoogleOrder, which signs the receipt, sends it to the server,
 * consumes the purchase and reports the result. After a successful order, checkOrderSuccess fills
 * the shared JallaRenStatus and fires the pay events. While JallaRenStatus.isRefund is set,
 * failure reports are held back and a success goes to the stored callback instead of the SDK
 * listener.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenGooglePayCtrl {
    /**
     * Shared instance; instance() creates it on the first call and hands the same object back
     * after that.
     */
    public static JallaRenGooglePayCtrl googlePayCtrl = null;
    public Activity ac;
    /**
     * Set to true by initGoogle, so startGooglePay builds the listener and client only once per
     * instance.
     */
    private boolean inited = false;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClient billingClient;
    /**
     * Per-purchase values from the latest startGooglePay call; the async callbacks below read
     * whatever was stored last, not the values from when their request began.
     */
    private String googleHyOrderId;
    private String googleUserid;
    private String googleProductId;
    /**
     * Receives "success" when the server confirms a purchase while isRefund is set, in place of
     * onPaySuccess.
     */
    private JallaRenCallBack refundSuccessCb;
    private String googlePrice;

    /**
     * Lazy creation: the first call builds the instance and stores it in googlePayCtrl, and every
     * later call returns that stored object.
     */
    public static JallaRenGooglePayCtrl instance() {
        if (googlePayCtrl == null) {
            googlePayCtrl = new JallaRenGooglePayCtrl();
        }
        return googlePayCtrl;
    }

    /***
     * 对外唤起Google支付
     * @param ac
     * @param userid
     * @param token
     * @param productName
     * @param productId
     * @param price
     * @param extendInfo
     * @param serverId
     * @param roleId
     * @param roleName
     * @param hyOrderId
     * @param refundSuccess
     */
    public void startGooglePay(Activity ac, String userid, String token, String productName, String productId,
                               String price, String extendInfo, String serverId, String roleId, String roleName,
                               String hyOrderId, JallaRenCallBack refundSuccess) {
        // These must be stored before connecting, because the billing, verify and order-check
        // callbacks read them from the fields, not from the parameters.
        this.ac = ac;
        this.googleHyOrderId = hyOrderId;
        this.googleProductId = productId;
        this.googlePrice = price;
        this.googleUserid = userid;
        this.refundSuccessCb = refundSuccess;

        Log.d("kxd", "googleProductId = " + googleProductId + ", productId = " + productId);

        // After the first call, initGoogle is skipped and the existing client and listener are
        // reused.
        if (!inited) {
            initGoogle(ac);
        }

        // A new connection is started on every payment; only a successful setup leads on to the
        // product lookup and billing screen.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("kxd", "onBillingServiceDisconnected ---------------------");
                // Failure codes from this flow are -2 connection, -3 product lookup, -4 purchase
                // update, -5 purchase query and -6 server verification; all are suppressed while
                // isRefund is set.
                if (!JallaRenStatus.instance().isRefund) {
                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingServiceDisconnected", "-2");
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("kxd", "onBillingSetupFinished ---------------------");
                // Only response code OK goes on; any other code is reported as -2 with the code
                // added to the message, e.g. "onBillingSetupFinished 3".
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showPrductList(productId);
                } else {
                    if (!JallaRenStatus.instance().isRefund) {
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingSetupFinished " + billingResult.getResponseCode(), "-2");
                    }
                }
            }
        });
    }

    /***
     * 初始化Google通讯节点
     * @param ac
     */
    public void initGoogle(Activity ac) {
        // Also marks the controller as set up, so a direct call here stops startGooglePay from
        // building the client a second time.
        this.ac = ac;
        inited = true;

        Log.d("kxd", "initGoogle ------------- 0");
        // The listener is created before the client because the builder below binds it; all
        // purchase results for this client arrive through it.
        if (purchasesUpdatedListener == null) {
            Log.d("kxd", "purchasesUpdatedListener == null");
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    Log.d("kxd", "initGoogle ------------- 1");
                    // A successful update can carry several purchases, and each one is verified
                    // and consumed separately.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        Log.d("kxd", "initGoogle ------------- 1-0");
                        for (Purchase purchase : purchases) {
                            verifyGoogleOrder(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        //item already owned... release it
                        // queryHistory查询历史订单
                        Log.d("kxd", "initGoogle ------------- 1-1");
                        // ITEM_ALREADY_OWNED means an earlier purchase of this product has not
                        // been consumed; queryHistory fetches the owned purchases and sends each
                        // one through verification, which consumes it so the product can be bought
                        // again.
                        queryHistory();
                    } else {
                        Log.d("kxd", "initGoogle ------------- 1-2");
                        if (!JallaRenStatus.instance().isRefund) {
                            // Any other code, including a user cancel, is reported as -4 with the
                            // response code in the message.
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-4", "onPurchasesUpdated " + billingResult.getResponseCode(), "-4");
                        }
                    }

                }
            };
        } else {
            Log.d("kxd", "purchasesUpdatedListener != null");
        }
        Log.d("kxd", "initGoogle ------------- 2");

        // Built only once and bound to purchasesUpdatedListener; pending purchases are enabled, so
        // purchases that are not yet paid can also reach the listener.
        if (billingClient == null) {
            Log.d("kxd", "billingClient == null");
            billingClient = BillingClient.newBuilder(ac)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        } else {
            Log.d("kxd", "billingClient != null");
        }
        Log.d("kxd", "initGoogle ------------- 3");
    }

    /****
     *  查询历史支付History
     * @param userid
     */
    public void selectOrder(String userid) {
        // Needs billingClient to exist already, so initGoogle or startGooglePay must have run
        // first.
        Log.d("kxd", "connectGoogle --------------------- ");
        // The stored user id is the one verifyGoogleOrder sends to the server for each purchase
        // this query finds.
        this.googleUserid = userid;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect here only logs; unlike startGooglePay, it reports nothing to the
                // SDK listener.
                Log.d("kxd", "onBillingServiceDisconnected --------------------- 0");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("kxd", "onBillingSetupFinished --------------------- 1");
                // queryHistory runs without checking the setup response code.
                queryHistory();
            }
        });
    }

    /***
     * 展示商品列表
     * @param productId
     */
    private void showPrductList(String productId) {
        // The result of this feature check chooses the product-details query below or the older
        // SKU-details query in the else branch; queryHistory makes the same choice.
        if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 新查询价格
            Log.d("kxd", "showPrductList isFeatureSupported == OK");

            // Only the single requested product is queried, as a one-time INAPP item.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetails) {
                                Log.i("kxd", "google pay onProductDetailsResponse  ===== ");
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                                    Log.i("kxd", "google pay onProductDetailsResponse  ===== 1, " + productDetails.size());
                                    // One billing flow is launched for each returned entry; this
                                    // branch does not compare product ids the way the SKU branch
                                    // does.
                                    for (ProductDetails details : productDetails) {
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        productDetailsParamsList.add(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(details)
                                                        .build()
                                        );
                                        // 增加obfuscatedAccountId字段
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(googleHyOrderId)
                                                .setObfuscatedProfileId(googleHyOrderId)
                                                .build();
                                        // The result of the billing screen does not come back
                                        // here; it arrives through purchasesUpdatedListener.
                                        billingClient.launchBillingFlow(ac, billingFlowParams);
                                    }
                                } else {
                                    Log.i("kxd", "google pay onSkuDetailsResponse  ===== 2");
                                    // A failed lookup or a null list is reported as -3; a
                                    // successful but empty list launches nothing and reports
                                    // nothing.
                                    if (!JallaRenStatus.instance().isRefund) {
                                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "onSkuDetailsResponse " + billingResult.getResponseCode(), "-3");
                                    }
                                }
                            }
                        }
                );
            }
        } else {
            Log.d("kxd", "showPrductList isFeatureSupported == Not OK");
            // 旧查询价格
            List<String> skuList = new ArrayList<>();
            // Older path: the same single product id, queried as an INAPP SKU.
            skuList.add(productId);

            Log.i("kxd", "google pay showPrductList googleProductId = " + googleProductId + ", productId = " + productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.i("kxd", "google pay onSkuDetailsResponse  ===== ");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        Log.i("kxd", "google pay onSkuDetailsResponse  ===== 1, " + skuDetailsList.size());
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            Log.i("kxd", "google pay onSkuDetailsResponse sku ===== " + sku);
                            // Only a SKU equal to the requested productId opens the billing
                            // screen, so an unmatched result leads to no launch and no failure
                            // report.
                            if (productId.equals(sku)) {
                                // 增加obfuscatedAccountId字段
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(googleHyOrderId)
                                        .setObfuscatedProfileId(googleHyOrderId)
                                        .build();
                                billingClient.launchBillingFlow(ac, flowParams);
                            }
                        }
                    } else {
                        Log.i("kxd", "google pay onSkuDetailsResponse  ===== 2");
                        if (!JallaRenStatus.instance().isRefund) {
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "onSkuDetailsResponse " + billingResult.getResponseCode(), "-3");
                        }
                    }
                }
            });
        }

    }

    /***
     * 查询历史
     */
    public void queryHistory() {
        // 查询是否有需要消耗的商品
        Log.d("kxd", "查询是否有需要消耗的商品");
        // Same feature check as showPrductList; both branches handle the result in the same way
        // and differ only in the query overload.
        if (billingClient.isFeatureSupported("fff")
                .getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("kxd", "queryHistory isFeatureSupported == OK");

            // Lists the in-app purchases the user currently owns; every one of them is sent to
            // verifyGoogleOrder, which also consumes it.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> history) {
                            Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 1");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && history != null) {
                                Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 2, " + history.size());

                                for (Purchase purchase : history) {
                                    verifyGoogleOrder(purchase);
                                }
                            } else {
                                // A failed query is reported as -5; an OK result with an empty
                                // list does nothing.
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-5", "onPurchaseHistoryResponse " + billingResult.getResponseCode(), "-5");
                                }
                            }
                        }
                    });


        } else {
            Log.d("kxd", "queryHistory isFeatureSupported == Not OK");
            // Older overload that takes the product type as a string instead of a params object.
            billingClient.queryPurchasesAsync(
                    BillingClient.ProductType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> history) {
                            Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 1");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && history != null) {
                                Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 2, " + history.size());
                                for (Purchase purchase : history) {
                                    verifyGoogleOrder(purchase);
                                }
                            } else {
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-5", "onPurchaseHistoryResponse " + billingResult.getResponseCode(), "-5");
                                }
                            }
                        }
                    });
        }


    }

    /***
     * 验证订单
     * @param purchase
     */
    private void verifyGoogleOrder(final Purchase purchase) {
        Log.i("kxd", "\ngoogle pay onPurchasesUpdated");
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
        Log.i("kxd", "purchase.getDeveloperPayload() = " + purchase.getDeveloperPayload());
        Log.i("kxd", "purchase.getOrderId() = " + purchase.getOrderId());
        Log.i("kxd", "purchase.getOriginalJson() = " + purchase.getOriginalJson());
        Log.i("kxd", "purchase.getPackageName() = " + purchase.getPackageName());
        Log.i("kxd", "purchase.getPurchaseToken() = " + purchase.getPurchaseToken());
        Log.i("kxd", "purchase.getSignature() = " + purchase.getSignature());
        Log.i("kxd", "purchase.getPurchaseState() = " + purchase.getPurchaseState());
        Log.i("kxd", "purchase.getPurchaseTime() = " + purchase.getPurchaseTime());
        Log.i("kxd", "purchase.getQuantity() = " + purchase.getQuantity());
        Log.i("kxd", "purchase.getSkus() = " + purchase.getSkus());

        // The receipt JSON is both signed and sent to the server, in Base64 form.
        String payDetails = purchase.getOriginalJson();
        Log.i("kxd", "originalJson = " + payDetails);
        try {
            JSONObject jsonObject = new JSONObject(payDetails);
            // Reads back the account identifier that the billing flow set to the server order id;
            // purchases made without it give "" and use the shorter signature below.
            String hyOrderId = jsonObject.optString("obfuscatedAccountId", "");
            Log.i("kxd", "obfuscatedAccountId = " + hyOrderId);
            // Base64.DEFAULT inserts line breaks into long output; the same encoded string goes
            // into the signature and the request, so both sides see identical text.
            String base64Details = new String(Base64.encode(payDetails.getBytes(), Base64.DEFAULT));
            Log.i("kxd", "base64OriginalJson = " + base64Details);

            Log.i("kxd", "getAppId == " + JallaRenAppInfo.getAppId(ac));
            Log.i("kxd", "getBundleId == " + JallaRenAppInfo.getBundleId(ac));
            Log.i("kxd", "getAppVersionCode == " + JallaRenAppInfo.getAppVersionCode(ac));

            String unsign;
            // The signature input joins the app secret with key/value pairs in fixed order, e.g.
            // secret S, id 10, package p, version 3, no order id gives
            // "Sclient_id10client_packagepclient_version3originalJson" followed by the Base64
            // text; the "orderid" pair is added only when an order id exists.
            if (hyOrderId.equals("")) {
                unsign = JallaRenAppInfo.getAppSecret(ac) + "client_id" + JallaRenAppInfo.getAppId(ac) + "client_package" + JallaRenAppInfo.getBundleId(ac) + "client_version" + JallaRenAppInfo.getAppVersionCode(ac) + "originalJson" + base64Details;
            } else {
                unsign = JallaRenAppInfo.getAppSecret(ac) + "client_id" + JallaRenAppInfo.getAppId(ac) + "client_package" + JallaRenAppInfo.getBundleId(ac) + "client_version" + JallaRenAppInfo.getAppVersionCode(ac) + "orderid" + hyOrderId + "originalJson" + base64Details;
            }
            // MD5 of that string in upper case; the same fields and order are passed to the
            // request, so a change to either must match the other.
            String sign = JallaRenMD5.upperCaseMd5(unsign);
            Log.i("kxd", "sign == " + sign + ", userid = " + googleUserid);

            // googleUserid is whatever the latest startGooglePay or selectOrder call stored, not a
            // value taken from the purchase.
            JallaRenHttpsApi.getInstance().jallarenVerifyGoogleOrder(ac, googleUserid, hyOrderId, JallaRenAppInfo.getAppId(ac), JallaRenAppInfo.getBundleId(ac),
                    JallaRenAppInfo.getAppVersionCode(ac), base64Details, sign, new JallaRenHttpsResult() {
                        @Override
                        public void result(String res) {
                            // Consumption starts as soon as any response arrives, before checking
                            // it, so the purchase is consumed whether verification succeeded,
                            // failed or returned null.
                            consumeProduct(purchase);

                            if (res == null) {
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "res == null", "-6");
                                }

                                return;
                            }
                            try {
                                JSONObject jo_data = new JSONObject(res);
                                // A server reply counts as success only when its "status" field is
                                // true; a missing field reads as false.
                                if (jo_data.optBoolean("status")) {
                                    if (!JallaRenStatus.instance().isRefund) {
                                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPaySuccess();
                                    } else {
                                        // In refund mode the success goes only to the stored
                                        // callback, and the order check below is skipped.
                                        refundSuccessCb.finish("success");
                                    }

                                    // This uses the order id stored by startGooglePay, not the one
                                    // read from the purchase, and skips the check when none was
                                    // stored.
                                    if (googleHyOrderId != null
                                            && !googleHyOrderId.equals("")
                                            && !JallaRenStatus.instance().isRefund) {
                                        checkOrderSuccess(googleHyOrderId);
                                    }

                                } else {
                                    // A rejected verification shows the server message to the user
                                    // even in refund mode; only the listener report depends on
                                    // isRefund.
                                    JallaRenToast.showMsg(ac, jo_data.optString("message"));
                                    if (!JallaRenStatus.instance().isRefund) {
                                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", jo_data.optString("message"), "-6");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON is shown and reported like a
                                // rejection, with a fixed message.
                                JallaRenToast.showMsg(ac, "google verify json error");
                                if (!JallaRenStatus.instance().isRefund) {
                                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "google verify json error", "-6");
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            // If the receipt JSON cannot be parsed, nothing is sent, nothing is consumed and
            // nothing is reported to the listener.
            e.printStackTrace();
            Log.d("kxd", "exception = " + e.toString());
        }
    }

    /****
     * 消耗商品
     * @param purchase
     */
    private void consumeProduct(Purchase purchase) {
        // Consuming by purchase token marks the one-time item as used, so it can be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.getResponseCode();
            }
        };
        // Consumption runs in the background; its result code is read but not acted on.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /***
     * 检查订单成功/失败
     * @param orderid
     */
    private void checkOrderSuccess(String orderid) {
        // This signature uses its own key names and order, e.g. secret S, app 10, bundle p, device
        // d, order 7 gives "Sapp_id10bundleIdpdeviceiddorder_id7" before MD5.
        String unsign = JallaRenAppInfo.getAppSecret(ac) + "app_id" + JallaRenAppInfo.getAppId(ac)
                + "bundleId" + JallaRenAppInfo.getBundleId(ac)
                + "deviceid" + JallaRenDeviceInfo.getAndroidID(ac)
                + "order_id" + orderid;
        String sign = JallaRenMD5.upperCaseMd5(unsign);
        JallaRenHttpsApi.getInstance().jallarenCheckOrderStatus(ac, JallaRenDeviceInfo.getAndroidID(ac), JallaRenAppInfo.getAppId(ac),
                JallaRenAppInfo.getBundleId(ac), orderid, sign, new JallaRenHttpsResult() {
                    @Override
                    public void result(String res) {
                        // A null reply ends the check silently; no status fields are written and
                        // no events fire.
                        if (res == null) {
                            return;
                        }

                        try {
                            JSONObject jo_data = new JSONObject(res);
                            if (jo_data.optBoolean("status")) {
                                // "num" is the count the server returns for this payment; 1 marks
                                // it as the first pay, and any other value, including a missing
                                // one read as 0, leaves firstPay false.
                                int num = jo_data.optJSONObject("data").optInt("num");

                                // These status fields combine server data with the product id and
                                // price saved by the latest startGooglePay call.
                                JallaRenStatus.instance().orderCurrency = jo_data.optJSONObject("data").optString("currency");
                                JallaRenStatus.instance().orderId = orderid;
                                JallaRenStatus.instance().payType = jo_data.optJSONObject("data").optString("pay_type");
                                JallaRenStatus.instance().productId = googleProductId;
                                if (num == 1) {
                                    JallaRenStatus.instance().firstPay = true;
                                } else {
                                    JallaRenStatus.instance().firstPay = false;
                                }
                                JallaRenStatus.instance().amount = googlePrice;
                                JallaRenStatus.instance().payTime = jo_data.optJSONObject("data").optString("pay_time");

                                // The pay event carries the price string exactly as the caller
                                // passed it to startGooglePay.
                                JallaRenAppsFlyerCtrl.instance().afEventPay(ac, googlePrice);
                                JallaRenFirebaseCtrl.instance().firebaseEventPay(ac, googlePrice);

                                // Counts 1, 2 and 3 each send one named event to the three event
                                // controllers; e.g. num 2 sends "second_purchase", while num 4
                                // sends none.
                                if (num == 1) {
                                    Log.d("kxd", "上报首次付费");
                                    final JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("event_name", "first_purchase");
                                    } catch (JSONException e) {
                                        // Putting a fixed name and string value into a new
                                        // JSONObject is not expected to throw; any exception is
                                        // rethrown unchecked.
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, jsonObject);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, jsonObject);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(ac, jsonObject);
                                } else if (num == 2) {
                                    Log.d("kxd", "上报二次付费");
                                    final JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("event_name", "second_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, jsonObject);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, jsonObject);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(ac, jsonObject);
                                } else if (num == 3) {
                                    Log.d("kxd", "上报三次付费");
                                    final JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("event_name", "third_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(ac, jsonObject);
                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(ac, jsonObject);
                                    JallaRenFbEventCtrl.instance().fbZdyEvent(ac, jsonObject);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Empty hook; billing results reach this class through purchasesUpdatedListener, not through
     * activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Drives Google Play in-app purchases through one shared BillingClient and reports each outcome
 * through AndroidApi callbacks. Init must run first. Pay and Query then both start with
 * queryPurchasesAsync. onQueryPurchasesResponse either hands an already owned purchase to
 * processPurchases or, for a pay request, looks up the product and launches the billing flow,
 * whose result comes back through onPurchasesUpdated. The pending request lives in instance fields
 * (command type, order, product, pay code), so only one request should be in flight at a time.
 * Purchase details stay in SharedPreferences from processPurchases until closeGooglePay consumes
 * the token and onConsumeResponse deletes them.
 */
package com.ixlanor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.ixlanor.base.AndroidApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The same object receives every billing callback, so all responses arrive in the methods below
 * and read the request fields that Pay and Query set.
 */
public class GoogleBilling implements  PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener
        ,PurchasesResponseListener{


    /**
     * Created lazily by getInstance, while the static preferences field below is only set by Init.
     */
    private static GoogleBilling _instance ;

    /**
     * Also serves as the SharedPreferences file name opened in Init.
     */
    private static String TAG = "GoogleBilling";
    private BillingClient billingClient = null;
    private Activity mainActivity = null;

    private static SharedPreferences mSharedPreferences ;

    private String mProductId ;
    private String mOrderId ;
    private String mPayCode ;

    /**
     * Holds 1 for a pay request and 0 for a query. The async callbacks read it to choose between
     * the pay and query callbacks, so a new Pay or Query made before the previous response arrives
     * changes how that response is reported.
     */
    private int iCommandType;

    public void Init(Activity act)
    {
        mainActivity = act;
        System.out.println("準備連接支付服務");

        // Pending purchases are enabled and can arrive in callbacks, but processPurchases only
        // acts on entries in the PURCHASED state.
        billingClient = BillingClient.newBuilder(mainActivity).enablePendingPurchases().setListener(this).build();
        // The connection is asynchronous, so isReady stays false until setup completes. A Pay or
        // Query made before then takes its not-ready branch.
        billingClient.startConnection(this);
        // Every method that reads or writes purchase data uses this field, so Init must come
        // before them. Only getUnFinishedOrderStatus tolerates it being unset.
        mSharedPreferences = mainActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);

    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        System.out.println("onBillingSetupFinished: " + billingResult.getResponseCode()  + " " + billingResult.getDebugMessage());

        // Both outcomes are only logged. Callers learn of a failed setup through the not-ready
        // branch of Pay and Query.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            System.out.println("支付服務準備OK");
        }else
        {
            System.out.println("支付服務準備失敗");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        System.out.println("支付服務連接斷開");
    }

    /**
     * Init must have run, because billingClient is dereferenced here. Owned purchases are queried
     * first, so an unconsumed purchase is reported instead of a second purchase being started.
     */
    public void Pay( int payCode , String orderId , String productId)
    {
        if( !billingClient.isReady() )
        {
            System.out.println("未初始化，支付失敗");
            AndroidApi.CallBackPayReuslt(2 , "purchase failed", 0);
            return;
        }

        iCommandType = 1;
        mOrderId = orderId;
        mProductId = productId;
        // Kept as text because it is later written to SharedPreferences. For example, 150 becomes
        // "150".
        mPayCode = payCode+"";
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,this);

    }

    public void Query(){

        if( !billingClient.isReady() )
        {
            System.out.println("未初始化，支付失敗");
            AndroidApi.CallBackQueryReuslt(2, 2, "purchase failed", 0);
            return;
        }

        // The request fields are blanked because a query carries no product. The result goes out
        // through CallBackQueryReuslt rather than the pay callback.
        iCommandType = 0;
        mOrderId = "";
        mProductId = "";
        mPayCode = "";
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

        // The response code is not checked here; only the list decides. Pay and Query both route a
        // non-empty list to processPurchases in query mode. An empty list ends a query with -1,
        // but lets a pay request go on to buy.
        if( list != null && list.size() > 0) {
            processPurchases(list, true);
        }else
        {
            if( iCommandType == 0)
            {
                AndroidApi.CallBackQueryReuslt(-1, -1, "Purchase failed", 2);
                return;
            }

            // commit writes synchronously, so the pay code is stored before the product lookup
            // starts. It stays until onConsumeResponse removes it.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SHARED_PAY_CODE, mPayCode);
            editor.commit();

            List<String> skuList = new ArrayList<>() ;
            skuList.add(mProductId) ;

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            // Looks up only the requested product id. The answer arrives in onSkuDetailsResponse.
            billingClient.querySkuDetailsAsync(params.build(),this);
        }

    }

    /**
     * 返回時會運行
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

        if(billingResult == null){
            System.out.println("onSkuDetailsResponse: null BillingResult");
            AndroidApi.CallBackPayReuslt(-1, "Purchase failed", 0);
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        System.out.println("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

        // Any non-OK code is shifted by 100 before being reported. For example, ITEM_UNAVAILABLE
        // (4) is reported as 104.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                try{
                    SkuDetails skuDetails = null;

                    // If the list is null, the loop throws inside the try, which reports 4. If no
                    // entry matches mProductId, skuDetails stays null when handed to the builder.
                    for(SkuDetails details : list)
                    {
                        String productId = details.getSku() ;
                        String price = details.getPrice() ;
                        System.out.println("onSkuDetailsResponse: productId:" + productId + " price:" + price);
                        if(mProductId.equals(productId))
                        {
                            skuDetails = details;
                            break;
                        }
                    }

                    BillingFlowParams.Builder flowParams =
                            BillingFlowParams.newBuilder();
                    flowParams.setSkuDetails(skuDetails);
                    flowParams.setObfuscatedAccountId(mOrderId);

                    // The purchase outcome does not return here; it arrives later in
                    // onPurchasesUpdated.
                    billingClient.launchBillingFlow(mainActivity, flowParams.build());
                }catch (Exception e){
                    e.printStackTrace();
                    AndroidApi.CallBackPayReuslt(4, "Purchase failed", 0);
                }
                break;
            default:
                responseCode+=100;
                AndroidApi.CallBackPayReuslt(responseCode, "Purchase failed", 0);
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if(billingResult == null){
            System.out.println("onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        System.out.println("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

        // A successful purchase and an already owned item both go to processPurchases in non-query
        // mode. Cancel and developer error get fixed codes 5 and 6, and other codes are offset.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                processPurchases(list, false);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                System.out.println("onPurchasesUpdated: User canceled the purchase");
                AndroidApi.CallBackPayReuslt(5, "Purchase failed", 0);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                System.out.println("onPurchasesUpdated: The user already owns this item");
                // With a null list, processPurchases throws inside its try and reports -1 through
                // the pay callback.
                processPurchases(list, false);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                System.out.println("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                AndroidApi.CallBackPayReuslt(6, "Purchase failed", 0);
                break;
            default:
                // For example, ERROR (6) is reported as 110 and SERVICE_UNAVAILABLE (2) as 106.
                responseCode+=104;
                AndroidApi.CallBackPayReuslt(responseCode, "Purchase failed", 0);
        }
    }

    private void processPurchases(List<Purchase> purchases, boolean isQuery)
    {

        try{
            Purchase purchase = null;
            // Only the first PURCHASED entry is used, and later ones are ignored. A list holding
            // only pending entries returns below without any callback.
            for (int i =0;i<purchases.size();i++) {
                if( purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    purchase = purchases.get(i);
                    break;
                }
            }

            if(purchase == null)
                return;
            String originalJson = purchase.getOriginalJson();
            String thirdOrderId = purchase.getOrderId() ;
            String myOrderId = purchase.getAccountIdentifiers().getObfuscatedAccountId() ;
            String signature = purchase.getSignature() ;
            String purchaseToken = purchase.getPurchaseToken() ;

            System.out.println("thirdOrderId: " + thirdOrderId);
            System.out.println("myOrderId: " + myOrderId);

            {
                // Saved with a synchronous commit before anything is reported. This makes
                // getUnFinishedOrderStatus return "1", and lets closeGooglePay find the token even
                // after a restart.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SHARED_THIRD_ORDER, thirdOrderId);
                editor.putString(SHARED_DEVELOPER_ORDER, myOrderId);
                editor.putString(SHARED_PURCHASE_DATA, originalJson);
                editor.putString(SHARED_DATA_SIGNATURE, signature);
                editor.putString(SHARED_PURCHASE_TOKEN, purchaseToken);
                editor.commit();

                // The request fields are cleared, but iCommandType is kept, because the branch
                // below still needs it.
                mOrderId = "";
                mProductId = "";
                mPayCode = "";

                if( isQuery )
                {
                    String payCode = mSharedPreferences.getString(SHARED_PAY_CODE, "");
                    StringBuilder rechargeData = new StringBuilder();
                    // The four fields are joined with '|'. Order "A1" gives "A1|<purchase
                    // json>|<signature>|<Play order id>".
                    rechargeData.append(myOrderId).append("|").append(originalJson).append("|").append(signature).append("|").append(thirdOrderId);

                    if( iCommandType == 0) {
                        AndroidApi.CallBackQueryReuslt(0, 0,rechargeData.toString(), 1);
                    }else {
                        AndroidApi.CallBackPayReuslt( 0, rechargeData.toString(), 1);
                    }

                    // In query mode, a purchase with no caller order id is consumed right after it
                    // is reported. One that has an order id waits for an explicit closeGooglePay.
                    if( myOrderId == null || myOrderId.trim().length() == 0 ) // 沒有訂單資訊，直接closeGooglePay
                    {
                        System.out.println( "processPurchases myOrderId is null!");
                        closeGooglePay();
                        return ;
                    }

                }else
                {
                    // A purchase fresh from the billing flow is passed as separate fields and is
                    // not consumed here. It stays stored until closeGooglePay is called.
                    AndroidApi.CallBackGooglePayData(myOrderId, originalJson, signature, thirdOrderId, 0);
                }

            }

        }catch (Exception e)
        {
            // Any exception, including one in query mode, is reported through the pay callback
            // with -1.
            e.printStackTrace();
            AndroidApi.CallBackPayReuslt(-1, "Purchase failed", 0);
        }
    }

    /**
     * Returns "1" while stored purchase JSON is non-empty, which holds from processPurchases until
     * a successful consume. Otherwise it returns "0", including before Init.
     */
    public String getUnFinishedOrderStatus(){
        if(mSharedPreferences != null){
            String purchaseData = mSharedPreferences.getString(SHARED_PURCHASE_DATA, "");
            if (!TextUtils.isEmpty(purchaseData)){
                return "1";
            }else {
                return "0";
            }
        }
        return "0";
    }

    /**
     * Consumes the purchase whose token processPurchases saved, and needs Init to have run. The
     * result arrives in onConsumeResponse.
     */
    public void closeGooglePay()
    {
        String purchaseToken = mSharedPreferences.getString(SHARED_PURCHASE_TOKEN, "");
        ConsumeParams.Builder params = ConsumeParams.newBuilder() ;
        params.setPurchaseToken(purchaseToken) ;
        billingClient.consumeAsync(params.build(),this);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        try{
            // Only a successful consume removes all six keys, including the pay code. After a
            // failure they stay, so the status remains "1" and closeGooglePay can be called again.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove(SHARED_THIRD_ORDER);
                editor.remove(SHARED_DEVELOPER_ORDER);
                editor.remove(SHARED_PURCHASE_DATA);
                editor.remove(SHARED_DATA_SIGNATURE);
                editor.remove(SHARED_PURCHASE_TOKEN);
                editor.remove(SHARED_PAY_CODE);
                editor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns it afterwards. Init must still be called
     * on it before any billing call.
     */
    public static GoogleBilling getInstance(){
        if( _instance == null){
             _instance = new GoogleBilling() ;
        }

        return _instance ;
    }
    /**
     * These are keys in the preferences file named by TAG. onQueryPurchasesResponse and
     * processPurchases write them, and onConsumeResponse removes all of them together.
     */
    public static final String SHARED_THIRD_ORDER = "SHARED_THIRD_ORDER";
    public static final String SHARED_DEVELOPER_ORDER = "SHARED_DEVELOPER_ORDER";
    public static final String SHARED_PURCHASE_DATA = "SHARED_PURCHASE_DATA";
    public static final String SHARED_DATA_SIGNATURE = "SHARED_DATA_SIGNATURE";
    public static final String SHARED_PURCHASE_TOKEN = "SHARED_PURCHASE_TOKEN";
    public static final String SHARED_PAY_CODE = "SHARED_PAY_CODE";
}

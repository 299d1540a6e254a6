/*
 * Static entry points that forward pay, query and order-status calls to the GoogleBilling
 * singleton. The call order is init, then initSdk, then the rest: init stores the activity, and
 * initSdk initialises billing with it and creates the handler. sdkPay and sdkQuery do not call
 * billing directly. They post messages to SdkHandler, which unpacks them and calls Pay or Query on
 * the thread whose Looper the handler is bound to. The lifecycle hooks and sdkLogin only log.
 */
package com.ixlanor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlanor.base.AndroidApi;

public class SdkLogic {

    /**
     * These values go in Message.what. Any other value falls through to the Handler default.
     */
    static final int PAY_MSG = 0x00000001 ;
    static final int QUERY_MSG = 0x00000002 ;

    private static Activity m_mainActivity = null ;
    private static GoogleBilling googleBilling = null ;
    /**
     * Built in initSdk with the no-argument Handler constructor, so it is bound to the Looper of
     * the thread that called initSdk. sdkPay and sdkQuery need it to exist.
     */
    private static SdkHandler sdkHandler ;

    public static void init(Activity activity){
        m_mainActivity = activity ;
    }

    public static void initSdk(){

        Log.d("SdkLogic","unity initSdk") ;
        googleBilling = GoogleBilling.getInstance() ;
        googleBilling.Init(m_mainActivity);

        sdkHandler = new SdkHandler() ;
    }

    public static void sdkLogin(String account,String password,String loginType,String retCode,String gameserverid){
        System.out.println("unity sdkLogin in sdkLogic" +" ----- "+ account + " "+loginType+" "+retCode+" "+gameserverid+":");
    }

    public static void sdkPay(String payCode, String money, String orderId, String productId){
        System.out.println("unity sdkPay in sdkLogic" + " ----- "+ payCode + " " +orderId+" "+productId);

        Message msg = new Message();
        msg.what = PAY_MSG;
        // money is parsed on the caller's thread, so a non-numeric value throws
        // NumberFormatException before anything is posted. The handler only logs arg1.
        msg.arg1 = Integer.valueOf(money);
        // For example, payCode "5", orderId "A1" and productId "coins05" become "5&A1&coins05",
        // which the handler splits back apart. An '&' inside any field shifts the parts.
        msg.obj = payCode + "&" + orderId + "&" + productId;
        sdkHandler.sendMessage(msg);
    }

    public static void sdkQuery(){
        System.out.println("unity sdkQuery in sdkLogic" + " ----- ");
        Message msg = new Message();
        msg.what = QUERY_MSG;
        sdkHandler.sendMessage(msg);
    }

    public static String sdkCommand(String commandType, String jsonData1, String jsonData2, String jsonData3, String jsonData4){
        System.out.println("unity sdkCommand in sdkLogic"+ " ----- "+ commandType + " " +jsonData1+" "+jsonData2+" "+jsonData3+" "+jsonData4+":");

        // Acts only on an exact "open_charge_web" and ignores other commands. It returns "1"
        // either way.
        if(commandType.compareTo("open_charge_web") == 0){
            AndroidApi.OpenWebView(jsonData1,jsonData2,jsonData3);
        }

        return "1";
    }
    public static void closeGooglePay(String commandType, String jsonData1, String jsonData2, String jsonData3, String jsonData4)
    {
        System.out.println("unity closeGooglePay in sdkLogic" + " ----- " + commandType + " " + jsonData1 + " " + jsonData2 + " " + jsonData3 + " " + jsonData4);
        // The arguments are only logged. initSdk must have run first.
        googleBilling.closeGooglePay();
    }

    public static void onShareFacebook(){

    }

    public static String getUnFinishedOrderStatus(String commandType, String jsonData1, String jsonData2, String jsonData3, String jsonData4){
        // The arguments are ignored. initSdk must have run first.
        return googleBilling.getUnFinishedOrderStatus();
    }

    public static void onResume(){
        System.out.println("unity onResume in sdkLogic"+" ----- ");
    }
    public static void onPause(){
        System.out.println("unity onPause in sdkLogic" + " ----- ");
    }
    public static void onDestroy(){
        System.out.println("onDestroy in sdkLogic" + " ----- ");
    }

    public static void onStop(){
        System.out.println("onStop in sdkLogic" + " ----- ");
    }

    public static void onStart(){
        System.out.println("onStart in sdkLogic" + " ----- ");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        System.out.println("onActivityResult in sdkLogic" + " ----- ");
    }


    public static  class SdkHandler extends  Handler
    {
     @Override
     public void handleMessage(Message msg){

         switch (msg.what) {
             case PAY_MSG:
             {
                 try {
                     System.out.println("unity msg.obj = " + msg.obj.toString() + " msg.arg1=" + msg.arg1);
                     // An empty productId, as in "5&A1&", loses its trailing empty part in split.
                     // arr then has two entries, and arr[2] throws, which the catch below handles.
                     String[] arr = msg.obj.toString().split("&");
                     int payCode = Integer.valueOf(arr[0]);
                     String orderId = arr[1];
                     String productId = arr[2];
                     googleBilling.Pay(payCode ,orderId , productId);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
             break;

             case QUERY_MSG:{
                 try {
                     // a query message carries no obj
                     System.out.println("unity msg.obj = " + msg.obj + " msg.arg1=" + msg.arg1);
                     googleBilling.Query() ;

                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
             break;

             default:{
                 super.handleMessage(msg);
             }
         }
     }
    }

    /**
     * Maps a numeric product group id to a Play product id and appends a pay code padded to at
     * least two digits. For productId "1001" and payCode 5 it returns "com.ixlanor.idnslot.coins05";
     * for "2003" and payCode 150 it returns "com.ixlanor.idnslot.diamond150". A non-numeric or
     * unlisted id returns null.
     */
    public static String getProductInfo(int payCode , String productId)
    {

        try {
            // Several ids share one base name: 1001–1006, 1010–1012 and 3001–3003 all map to
            // coins.
            switch (Integer.valueOf(productId)){
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                    productId = "com.ixlanor.idnslot." + "coins" ;
                    break;

                case 1010:
                case 1011:
                case 1012:
                    productId = "com.ixlanor.idnslot." + "coins" ;
                    break;

                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                case 2006:
                    productId = "com.ixlanor.idnslot." + "diamond" ;
                    break;

                case 3001:
                case 3002:
                case 3003:
                    productId = "com.ixlanor.idnslot." + "coins" ;
                    break;

                default:
                    return null;
            }
        } catch (Exception e) {
            System.out.println("parse error: " + productId);
            return null;
        }

        // 後面補零 google商品成為個價格好來處理
        if(payCode < 100)
        {
            productId += "0" + payCode ;
        }
        else
        {
            productId += payCode ;
        }

        return productId ;
    }

}

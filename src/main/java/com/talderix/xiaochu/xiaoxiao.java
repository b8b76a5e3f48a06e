/*
 * Hosts the Cocos2d-x game view, loads the native library "game", and offers static entry points
 * for native code to call. A purchase passes from pay() through a Handler made in onCreate to
 * Payss, which calls EgamePay and, on success, reports the remembered lastItemId through
 * JniTestHelper. Each server method starts a thread that POSTs a body to a path under server(),
 * URL-decodes any non-empty reply and, for some paths, hands it to a JniTestHelper callback. Those
 * methods return true at once. STATIC_REF, jniInstance and mHandler are static fields that are set
 * only in onCreate, so the static methods that use them need onCreate to have run first.
 */
package com.talderix.xiaochu;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.sharesdk.ShareSDKUtils;

import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class xiaoxiao extends Cocos2dxActivity {

	/**
	 * Assigned in onCreate; Login passes it to getIMSI and getIMEI, which need a Context to reach
	 * TelephonyManager.
	 */
	public static Context STATIC_REF = null;
	static {
		// Runs once when the class first loads, so the native library is in place before onCreate
		// runs.
		System.loadLibrary("game");
	}

	
	/**
	 * Payss indexes this array by itemId to get the toolsAlias, so valid ids are 0 to 14. Any
	 * other id throws ArrayIndexOutOfBoundsException. Indexes 2 and 3 both give "TOOL7".
	 */
	public static final String[] POST_ID={"TOOL8","TOOL9","TOOL7","TOOL7","TOOL5","TOOL6","TOOL10","TOOL11","TOOL12","TOOL13","TOOL14","TOOL1","TOOL2","TOOL3","TOOL4"};
	/**
	 * This array and POST_ID2 each hold 15 entries, one per item index, in the same order as
	 * POST_ID.
	 */
	public static final String[] POST_ID1={"015","016","007","004","005","006","010","011","012","013","014","001","002","003","017"};
	public static final String[] POST_ID2={"30000930030609","30000930030610","30000930030608","30000930030605","30000930030606","30000930030607","30000930030611",
											  				"30000930030612","30000930030613","30000930030614","30000930030615","30000930030601","30000930030602",
											  				"30000930030603","30000930030604"};

	/**
	 * Filled on the first getIMSI call and returned on every later call.
	 */
	static String imsi = null;
	private static String imei = null;

    public static xiaoxiao jniInstance;
    /**
     * Returns the activity as a plain Object; the value is null until onCreate has run.
     */
    public static Object getJniInstance()
    {
    	return jniInstance;
    }
    public static GameOrder go;
    /**
     * Static and written by every Payss call. The success callback reads it when it fires, not
     * when the purchase starts. If a second purchase starts before the first succeeds, the first
     * callback reports the newer id.
     */
    static int lastItemId;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATIC_REF = this;
		jniInstance = xiaoxiao.this;
		
		MobClickCppHelper.init(this);
		ShareSDKUtils.prepare();
		// The Handler is built in onCreate, on the main thread, so Payss always runs on that
		// thread whichever thread called pay. Only what == 1 is acted on; its obj must be an
		// Integer item id. Every message returns true, which marks it as handled.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					final int itemid = (Integer)msg.obj;
					Payss(itemid);
					break;
				}
				return true;
			}
		});
        
        // getOperImsi returns 2 in this class, so EgamePay.init runs here before any Payss call
        // can reach EgamePay.pay.
        int operType = getOperImsi();
        if(operType==2)
        {
        	EgamePay.init(this);
        }
        go = new GameOrder(this);
    }
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();      
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        // Beyond the stencil bits, the chooser asks for 5/6/5-bit red, green and blue, no alpha
        // channel and a 16-bit depth buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // xiaoxiao should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
                
        return glSurfaceView;
    }

    
    /**
     * Returns 2 in this class. That value selects the EgamePay branches in onCreate, moregame and
     * Payss; the 0 and 1 branches in moregame do nothing.
     */
    public int getOperImsi()
    {
        return 2;
    }
    
    /**
     * Returns true whatever happens. Only operator type 2 does anything: it opens EgamePay's
     * more-games screen with jniInstance.
     */
    public boolean moregame()
    {
        int opertype = getOperImsi();
        if(opertype==0) {
            //移动
        } else if(opertype==1) {
            //联通
        } else if(opertype==2) {
        	EgamePay.moreGame(jniInstance);
        }
        return true;
    }
    
    /**
     * Static, assigned in onCreate; pay needs it to be set.
     */
    private static Handler mHandler;
    /**
     * Can be called from any thread. It only queues a what = 1 message with the boxed itemId, so
     * true means the request was queued, not that payment succeeded. If it is called before
     * onCreate assigns mHandler, sendMessage throws NullPointerException.
     */
    public static boolean pay(int itemId)
    {
    	Log.e("11111111111111111111111111","sdsd"+itemId);
    	Message msg = new Message();
		msg.what = 1;
		msg.obj = itemId;
		mHandler.sendMessage(msg);
    	return true;
    }
	/**
	 * Stores itemId in lastItemId, then asks EgamePay to charge the POST_ID alias with "sms" as
	 * the priority. For example, itemId 4 sends toolsAlias "TOOL5", and on success getOrderResult
	 * receives "4". Failure and cancel report nothing back.
	 */
	public void Payss(int itemId)
    {
    	lastItemId = itemId;
    	if(getOperImsi()==2)
    	{
	    	HashMap<String, String> payParams = new HashMap<String, String>();
	    	payParams.put("toolsAlias", POST_ID[itemId]); 
	    	payParams.put( "priority", "sms" );  
	    	EgamePay.pay(this, payParams,
					new EgamePayListener() {

						@Override
						public void paySuccess(Map<String, String> params) {
			            	// The static lastItemId is used here, not the itemId parameter, so a
			            	// later Payss call changes what gets reported.
			            	JniTestHelper.getOrderResult(lastItemId+"");
						}

						@Override
						public void payFailed(Map<String, String> params, int errorInt) {
							
						}

						@Override
						public void payCancel(Map<String, String> params) {
							
						}

					});
	    }
    }
    
    /**
     * Posts the EgamePay exit dialog to the UI thread and returns true before the user answers, so
     * both log lines print first. Confirming ends the whole process with System.exit(0);
     * cancelling leaves the game running.
     */
    public boolean exit()
    {
		Log.i("11111111111111111111111111","exit-------------------------------------------");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EgamePay.exit(xiaoxiao.this, new EgameExitListener() {

					@Override
					public void exit() {
						System.exit(0);
					}

					@Override
					public void cancel() {
						
					}
				});
			}});

		Log.i("11111111111111111111111111","exit--end----");
		return true;
    }

    
    /**
     * Returns JSON text with "mac" and "device_id". device_id falls back to the MAC address when
     * the telephony id is empty, and then to ANDROID_ID when that is empty as well. Any exception
     * prints its stack trace and makes the method return null.
     */
    public static String getDeviceInfo(Context context) {  
        try{  
            JSONObject json = new JSONObject();  
            TelephonyManager tm = (TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
            				    
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
          
            if( TextUtils.isEmpty(device_id) ){  
                device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);   
            }  
            json.put("device_id", device_id); 
            return json.toString();  
        }catch(Exception e){  
            e.printStackTrace();  
        }   
        return null;  
  
    }
	/** The game server's base address: the system property xiaochu.server, else the given one. */
	static String server()
	{
		return System.getProperty("xiaochu.server", "http://203.0.113.10:8880");
	}
	/**
	 * Makes a new random UUID string on every call; nothing is stored.
	 */
	public static String getUUID()
	{
		return UUID.randomUUID().toString();  
	}
	/**
	 * Builds a JSON body with uuid, imsi, imei and the local time formatted as yyyy-MM-dd
	 * HH:mm:ss. It then POSTs the body to /qclm/userinfo/login on a new thread and returns true
	 * before the request finishes. The thread reads jsonObj only after this method has filled it.
	 */
	public static boolean Login(String uuid)//UUID
	{
		Log.i("Pay", "Check------ " );
		JSONObject jsonObj = new JSONObject();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		try{
			jsonObj.put("uuid",uuid);
			// Uses STATIC_REF, so this needs onCreate to have set it; the cached values skip the
			// lookup on later logins.
			jsonObj.put("imsi",getIMSI(STATIC_REF));
			jsonObj.put("imei",getIMEI(STATIC_REF));
			jsonObj.put("time",date);
		}catch(JSONException e){
			e.printStackTrace();
		}
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String content = String.valueOf(jsonObj);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/userinfo/login", content, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				// A null or empty reply skips decoding and the callback, so a failed request never
				// reaches getLoginResult.
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						// Decoding turns %XX sequences and '+' into characters, with '+' becoming
						// a space. If decoding throws, the raw reply is kept and still passed on.
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getLoginResult(sHttpStr);
				}
			}
		}.start();
		return true;
	}


	
	/**
	 * Posts userinfo unchanged to /qclm/userinfo/update; the reply is only decoded and logged,
	 * never returned.
	 */
	public static boolean updateUserInfo(String userinfo)
	{
		Log.i("Pay", "Check------ " + userinfo);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/userinfo/update", userinfo, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/friend/list and hands the decoded reply to getFriendInfoResult.
	 */
	public static boolean getUserFriend(String info)
	{
		Log.i("Pay", "Check---getUserFriend--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/friend/list", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getFriendInfoResult(sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/friend/adduser; the reply is only logged.
	 */
	public static boolean addFriend(String info)
	{
		Log.i("Pay", "Check---addFriend--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/friend/adduser", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/friend/delete; the reply is only logged.
	 */
	public static boolean deleteFriend(String info)
	{
		Log.i("Pay", "Check---deleteFriend--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/friend/delete", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
				}
			}
		}.start();
		return true;
	}

	/**
	 * Posts to /qclm/friend/recommand and hands the decoded reply to getRecommendFriendInfoResult.
	 */
	public static boolean getRecommendFriend(String info)
	{
		Log.i("Pay", "Check---getUserFriend--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/friend/recommand", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getRecommendFriendInfoResult(sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	
	/**
	 * Posts to /qclm/mailbox/inviteList and hands the decoded reply to
	 * JniTestHelper.getFriendMail.
	 */
	public static boolean getFriendMail(String info)
	{
		Log.i("Pay", "Check---getUserFriend--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/mailbox/inviteList", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getFriendMail(sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/mailbox/isAcceptFirend; the reply is only logged.
	 */
	public static boolean dealFriendMail(String info)
	{
		Log.i("Pay", "Check---dealFriendMail--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/mailbox/isAcceptFirend", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/mailbox/systemList and hands the decoded reply to
	 * JniTestHelper.getSystemMail.
	 */
	public static boolean getSystemMail(String info)
	{
		Log.i("Pay", "Check---getSystemMail--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/mailbox/systemList", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getSystemMail(sHttpStr);
				}
			}
		}.start();
		return true;
	}
	

	
	/**
	 * Posts to /qclm/maplevel/uploadinfo; the reply is only logged.
	 */
	public static boolean uploadGateInfo(String info)
	{
		Log.i("Pay", "Check---uploadGateInfo--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/maplevel/uploadinfo", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * Posts to /qclm/maplevel/toplist and hands the decoded reply to getGateRank.
	 */
	public static boolean getGateInfoRank(String info)
	{
		Log.i("Pay", "Check---getGateInfoRank--- " + info);
		new Thread()
		{
			public void run()
			{
				HttpConnector mHttpConn = new HttpConnector();
				mHttpConn.setRequestMethod("POST");
				mHttpConn.setTimeout(20000);				
				String sHttpStr;
				sHttpStr = mHttpConn.connect1(server() + "/qclm/maplevel/toplist", info, true);
				mHttpConn.disconnect();
				Log.i("Pay", "sHttpStr = " + sHttpStr);
				if(null!= sHttpStr && !sHttpStr.equals("")){
	                try {
						sHttpStr = URLDecoder.decode(sHttpStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("Pay", "sHttpStr = " + sHttpStr);
					JniTestHelper.getGateRank(sHttpStr);
				}
			}
		}.start();
		return true;
	}
	
	/**
	 * The first call asks TelephonyManager for the subscriber id and caches it. A null id is
	 * replaced by the zero string and cached too, so later calls return the cache and never query
	 * again.
	 */
	public static String getIMSI(Context context)
	{
		String re;
		if(imsi!=null){
			re = imsi;
		}else{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	imsi = tm.getSubscriberId();
	    	Log.i("Pay", "imsi = " + imsi);
            if(imsi==null){
            	imsi = "000000000000000"; // 15个0
            }
		    re = imsi;
		}
		return re;	
	}
	
	/**
	 * Works like getIMSI, using getDeviceId and its own imei cache.
	 */
	public static String getIMEI(Context context)
	{
		String re;
		if(imei!=null){
			re = imei;
		}else{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	imei = tm.getDeviceId();
	        if (null == imei) {
	        	imei = "000000000000000";
	        }
		    re = imei;
		}
		return re;	
	}
	
	
	/**
	 * Bound to the looper of the thread that creates the activity. what 10002 reports lastItemId
	 * through getOrderResult; every other code is ignored.
	 */
	Handler m_handle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10002:
				JniTestHelper.getOrderResult(lastItemId+"");
				break;
			default:
				break;
			}		
		}
	};
}

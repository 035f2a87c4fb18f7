/*
 * Wraps a SOAP web service for an Android app. Each public operation builds a ksoap2 request for
 * one named service method, adds the shared credential header through setAOMTSoapHeader, posts it
 * to one endpoint, and reports the outcome by broadcasting an Intent on the Context saved by init.
 * Most operations start a new background thread and return at once. getUserInfo instead runs on
 * the caller's thread and is chained from the login paths. Results are stored in UserInfoMgr or
 * UpdateListMgr before the matching broadcast, so receivers read fresh data there. init must run
 * on the singleton before any request, because every broadcast goes through the stored context.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvarex.api.StringUtils;
import com.norvarex.api.XmlParse;
import com.norvarex.bean.StudyInfo;
import com.norvarex.bean.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide singleton reached through getInstance. It shares the context, the WeChat API handle
 * and the fixed service settings below with every request thread it starts.
 */
public class NorvaRexAPI {
	
	/**
	 * Set only by init. Every sendBroadcast in this class goes through it, so it must be assigned
	 * before any request method is called.
	 */
	private Context mParentContext;
	
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static NorvaRexAPI gNorvaRexAPI;
	
	/**
	 * Single endpoint used by every HttpTransportSE built here, whatever the service method.
	 */
	private static final String WDSL_LINK = "https://api.service.example:8080/mcapp/service/api.asmx";
	private static final String NAME_SPACE = "http://tempuri.org/";
	
	/**
	 * Sent as the UserName child of the header on every request, together with API_PASSWD.
	 */
	private static final String API_NAME = "api.service.example";
	private static final String API_PASSWD = "YOUR_API_PASSWORD";
	/**
	 * Identifier passed both when the WeChat API object is created and when it is registered in
	 * regToWx.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Null until init has run regToWx; other code reads it directly to reach the WeChat SDK.
	 */
	public IWXAPI api;
	
	/**
	 * Returns the same instance on every call after the first; the first call constructs it with
	 * no context set.
	 */
	public static NorvaRexAPI getInstance() {
		if(null == gNorvaRexAPI)
			gNorvaRexAPI = new NorvaRexAPI();
		return gNorvaRexAPI;
	}
	
	/**
	 * Stores the context used for all later broadcasts, then registers with WeChat. Calling it
	 * again replaces the context and creates a new api object.
	 */
	public void init(Context context) {
		mParentContext = context;
		regToWx();
	}
	
	/**
	 * createWXAPI receives true as its signature-check flag, and registerApp is then called with
	 * the same APP_ID.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(mParentContext, APP_ID, true);
		api.registerApp(APP_ID);
	}
	
	/**
	 * Builds a one-element header array holding a MySoapHeader element with UserName and Password
	 * children, all in NAME_SPACE. Every request method calls this on its envelope before ht.call,
	 * so each call carries the same credentials.
	 */
	public void setAOMTSoapHeader(SoapSerializationEnvelope soapEnvelope)
	{
		Element[] header=new Element[1];
		
		header[0]=new Element().createElement(NAME_SPACE, "MySoapHeader");

		// 用户名
		Element UserName=new Element().createElement(NAME_SPACE,"UserName");
		UserName.addChild(Node.TEXT,API_NAME);
		header[0].addChild(Node.ELEMENT,UserName);
		
		// 密码
		Element Password=new Element().createElement(NAME_SPACE,"Password");
		Password.addChild(Node.TEXT,API_PASSWD);
		header[0].addChild(Node.ELEMENT,Password);

		// Assigns a new array, replacing any header the envelope already had rather than adding to
		// it.
		soapEnvelope.headerOut=header;
		
	}
	
	/**
	 * Asynchronous login. The service method and the name parameter both depend on fromSys. The
	 * first response property is a result code; when it is "0", the second property is the user
	 * id. Success saves the credentials and chains further requests. A non-zero code is broadcast
	 * as an int, and any exception is broadcast as code 100 on the same action.
	 */
	public void login(final String strName, final String strPasswd, final String fromSys)
	{
		Thread thr = new Thread() {
			@Override
			public void run() {
				boolean bException = false;
				try {
					String strMethod;
					String strurl;
					// Only the exact string "eme" selects EmeLoginByUserName; any other value,
					// including "enguo", selects EnguoLoginByEmail.
					if(fromSys.equals("eme")) {
						strMethod = "EmeLoginByUserName";
						strurl = NAME_SPACE + "EmeLoginByUserName";
					}
					else {
						strMethod = "EnguoLoginByEmail";
						strurl = NAME_SPACE + "EnguoLoginByEmail";
					}
					SoapObject request = new SoapObject(NAME_SPACE, strMethod); 
					// The login name travels as "userName" for eme and as "email" otherwise;
					// password and fromSys are sent unchanged in both cases.
					if(fromSys.equals("eme"))
						request.addProperty("userName", strName);
					else
						request.addProperty("email", strName);
					request.addProperty("password", strPasswd); 
					request.addProperty("fromSys", fromSys); 
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					// 调用WebService
					ht.call(strurl, envelope);
					
					// The response value is only logged. The decision below reads bodyIn directly.
					Object resultStr = envelope.getResponse();
					String ret = String.valueOf(resultStr);
					Log.d("resultStr = ", ret);

					// bodyIn is cast to SoapObject. A fault or an unexpected body type leads to an
					// exception, which the catches below turn into code 100.
					SoapObject result = (SoapObject) envelope.bodyIn;
					String strResult = result.getProperty(0).toString();
					if(strResult.equals("0")) {
						String strUserId = result.getProperty(1).toString();
						// Credentials are saved before user info is requested, so they are stored
						// even if getUserInfo later reports a failure.
						UserInfoMgr.getInstance().setUserLoginInfo(strName, strPasswd, fromSys);
						if(fromSys.equals("eme")) {
							// For eme only, preview and contract courses are fetched. Each starts
							// its own thread, so they run alongside the rest of this login.
							getPreviewCourse(strUserId);
							getContractCourse(strUserId);					
						}
						// Runs synchronously on this thread, so its success or failure broadcast
						// is sent before setLoginLog starts. "0" is passed as the third-party user
						// id.
						getUserInfo(strUserId, fromSys, "0");
						// The login log is written with the fixed app version string given here
						// and the same fromSys.
						setLoginLog(strUserId, "2.0.5", fromSys);
					}
					else {
						if(fromSys.equals("eme")) {
							Intent intent = new Intent("com.norvarex.action.message.emeloginFailed");
							// The server code is passed on as an int. A non-numeric code makes
							// parseInt throw, which the generic catch turns into code 100.
							intent.putExtra("result", Integer.parseInt(strResult));
							mParentContext.sendBroadcast(intent);
						}
						else {
							Intent intent = new Intent("com.norvarex.action.message.loginfailed");
							intent.putExtra("result", Integer.parseInt(strResult));
							mParentContext.sendBroadcast(intent);
						}
					}
				} catch (SoapFault e) {
					e.printStackTrace();
					bException = true;
				} catch (IOException e) {
					e.printStackTrace();
					bException = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					bException = true;
				} catch (Exception e) {
					// This last catch covers runtime errors such as ClassCastException,
					// NumberFormatException or a null property, and it prints no stack trace.
					bException = true;
				}
				
				// Exceptions are reported on the same action as a server refusal, with code 100,
				// so receivers tell the two apart only by the code value.
				if(bException) {
					if(fromSys.equals("eme")) {
						Intent intent = new Intent("com.norvarex.action.message.emeloginFailed");
						intent.putExtra("result", 100);
						mParentContext.sendBroadcast(intent);
					}
					else {
						Intent intent = new Intent("com.norvarex.action.message.loginfailed");
						intent.putExtra("result", 100);
						mParentContext.sendBroadcast(intent);
					}
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Synchronous request that parses the user's profile. It is called from the login, unionLogin
	 * and phone-login threads. Property 1 holds an XML string, which XmlParse maps onto UserInfo.
	 * A zero UserId, a non-"0" result code or any exception all broadcast the failure action for
	 * fromSys with code 100. Only a valid profile is stored and sets the logged-in flag.
	 */
	public void getUserInfo(String strUserId, String fromSys, String thirdUserId) {
		boolean bException = false;
		
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "GetUserInfo"); 
			request.addProperty("userId", strUserId);
			request.addProperty("fromSys", fromSys);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			setAOMTSoapHeader(envelope);
			
			envelope.bodyOut = request;
			// 设置是否调用的是.Net开发的
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
			ht.call("http://tempuri.org/GetUserInfo", envelope);
			
			SoapObject Object = (SoapObject) envelope.bodyIn;
			String result = Object.getProperty(0).toString();
			
			if (result.equals("0")) {
				String strInfo = Object.getProperty(1).toString();
				XmlParse curParse = new XmlParse();
				// The XML text is wrapped in a stream by StringUtils. A null result here fails at
				// the UserId read below and ends up as a code 100 failure.
				UserInfo myInfo = (UserInfo) curParse.getXmlObject(StringUtils.getStringStream(strInfo), UserInfo.class);
				// A profile with UserId 0 is treated as a failed login even though the server
				// returned "0".
				if(myInfo.UserId == 0) {
					if(fromSys.equals("eme")) {
						Intent intent = new Intent("com.norvarex.action.message.emeloginFailed");
						intent.putExtra("result", 100);
						mParentContext.sendBroadcast(intent);
					}
					else {
						Intent intent = new Intent("com.norvarex.action.message.loginfailed");
						intent.putExtra("result", 100);
						mParentContext.sendBroadcast(intent);
					}
				}
				else {
					// The stored info is read before it is replaced, so a name the app already
					// holds survives a reply with an empty or missing UserName.
					UserInfo oldinfo = UserInfoMgr.getInstance().getUserInfo();
					
					if(null == myInfo.UserName || myInfo.UserName.equals(""))
						myInfo.UserName = oldinfo.UserName;
					// FromSys and ThirdUserId come from the caller's arguments, not from the
					// server reply.
					myInfo.FromSys = fromSys;
					myInfo.ThirdUserId = thirdUserId;
					UserInfoMgr.getInstance().setUserInfo(myInfo);
					UserInfoMgr.getInstance().setLogin(true);
					
					// The success broadcast is sent only for "eme" or "enguo". Any other fromSys
					// stores the profile and sets login without notifying anyone.
					if(fromSys.equals("eme")) {
						Intent intent = new Intent("com.norvarex.action.message.emeloginSuccees");
						mParentContext.sendBroadcast(intent);
					}
					else if(fromSys.equals("enguo")) {
						Intent intent = new Intent("com.norvarex.action.message.loginsuccees");
						mParentContext.sendBroadcast(intent);	
					}
				}
			}
			else {
				if(fromSys.equals("eme")) {
					Intent intent = new Intent("com.norvarex.action.message.emeloginFailed");
					intent.putExtra("result", 100);
					mParentContext.sendBroadcast(intent);
				}
				else {
					Intent intent = new Intent("com.norvarex.action.message.loginfailed");
					intent.putExtra("result", 100);
					mParentContext.sendBroadcast(intent);
				}
			}	
		} catch (SoapFault e) {
			e.printStackTrace();
			bException = true;
		} catch (IOException e) {
			e.printStackTrace();
			bException = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			bException = true;
		} catch (Exception e) {
			bException = true;
		}
		
		if(bException) {
			if(fromSys.equals("eme")) {
				Intent intent = new Intent("com.norvarex.action.message.emeloginFailed");
				intent.putExtra("result", 100);
				mParentContext.sendBroadcast(intent);	
			}
			else {
				Intent intent = new Intent("com.norvarex.action.message.loginfailed");
				intent.putExtra("result", 100);
				mParentContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Asynchronous registration. Result and user id are broadcast as Strings on the registResult
	 * action. On an exception only result "100" is sent, with no userid extra.
	 */
	public void register(final String strEmail, final String strPasswd, final String strUserName,
			final String strLearn, final String strMobile)
	{
		Thread thr = new Thread() {
			@Override
			public void run() {
				boolean bException = false;
				
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "UserRegister"); 
					request.addProperty("email", strEmail);
					request.addProperty("password", strPasswd); 
					request.addProperty("mobile", strMobile); 
					request.addProperty("userName", strUserName);
					request.addProperty("learnObjective", strLearn);
				
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "UserRegister", envelope);
					
					SoapObject response = (SoapObject) envelope.bodyIn;
					String strResult = response.getProperty(0).toString();
					// Property 1 is read whatever the result code. A response without it throws,
					// and the catch reports "100".
					String strUserId = response.getProperty(1).toString();
					
					Intent intent = new Intent("com.norvarex.action.message.registResult");
					intent.putExtra("result", strResult);
					intent.putExtra("userid", strUserId);
					mParentContext.sendBroadcast(intent);
				} catch (SoapFault e) {
					e.printStackTrace();
					bException = true;
				} catch (IOException e) {
					e.printStackTrace();
					bException = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					bException = true;
				} catch (Exception e) {
					bException = true;
				}
				
				if(bException) {
					Intent intent = new Intent("com.norvarex.action.message.registResult");
					intent.putExtra("result", "100");
					mParentContext.sendBroadcast(intent);
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Asynchronous profile update for the given user id. The result code and server message are
	 * broadcast as Strings on moduserinfoResult. An exception sends result "100" only.
	 */
	public void modifyUserInfo(final String strEmail, final String strUserName,
			final String strLearn, final String strMobile, final String strUserId)
	{
		Thread thr = new Thread() {
			@Override
			public void run() {
				boolean bException = false;
				
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "ModifyUserInfoForEnguo"); 
					request.addProperty("email", strEmail); 
					request.addProperty("mobile", strMobile); 
					request.addProperty("userName", strUserName);
					request.addProperty("learnObjective", strLearn);
					request.addProperty("userId", strUserId);
				
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "ModifyUserInfoForEnguo", envelope);
					
					SoapObject response = (SoapObject) envelope.bodyIn;
					String strResult = response.getProperty(0).toString();
					String strMsg = response.getProperty(1).toString();
					
					Intent intent = new Intent("com.norvarex.action.message.moduserinfoResult");
					intent.putExtra("result", strResult);
					intent.putExtra("msg", strMsg);
					mParentContext.sendBroadcast(intent);
				} catch (SoapFault e) {
					e.printStackTrace();
					bException = true;
				} catch (IOException e) {
					e.printStackTrace();
					bException = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					bException = true;
				} catch (Exception e) {
					bException = true;
				}
				
				if(bException) {
					Intent intent = new Intent("com.norvarex.action.message.moduserinfoResult");
					intent.putExtra("result", "100");
					mParentContext.sendBroadcast(intent);
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Asynchronously links an existing email account to a third-party id. Result and user id are
	 * parsed to ints before broadcasting bindoldResult. A parse failure or other exception sends
	 * int result 100 with no userid.
	 */
	public void bindOldUser(final String strEmail, final String strPasswd, final String thirdUserId)
	{
		Thread thr = new Thread() {
			@Override
			public void run() {
				boolean bException = false;
				
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "UnionLoginOldForEnguo"); 
					request.addProperty("email", strEmail); 
					request.addProperty("password", strPasswd); 
					request.addProperty("thirdUserId", thirdUserId);
				
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "UnionLoginOldForEnguo", envelope);
					
					SoapObject response = (SoapObject) envelope.bodyIn;
					String strResult = response.getProperty(0).toString();
					String strUserId = response.getProperty(1).toString();
					
					Intent intent = new Intent("com.norvarex.action.message.bindoldResult");
					intent.putExtra("result", Integer.parseInt(strResult));
					intent.putExtra("userid", Integer.parseInt(strUserId));
					mParentContext.sendBroadcast(intent);
				} catch (SoapFault e) {
					e.printStackTrace();
					bException = true;
				} catch (IOException e) {
					e.printStackTrace();
					bException = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					bException = true;
				} catch (Exception e) {
					bException = true;
				}
				
				if(bException) {
					Intent intent = new Intent("com.norvarex.action.message.bindoldResult");
					intent.putExtra("result", 100);
					mParentContext.sendBroadcast(intent);
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Asynchronous third-party login. On result "0" a minimal UserInfo is stored from the
	 * arguments and the returned id. Property 2 then says whether the account is already bound.
	 * When bound, getUserInfo runs synchronously first, so its login broadcast comes before
	 * unionloginResult. unionloginResult carries result, userid and the bind string.
	 */
	public void unionLogin(final String nikeName, final String fromsys, final String thirdUserId) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				boolean bException = false;
				
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "UnionLoginForEnguo"); 
					request.addProperty("nikeName", nikeName); 
					request.addProperty("fromSys", fromsys); 
					request.addProperty("thirdUserId", thirdUserId);
				
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "UnionLoginForEnguo", envelope);
					
					SoapObject response = (SoapObject) envelope.bodyIn;
					String strResult = response.getProperty(0).toString();
					String strUserId = response.getProperty(1).toString();
					// Remains "false" for any non-zero result, because property 2 is only read on
					// success.
					String strBind = "false";
					
					if(strResult.equals("0")) {
						UserInfo mUserInfo = new UserInfo();
						mUserInfo.UserName = nikeName;
						mUserInfo.FromSys = fromsys;
						mUserInfo.ThirdUserId = thirdUserId;
						// If the id is not numeric, parseInt throws before setUserInfo, so nothing
						// is stored and result 100 is broadcast.
						mUserInfo.UserId = Integer.parseInt(strUserId);
						UserInfoMgr.getInstance().setUserInfo(mUserInfo);
						
						strBind = response.getProperty(2).toString();
						
						if(strBind.equals("true")) {
							// The third-party id is passed through, so the full profile stored by
							// getUserInfo keeps it.
							getUserInfo(strUserId, fromsys, thirdUserId);
						}
					}
	
					Intent intent = new Intent("com.norvarex.action.message.unionloginResult");
					intent.putExtra("result", Integer.parseInt(strResult));
					intent.putExtra("userid", Integer.parseInt(strUserId));
					intent.putExtra("bind", strBind);
					mParentContext.sendBroadcast(intent);
				} catch (SoapFault e) {
					e.printStackTrace();
					bException = true;
				} catch (IOException e) {
					e.printStackTrace();
					bException = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					bException = true;
				} catch (Exception e) {
					bException = true;
				}
				
				if(bException) {
					Intent intent = new Intent("com.norvarex.action.message.unionloginResult");
					intent.putExtra("result", 100);
					mParentContext.sendBroadcast(intent);
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Fetches version data in the background. On result "0" the raw property 1 string goes to
	 * UpdateListMgr, then checkUpdate is broadcast. Any other code, and every exception, ends
	 * silently with no broadcast. Unlike the longer fetches, it uses the transport's default
	 * timeout.
	 */
	public void getVersion() {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetAppVersion"); 
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "GetAppVersion", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strInfo = Object.getProperty(1).toString();
						UpdateListMgr.getInstance().setVersion(strInfo);
						Intent intent = new Intent("com.norvarex.action.message.checkUpdate");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Fetches the preview task for a user and stores it via setPreviewTask. The 50000 passed to
	 * the transport is a timeout in milliseconds. The success action getpreview is also used by
	 * getPreviewCourse, so receivers cannot tell the two apart by action alone. Failures send
	 * nothing.
	 */
	public void getPreviewTask(final String strUserId) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetPreviewTask"); 
					request.addProperty("userId", strUserId);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetPreviewTask", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strInfo = Object.getProperty(1).toString();
						UserInfoMgr.getInstance().setPreviewTask(strInfo);	
						
						Intent intent = new Intent("com.norvarex.action.message.getpreview");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Fetches the contracted courses and stores the raw string via setContractCourse before
	 * broadcasting getcontract. Its transport timeout of 60000 ms is the longest in this class. A
	 * non-zero code or an exception produces no broadcast.
	 */
	public void getContractCourse(final String strUserId) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetContractCourse"); 
					request.addProperty("userId", strUserId);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 60000);
					ht.call(NAME_SPACE + "GetContractCourse", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strInfo = Object.getProperty(1).toString();
						Log.e("222222", strInfo);
						UserInfoMgr.getInstance().setContractCourse(strInfo);
						
						Intent intent = new Intent("com.norvarex.action.message.getcontract");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Fetches dialog content for one course id and stores it via setCourseContent, then broadcasts
	 * getcourse. This happens only when the result is "0"; failures are silent.
	 */
	public void getEcDialogByCourseId(final String strCourseId) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetEcDialogByCourseId"); 
					request.addProperty("courseId", strCourseId);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "GetEcDialogByCourseId", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strInfo = Object.getProperty(1).toString();
						UserInfoMgr.getInstance().setCourseContent(strInfo);	
						
						Intent intent = new Intent("com.norvarex.action.message.getcourse");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}

	/**
	 * Adds points for a user without reporting back. The int is converted to its decimal string
	 * before sending, so 15 travels as "15". No broadcast is sent in any case.
	 */
	public void addIntegralForUser(final String strUserId, final String strFromSys, final int integral) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "AddIntegralForUser");
					request.addProperty("userId", strUserId);
					request.addProperty("fromSys", strFromSys);
					request.addProperty("integral", Integer.toString(integral));
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "AddIntegralForUser", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						Object.getProperty(1).toString();
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Sends a speaking score for one dialog, passing the score string through unchanged. Nothing
	 * is broadcast or stored, whatever the outcome.
	 */
	public void updateSpeakScoreOfUser(final String strUserId, final String strFromSys, final String strDialogId, final String speakScore) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "UpdateSpeakScoreOfUser");
					request.addProperty("userId", strUserId);
					request.addProperty("dialogId", strDialogId);
					request.addProperty("fromSys", strFromSys);
					request.addProperty("speakScore", speakScore);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "UpdateSpeakScoreOfUser", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						Object.getProperty(1).toString();
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Reads a user's points and speaking score. On result "0" both are broadcast as Strings on
	 * getRankDetail, taken from properties 1 and 2. Failures send nothing.
	 */
	public void getIntegralOfUser(final String strUserId, final String strFromSys) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetIntegralOfUser");
					request.addProperty("userId", strUserId);
					request.addProperty("fromSys", strFromSys);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetIntegralOfUser", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strIntegral = Object.getProperty(1).toString();
						String strSpeakScore = Object.getProperty(2).toString();
						
						Intent intent = new Intent("com.norvarex.action.message.getRankDetail");
						intent.putExtra("integral", strIntegral);
						intent.putExtra("speakScore", strSpeakScore);
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Requests a ranking list whose length is given as a string in showNum. The reply XML is not
	 * parsed here; it is forwarded as the "result" extra of refreshRank for the receiver to
	 * decode.
	 */
	public void getRankingOfUser(final String strNum) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetRankingOfUser"); 
					request.addProperty("showNum", strNum);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetRankingOfUser", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strXml = Object.getProperty(1).toString();
						Intent intent = new Intent("com.norvarex.action.message.refreshRank");
						intent.putExtra("result", strXml);
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Reads the current rank of one user and broadcasts it as the String extra currank on
	 * getCurRank. This happens only when the result is "0".
	 */
	public void getUserRankingByUserId(final String strUserId) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetUserRankingByUserId"); 
					request.addProperty("userId", strUserId);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetUserRankingByUserId", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strRank = Object.getProperty(1).toString();	
						Intent intent = new Intent("com.norvarex.action.message.getCurRank");
						intent.putExtra("currank", strRank);
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Asks the server for a phone verification code. On "0" the returned code is broadcast on
	 * getMobileCode. Any other code broadcasts getMobileCodeError. Exceptions broadcast nothing,
	 * so a receiver waiting on either action gets no reply after a network error.
	 */
	public void getPhoneVerifyCodeForEnguo(final String strMobile) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetPhoneVerifyCodeForEnguo"); 
					request.addProperty("mobile", strMobile);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetPhoneVerifyCodeForEnguo", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strCode = Object.getProperty(1).toString();
						Intent intent = new Intent("com.norvarex.action.message.getMobileCode");
						intent.putExtra("mobilecode", strCode);
						mParentContext.sendBroadcast(intent);
					}
					else {
						Intent intent = new Intent("com.norvarex.action.message.getMobileCodeError");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Asynchronous phone login. On success it builds and stores a UserInfo, sets login, saves the
	 * number and broadcasts mobileloginSucceed with the user id. It then runs getUserInfo
	 * synchronously, which may replace the stored profile and send a further login success or
	 * failure broadcast.
	 */
	public void phoneLoginForEnguo(final String strMobile) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "PhoneLoginForEnguo"); 
					request.addProperty("mobile", strMobile);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "PhoneLoginForEnguo", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strUserId = Object.getProperty(1).toString();
						
						UserInfo oldInfo = UserInfoMgr.getInstance().getUserInfo();
						UserInfo curInfo = new UserInfo();
						// A name the app already holds is kept. Otherwise the name is built from
						// the number after its seventh character: "12345678901" gives "User_8901".
						// Math.min keeps shorter numbers in range: "12345" gives substring(5),
						// which is "", so the name becomes "User_".
						if(oldInfo.UserName != null && oldInfo.UserName.length() > 0)
							curInfo.UserName = oldInfo.UserName;
						else
							curInfo.UserName = "User_" + strMobile.substring(Math.min(7, strMobile.length()));
						curInfo.Mobile = strMobile;
						curInfo.UserId = Integer.parseInt(strUserId);
						// Fixed to "enguo" here, and the same value is passed to getUserInfo
						// below.
						curInfo.FromSys = "enguo";
						UserInfoMgr.getInstance().setUserInfo(curInfo);
						UserInfoMgr.getInstance().setLogin(true);
						UserInfoMgr.getInstance().saveUserMobile(strMobile);
						
						Intent intent = new Intent("com.norvarex.action.message.mobileloginSucceed");
						intent.putExtra("userid", strUserId);
						mParentContext.sendBroadcast(intent);	
						
						getUserInfo(strUserId, "enguo", "0");
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}

	/**
	 * Fetches preview courses and stores them via setPreviewCourse, then broadcasts getpreview,
	 * the same action getPreviewTask uses. This happens only on result "0"; failures send nothing.
	 */
	public void getPreviewCourse(final String strUserId)
	{
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "GetPreviewCourse"); 
					request.addProperty("userId", strUserId);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
					
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK, 50000);
					ht.call(NAME_SPACE + "GetPreviewCourse", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					String result = Object.getProperty(0).toString();
					
					if(result.equals("0")) {
						String strInfo = Object.getProperty(1).toString();
						UserInfoMgr.getInstance().setPreviewCourse(strInfo);	
						
						Intent intent = new Intent("com.norvarex.action.message.getpreview");
						mParentContext.sendBroadcast(intent);
					}
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Records a login with its app version. The reply is only logged and no broadcast is sent.
	 */
	public void setLoginLog(final String strUserId, final String strVersion, final String fromSys) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "SetLoginLog"); 
					request.addProperty("userId", strUserId);
					request.addProperty("appVersion", strVersion);
					
					// Any fromSys other than the exact "eme" is sent as "enguo", so the server
					// only ever receives one of those two values.
					String strFromSys = "enguo";
					if(fromSys.equals("eme"))
						strFromSys = "eme";
					
					request.addProperty("fromSys", strFromSys);	
						
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
						
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "SetLoginLog", envelope);
					Object resultStr = envelope.getResponse();
					String ret = String.valueOf(resultStr);
					Log.d("resultStr = ", ret);

					
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Uploads one StudyInfo's watch, learn and speak progress for a dialog. fromSys is reduced to
	 * "eme" or "enguo" as in setLoginLog. The reply is read but not acted on; a null info or
	 * info.fromSys throws and is swallowed.
	 */
	public void setVideoStudyInfo(final StudyInfo info) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "SetVideoStudyInfo"); 
					request.addProperty("userId", info.strUserId);
					request.addProperty("dialogId", info.strDialogId);
					request.addProperty("watchProgress", info.strWatchProgress);
					request.addProperty("learnProgress", info.strLearnProgress);
					request.addProperty("speakScore", info.strSpeakScore);
					request.addProperty("speakProgress", info.strSpeakProgress);					
					
					String strFromSys = "enguo";
					if(info.fromSys.equals("eme"))
						strFromSys = "eme";
					request.addProperty("fromSys", strFromSys);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
						
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "SetVideoStudyInfo", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					Object.getProperty(0).toString().equals("0");
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Sends the same fields as setVideoStudyInfo to the SetVideoStudyInfoAndUpdate service method
	 * instead. Errors are handled the same silent way.
	 */
	public void setVideoStudyInfoAndUpdate(final StudyInfo info) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "SetVideoStudyInfoAndUpdate"); 
					request.addProperty("userId", info.strUserId);
					request.addProperty("dialogId", info.strDialogId);
					request.addProperty("watchProgress", info.strWatchProgress);
					request.addProperty("learnProgress", info.strLearnProgress);
					request.addProperty("speakScore", info.strSpeakScore);
					request.addProperty("speakProgress", info.strSpeakProgress);					
					
					String strFromSys = "enguo";
					if(info.fromSys.equals("eme"))
						strFromSys = "eme";
					request.addProperty("fromSys", strFromSys);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
						
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "SetVideoStudyInfoAndUpdate", envelope);
										
					SoapObject Object = (SoapObject) envelope.bodyIn;
					Object.getProperty(0).toString().equals("0");
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
	
	/**
	 * Records that a user opened a dialog, reducing fromSys to "eme" or "enguo". The response is
	 * only logged, and errors are swallowed without a broadcast.
	 */
	public void SetDialogVisitLog(final String strUserId, final String strDialogId, final String fromSys) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject(NAME_SPACE, "SetDialogVisitLog"); 
					request.addProperty("userId", strUserId);
					request.addProperty("dialogId", strDialogId);
					
					String strFromSys = "enguo";
					if(fromSys.equals("eme"))
						strFromSys = "eme";
					request.addProperty("fromSys", strFromSys);	
						
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					setAOMTSoapHeader(envelope);
						
					envelope.bodyOut = request;
					// 设置是否调用的是.Net开发的
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					
					HttpTransportSE ht = new HttpTransportSE(WDSL_LINK);
					ht.call(NAME_SPACE + "SetDialogVisitLog", envelope);
					Object resultStr = envelope.getResponse();
					String ret = String.valueOf(resultStr);
					Log.d("resultStr = ", ret);
				} catch (SoapFault e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {}
			}
		};
		
		thr.start();
	}
}

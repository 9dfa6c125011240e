/*
 * Builds an OkHttp request from a URL, method, form fields, files and headers, sends it
 * asynchronously on one client shared by all instances, and reports the outcome as events on the
 * main thread. Setters fill the builder and parameter collections, so they must be called before
 * Request(), which sets the URL or body by method, builds the request and enqueues it. The OkHttp
 * callback reads the body off the main thread and posts a HandlerObj to the handler, which
 * dispatches a success or failure event and then a complete event.
 */
package org.obvazo.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.obvazo.event.EventDispatcher;
import org.obvazo.utils.DebugUtils;

/**
 * OkHttp request whose result is dispatched as events on the main thread.
 * 
 */
public class NetRequest extends EventDispatcher {
	
	/**
	 * Shared by every instance, so all requests use one connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	
	private String url; 
	private String contentType;
	/**
	 * HashMap iteration order is unspecified, so the order of query or form fields is too.
	 */
	private HashMap<String, String> requestParam = new HashMap<String, String>();
	private List<FormFile> fileParams = new ArrayList<FormFile>();
	
	private Method method = Method.GET;	
	/**
	 * Collects URL, headers and tag until Request() builds it; the GET branch replaces the URL set
	 * in the constructor.
	 */
	private Request.Builder builder;
	private String postContent;
	private Request request;
	
	public static final int MSG_REQUEST_FAILURE = -1;
	public static final int MSG_REQUEST_RESPONSE = 0;
	/**
	 * The field initializer binds this handler to the constructing thread's looper; the
	 * constructor's check makes that the main looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Call call = ((HandlerObj)msg.obj).call;
			IOException exception = ((HandlerObj)msg.obj).ioException;
			Response response = ((HandlerObj)msg.obj).response;
			String result = ((HandlerObj)msg.obj).result;
			
			// Failure gives REQUEST_FAILURE and then REQUEST_COMPLETE, each with the call and
			// exception but no response.
			if(msg.what == MSG_REQUEST_FAILURE) {
				NetRequestEvent evt = new NetRequestEvent(NetRequestEvent.REQUEST_FAILURE);
				evt.call = call;
				evt.ex = exception;
				DispatchEvent(evt);	
				
				evt = new NetRequestEvent(NetRequestEvent.REQUEST_COMPLETE);
				evt.call = call;
				evt.ex = exception;
				DispatchEvent(evt);	
				
			} else if(msg.what == MSG_REQUEST_RESPONSE) {
	        	
				// Success gives REQUEST_SUCCESS with the body text in result; the following
				// REQUEST_COMPLETE has call and response but no result. Any HTTP status lands
				// here, since only transport errors reach onFailure.
				NetRequestEvent evt = new NetRequestEvent(NetRequestEvent.REQUEST_SUCCESS);
				evt.call = call;
				evt.response = response;
				evt.result = result;
				DispatchEvent(evt);	
				
				evt = new NetRequestEvent(NetRequestEvent.REQUEST_COMPLETE);
				evt.call = call;
				evt.response = response;
				DispatchEvent(evt);	
	        } 
		
	}};
	
	public NetRequest(String url) {
		
		// The handler above needs the main looper, so construction elsewhere throws.
		if(Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalThreadStateException("必须在主线程执行");
        }
		this.url = url;
		builder = new Request.Builder();
        builder.url(url);
	}
	
	public void setTag(Object obj) {
		// Stored on the built Request, so it can be read back from the Call carried by each event.
		builder.tag(obj);
	}
	
	public void setMethod(Method method) {
		this.method = method;
	}
	
	/**
	 * Keeps the caller's map itself, so later addParam calls write into it.
	 */
	public void setRequestParam(HashMap<String, String> requestParam) {
		
		this.requestParam = requestParam;
	}
	
	public void setFileParams(List<FormFile> fileParams) {
		
		this.fileParams = fileParams;
	}
	
	public void addParam(String key,String value) {
		requestParam.put(key, value);
	}
	
	public void addFileParam(String name,String filePath,String contentType) {
		fileParams.add(new FormFile(name, filePath, contentType));
	}
	
	public void addFileParam(String name,String filePath) {
		fileParams.add(new FormFile(name, filePath));
	}
	
	public void addHeader(String key,String value) {
		// OkHttp rejects null header values, so null is sent as an empty string; earlier values
		// for the key are kept, unlike setHeader.
		builder.addHeader(key, value == null ? "" : value);
	}
	
	public void setHeader(String key,String value) {
		builder.header(key, value);
	}
	
	public void setContentType(String contentType) {
		// A non-empty content type makes a file-less body send postContent raw instead of
		// form-encoded.
		this.contentType = contentType;
	}
	
	/**
	 * Builds from this.url, not the builder's current URL, so GET params are appended to the
	 * original URL each time.
	 */
	public void Request() {
		
		switch(method) {
			case GET:
				dealGet();
				break;
			case POST:
				dealPost();
				break;
			case PUT:
				dealPut();
				break;
			case DELETE:
				dealDelete();
				break;
			default:
				break;
		}
		
		request = builder.build();
		
		DebugUtils.d(request.toString());
		
		client.newCall(request).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				
				Message msg = handler.obtainMessage();
				HandlerObj obj = new HandlerObj();
				obj.call = call;
				obj.response = response;
				// string() reads the whole body here, off the main thread, and closes it, so
				// listeners should use result rather than read the body again.
				obj.result = response.body().string();
				msg.obj = obj;
				msg.what = MSG_REQUEST_RESPONSE;
				msg.sendToTarget();

			}
			
			@Override
			public void onFailure(Call call, IOException exception) {

				Message msg = handler.obtainMessage();
				HandlerObj obj = new HandlerObj();
				obj.call = call;
				obj.ioException = exception;
				msg.obj = obj;
				msg.what = MSG_REQUEST_FAILURE;
				msg.sendToTarget();
			}
			
		});
	}
	
	
	private void dealDelete() {
		
		RequestBody requestBody = createRequestBody();
		builder.delete(requestBody);
	}
	
	private void dealPut() {
		
		RequestBody requestBody = createRequestBody();
		builder.put(requestBody);
	}
	
	private void dealGet() {
		
		String resultUrl = dealGetUrl(url, requestParam);
		builder.url(resultUrl).get();
	}

	private void dealPost() {
		
		RequestBody requestBody = createRequestBody();
		builder.post(requestBody);
	}
	
	private RequestBody createRequestBody() {
		
		RequestBody requestBody;
		// No files means a form or raw body; any file means multipart.
		if(fileParams == null || fileParams.size() == 0){

			{// 普通Url模式 或 指定ContentType 模式
				
				if(TextUtils.isEmpty(contentType)){ // HTTP协议 application/x-www-form-urlencoded
					
					FormBody.Builder formBodyBuilder = new FormBody.Builder();
					for (String key : requestParam.keySet()) {
						String value ;
						if(TextUtils.isEmpty(requestParam.get(key))){
							value = "";
						}else{
							value = requestParam.get(key);
						}
						formBodyBuilder.add(key, value);
					}
					requestBody = formBodyBuilder.build();
					
				}else{ // 按指定ContentType 提交 postContent
					requestBody = RequestBody.create(MediaType.parse(contentType), postContent);
				}
			}
			
		}else {// 上传文件模式
			
			MultipartBody.Builder mpBodyBuilder = new MultipartBody.Builder();
			mpBodyBuilder.setType(MultipartBody.FORM);
			
			for(String key : requestParam.keySet()) {
				// Text fields come before file parts, with null or empty values sent as "".
				mpBodyBuilder.addFormDataPart(key, TextUtils.isEmpty(requestParam.get(key)) ? "" : requestParam.get(key));
			}
			
			for(int i=0;i<fileParams.size();i++) {
				FormFile formFile = fileParams.get(i);
				File f = new File(formFile.getFilePath());
				RequestBody fileBody = RequestBody.create(MediaType.parse(formFile.getContentType()), f);
				// The part's filename is the last path segment, so "/sdcard/a/pic.jpg" is sent as
				// "pic.jpg".
				mpBodyBuilder.addFormDataPart(formFile.getParamName(), f.getName(), fileBody);
			}
			
			requestBody = mpBodyBuilder.build();
		}
		
		return requestBody;
	}
	
	/**
	 * Joins by where '?' stands: "h/p" with {a=1} gives "h/p?a=1", "h/p?" gives "h/p?a=1",
	 * "h/p?x=2" gives "h/p?x=2&a=1"; with no '?' and no params the url is returned as is.
	 */
	public static String dealGetUrl(String url,HashMap<String, String> params) {
		
		String resultUrl = url;
		if(url.contains("?")){
			if(resultUrl.indexOf("?") == resultUrl.length()-1){
				resultUrl = resultUrl + encodeParameters(params);
			}else{
				resultUrl = resultUrl + "&" + encodeParameters(params);
			}
		}else{
			if(params.size() > 0){
				resultUrl = resultUrl + "?" + encodeParameters(params);
			}
		}
		return resultUrl;
	}
	
	/**
	 * URL-encodes keys and values as UTF-8 and joins them with '&', so {q="a b"} gives "q=a+b";
	 * null values become empty and a null map gives "".
	 */
	public static String encodeParameters(HashMap<String,String> params){
        
		if(params == null){
			return "";
		}
		
        StringBuilder buf = new StringBuilder();
        int j = 0;
        for(String key :params.keySet()){
            String value =params.get(key) == null ? "" : params.get(key);
            if (j != 0) {
                buf.append("&");
            }
            try {
                buf.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException neverHappen) { 
            	DebugUtils.e(neverHappen.getMessage()); 
            }
            j++;
        }
     
        return buf.toString();
    }
	
	/**
	 * Carries a callback outcome to the handler: failures fill call and ioException, responses
	 * fill call, response and result.
	 */
	private static class HandlerObj {
		
		public Call call;
		public IOException ioException;
		public Response response;
		public String result;
	}
	
	public static class FormFile {
		
		/**
		 * Two-argument constructor keeps this default; the three-argument one overwrites it, even
		 * with null.
		 */
		private String contentType = "application/octet-stream"; //内容类型
		private String paramName; // 参数名
		private String filePath; // 文件路径
		
		public FormFile(String paramName, String filePath, String contentType) {
			super();
			this.paramName = paramName;
			this.filePath = filePath;
			
			this.contentType = contentType;
		}

		public FormFile(String paramName, String filePath) {
			super();

			this.paramName = paramName;
			this.filePath = filePath;
		}
		
		public String getContentType() {
			return contentType;
		}
		
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
		
		public String getParamName() {
			return paramName;
		}
		
		public void setParamName(String paramName) {
			this.paramName = paramName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

	}
	
	
	/**
	 * Request() gives GET the params in the URL and builds a body only for POST, PUT and DELETE.
	 */
	public static enum Method {

		GET,
		POST,
		PUT,
		DELETE,
		HEAD,
		PATCH
	}
}

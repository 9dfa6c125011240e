/*
 * Event types sent by NetRequest and their payload; which fields are filled depends on the type,
 * with result set only on success.
 */
package org.obvazo.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.obvazo.event.Event;

public class NetRequestEvent extends Event {

	public static final String REQUEST_FAILURE = "request_failure";
	public static final String REQUEST_SUCCESS = "request_success";
	public static final String REQUEST_COMPLETE = "request_complete";
	
	public Call call;
	public IOException ex;
	public String result;
	public Response response;
	
	public NetRequestEvent(String type) {
		super(type);
	}
}

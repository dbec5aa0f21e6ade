package com.sydalix.sdk.android.videoad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//POSTs a JSON body and keeps the answer
public class HttpRequest {

	URL _URL;
	String _UserAgent;
	String _Body;
	String _Response;

	public HttpRequest(String url, String userAgent, String body) throws MalformedURLException {
		_URL = new URL(url);
		_UserAgent = userAgent;
		_Body = body;
	} //public HttpRequest

	//Sends the request; throws on a failed connection or an error status
	public void execute() throws IOException {

		HttpURLConnection connection = (HttpURLConnection) _URL.openConnection();

		try {

			// Up to 5 s to connect and 18 s per read, so a stalled server fails the call instead
			// of hanging it.
			connection.setConnectTimeout(5000 /* milliseconds */);
			connection.setReadTimeout(18000 /* milliseconds */);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", _UserAgent);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);

			OutputStream out = connection.getOutputStream();
			out.write(_Body.getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();

			// 204 means the server has no ad: an empty answer, not an error.
			if (status == HttpURLConnection.HTTP_NO_CONTENT){
				_Response = "";
				return;
			} //if no ad

			// Any status other than 200 or 204, such as 500 or 503, reaches the caller as an
			// IOException.
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("Ad server answered HTTP " + status);

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) > 0)
				response.write(buffer, 0, len);
			in.close();

			// The bytes are decoded only once the whole body has arrived, so a UTF-8 character
			// split across reads stays whole.
			_Response = response.toString("UTF-8");

		} finally {
			// Runs on every path, including the error throws above.
			connection.disconnect();
		}

	} //execute

	//Returns the body of the answer, "" when the server had no content
	public String getResponse(){
		return _Response;
	} //getResponse

} //class HttpRequest

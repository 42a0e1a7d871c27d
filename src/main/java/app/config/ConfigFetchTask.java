/*
 * Downloads a text document from a URL and returns its body, with a newline after each line. call
 * sets result before done, and result is empty on any failure, so a caller polling done sees a
 * finished value.
 */
package app.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

class ConfigFetchTask implements Callable<String>
{
	private final String url;
	public volatile AtomicBoolean done = new AtomicBoolean(false);
	public String result;
	
	ConfigFetchTask(String uurl)
	{
		url = uurl;
		done.set(false);
	}
	
	/**
	 * Every line gets a trailing newline, so a body "a\nb" returns "a\nb\n"; a read error keeps
	 * what was read, and the stream is closed either way.
	 */
	public static String readStream(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	          sb.append(line + "\n");
	        }
	    } catch (Exception e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        is.close();
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    return sb.toString();
	}
	
	@Override
	public String call()
	{
		Log.d("UE4","[StudioServerConfig] Call Start");
		synchronized (this)
		{
        	try {
        		URL url2 = new URL(url);
				URLConnection con = url2.openConnection();
				con.setUseCaches(false);
		        // Connect and read each stop after 3000 ms, which ends in the catch with an empty
		        // result.
		        con.setConnectTimeout(3000);
		        con.setReadTimeout(3000);
		        InputStream is = con.getInputStream();
		        result = readStream(is);
			} catch (Exception e) {
				result = "";
				e.printStackTrace();
			}
			done.set(true);
		}
		Log.d("UE4","[StudioServerConfig] Call End");
		return result;
	}
}

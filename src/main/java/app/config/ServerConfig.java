/*
 * Fetches a versioned JSON config on a single worker thread and copies its environment, IP and
 * debug-mode values into public fields. loadConfig must run before parseConfig, which reads the
 * Future that loadConfig stores; because loadConfig waits for the fetch, the later get returns at
 * once. The shipping flag picks which set of keys is read.
 */
package app.config;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ServerConfig 
{
	ExecutorService executor = Executors.newFixedThreadPool(1);
	
	Future<String> future;
	public boolean ready = false;
	private boolean shipping = true;
	
	public String environment;
	public String overridedIp;
	
	public String environmentEu;	
	public String overridedIpEu;
	public String environmentUs;	
	public String overridedIpUs;
	
	public boolean useDebugMode = false;
	
	public void loadConfig(int targetVersion)
	{
		// Version 12 gives the host, taken from the serverConfig.host property or the default,
		// followed by /com.studio.game/server_config/12.json.
		String args = String.format(System.getProperty("serverConfig.host", "https://config.studio.example") + "/com.studio.game/server_config/%d.json",targetVersion);
		ConfigFetchTask task = new ConfigFetchTask(args);
		future = executor.submit(task);
		Log.d("UE4","[StudioServerConfig]Send url :"+args);

		// Block until the fetch task has finished
		while(!task.done.get())
		{
			try{
				// Interrupts are ignored; done is set on failure too, so a failed fetch still ends
				// the wait.
				Thread.sleep(100);
			}
			catch(Exception e)
			{
			}
		}

		Log.d("UE4","[StudioServerConfig] End Wait ");
	}
	
	public void parseConfig()
	{
        try
		{
			// A failed fetch returns an empty body, which the JSONObject constructor rejects, so
			// ready stays false.
			JSONObject obj = new JSONObject(future.get());

			Log.d("UE4","[StudioServerConfig]Get json :"+future.get());
			// A missing key throws midway, which keeps the fields already assigned but leaves
			// ready false.
			if(shipping)
			{

				environment = obj.getString("Environment");
				
				environmentEu = obj.getString("EnvironmentEU");
				environmentUs = obj.getString("EnvironmentUS");
				
				overridedIp = obj.getString("OverridedIp");
				
				overridedIpEu = obj.getString("OverridedIpEU");
				overridedIpUs = obj.getString("OverridedIpUS");
				
				useDebugMode = obj.getBoolean("UseDebugMode");
			}
			else
			{
				environment = obj.getString("EnvironmentDev");
				
				environmentEu = obj.getString("EnvironmentDevEU");
				environmentUs = obj.getString("EnvironmentDevUS");
				
				overridedIp = obj.getString("OverridedIpDev");
				
				overridedIpEu = obj.getString("OverridedIpDevEU");
				overridedIpUs = obj.getString("OverridedIpDevUS");
				
				useDebugMode = obj.getBoolean("UseDebugModeDev");
			}

			Log.d("UE4","[StudioServerConfig] Environment : "+environment+" Ip : "+overridedIp);
			Log.d("UE4","[StudioServerConfig] EnvironmentEU : "+environmentEu+" Ip : "+overridedIpEu);
			Log.d("UE4","[StudioServerConfig] EnvironmentUS : "+environmentUs+" Ip : "+overridedIpUs);
			
			ready = true;
        } 
		catch (Exception e) 
		{
        	Log.d("UE4","[StudioServerConfig] Get Fail");
			ready = false;
			e.printStackTrace();
		}
	}
	
	public ServerConfig()
	{
	}
	
	public void setShipping(boolean flag)
	{
		shipping = flag;
		// Turning shipping back on leaves useDebugMode unchanged until parseConfig overwrites it.
		if(flag == false)
		{
			useDebugMode = true;
		}
	}
}

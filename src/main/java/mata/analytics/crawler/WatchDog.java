/*
 * Watches start.cfg in the crawler directory and, once its startcrawl value reads "stop" in any
 * case, kills the crawler process by PID and confirms that it is gone. The constructor reads the
 * crawler id from configproperties.cfg and the PID from start.cfg once, so later edits to them are
 * ignored. start() runs the polling loop in run() on a new thread named after the crawler id. When
 * the loop ends, startcrawl is written back as "stop".
 */
package mata.analytics.crawler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Class to represent an watchdog for crawler
 * Once the value of startcrawl in start.cfg "stop", proceed to kill crawler
 *
 */
public class WatchDog extends Thread {
	private String crawlerDir = null;
	private Logger logger = null;
	private String crawlerId = null;
	/**
	 * Text before "@" of start.cfg's pid entry, so "1234@host" gives "1234"; null if unreadable.
	 */
	private String pid = null;
	
	public WatchDog(String crawlerDir, Logger logger){
		this.crawlerDir = crawlerDir;
		this.logger = logger;
		crawlerId = getCrawlerId();
		pid = getPid();
	}
	
	public void run(){
		while(true){
			String status = getStatus();
			// Null means start.cfg could not be read or has no startcrawl key; the watchdog then
			// gives up and falls through to writing "stop".
			if(status==null){
				break;
			}
			
			// Any other value, such as "start", sends the loop straight back to re-read the file.
			if(status.equalsIgnoreCase("stop")){
				String toLog = "Stopping crawler process, PID: " + pid;
				System.out.println(toLog);
				logger.writeLog(toLog);
				
				try{
					// taskkill and tasklist are Windows commands; elsewhere they must be on the
					// PATH.
					Runtime.getRuntime().exec("taskkill /F /PID " + pid);
					
					// loop to make sure pid of the crawler is properly killed
					while(true){						
						Process proc = Runtime.getRuntime().exec("tasklist /FI \"PID eq " + pid + "\"");
				        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				        // A tasklist output line containing the PID means the process is still
				        // alive.
				        boolean isPidKilled = true;
				        String line;
				        
				        while((line = bufferedreader.readLine()) != null){
				        	if(line.contains(pid)){
				        		isPidKilled = false;
				        		break;
				        	}
				        }
				        bufferedreader.close();
				        proc.destroy();
				        
				        if(isPidKilled){
				        	toLog = "Crawler process stopped.";
				        	System.out.println(toLog);
				        	logger.writeLog(toLog);
				        	break;
				        }else{
				        	try{
				        		// Waits 3 seconds before asking tasklist again.
				        		Thread.sleep(3000);
				        	}catch(InterruptedException e){
				        		logger.writeStackTrace(e);
				        	}
				        }
					}
					
					// Reached only after the kill is confirmed; if exec throws, the exception is
					// logged and the outer loop re-reads the status and tries the kill again.
					break;
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
		}
		
		// Reached on both exits, so startcrawl ends as "stop" whether the crawler was killed or
		// the status was unreadable.
		setStatus("stop");
		
	}
	
	/**
	 * Overrides Thread.start: the run() loop executes on a separate Thread wrapping this object,
	 * named after the crawler id, not on this WatchDog thread.
	 */
	public void start(){
		String toLog = "Starting watchdog for crawler: " + crawlerId;
		System.out.println(toLog);
		logger.writeLog(toLog);
		Thread t = new Thread(this, crawlerId);
		t.start();
	}
	
	/**
	 * Method to read value startcrawl in start.cfg
	 * @return String isStart
	 */
	private String getStatus(){
		String isStart = null;
		InputStream in = null;
		
		try{
			in = new FileInputStream(crawlerDir + File.separator + "start.cfg");
			Properties prop = new Properties();
			prop.load(in);
			isStart = prop.getProperty("startcrawl");
		}catch(Exception e){
			logger.writeStackTrace(e);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
		}
		
		return isStart;
	}
	
	/**
	 * Method to get Process ID (PID) of the crawler
	 * @return pid
	 */
	private String getPid(){
		String pid = null;
		InputStream in = null;
		
		try{
			in = new FileInputStream(crawlerDir + File.separator + "start.cfg");
			Properties prop = new Properties();
			prop.load(in);
		    pid = prop.getProperty("pid");
		    // A pid with no "@" is kept whole.
		    pid = pid.split("@")[0];
		}catch(Exception e){
			logger.writeStackTrace(e);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
		}
		
		return pid;
	}
	
	/**
	 * Method to read the crawler id from configproperties.cfg
	 * @return String crawlerId
	 */
	private String getCrawlerId(){
		String crawlerid = null;
		InputStream in = null;
		
		try{
			in = new FileInputStream(crawlerDir + File.separator + "configproperties.cfg");
			Properties prop = new Properties();
			prop.load(in);
		    crawlerid = prop.getProperty("crawlerid");
		}catch(Exception e){
			logger.writeStackTrace(e);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
		}
		
		return crawlerid;
	}
	
	/**
	 * Method to change value startcrawl in start.cfg
	 * @param String status
	 */
	private void setStatus(String status){
		InputStream in = null;
		FileOutputStream out = null;
		
		try{
			in = new FileInputStream(crawlerDir + File.separator + "start.cfg");
			Properties prop = new Properties();
			prop.load(in);
		    prop.setProperty("startcrawl", status);
		    // Opened only after load, because opening it for output first would empty the file
		    // before it was read.
		    out = new FileOutputStream(crawlerDir + File.separator + "start.cfg");
		    // Every loaded key is written back with only startcrawl changed, under this comment
		    // line and a timestamp.
		    prop.store(out, "Last updated by WatchDog.java");
		}catch(Exception e){
			logger.writeStackTrace(e);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
			
			if(out!=null){
				try{
					out.close();
				}catch(Exception e){
					logger.writeStackTrace(e);
				}
			}
		}
	}

}

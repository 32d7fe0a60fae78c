/*
 * Appends timestamped lines to a UTF-8 log file, by default log.txt in the folder
 * TwitterDownloader.getCrawlerDir() returns; each call opens the file in append mode, writes one
 * entry and closes it, so no handle is held between calls.
 */
package mata.analytics.crawler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class Logger
 * Class to append timestamped entries to a log file
 * 
 */
public class Logger {
	private String logFile = null;
	
	/**
	 * Writes to log.txt in the crawler folder.
	 */
	public Logger(){
		this(TwitterDownloader.getCrawlerDir() + File.separator + "log.txt");
	}
	
	public Logger(String logFile){
		this.logFile = logFile;
	}
	
	/**
	 * Appends one entry; a failure to write is dropped, never thrown to the caller.
	 */
	public void writeLog(String text){
		// Local time to the second, a space, the text, then the platform line separator; a fresh
		// SimpleDateFormat per call because that class is not thread-safe.
		String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + System.lineSeparator();
		
		// Locks on the class rather than the instance, so separate Logger objects in one JVM (Post
		// makes its own) never interleave entries.
		synchronized(Logger.class){
			try(Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)){
				out.write(entry);
			}catch(Exception e){
				// Logging must not break the crawl.
			}
		}
	}
	
	public void writeStackTrace(Exception e){
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// Trimmed because writeLog adds its own line break, so the whole trace becomes one entry
		// with the timestamp on its first line.
		writeLog(trace.toString().trim());
	}
}

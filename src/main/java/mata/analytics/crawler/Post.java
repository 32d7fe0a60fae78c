/*
 * Sends crawled XML files to the collection's index by HTTP POST, and keeps pending.txt in the
 * crawler folder as a plain-text queue of paths to send later. run reads posturl from
 * configproperties.cfg again on every call. addPendingFile appends to the queue, and
 * runPendingFile replays it through run. The queue is emptied only after every listed file has
 * posted, so one failure leaves the whole queue in place and files already sent are sent again
 * next time.
 */
package mata.analytics.crawler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Class Post
 * Class to post crawled documents to the collection's index, or to queue them while it rebuilds
 * 
 */
public class Post {
	private String crawlerDir = null;
	private Logger logger = null;
	
	public Post(){
		crawlerDir = TwitterDownloader.getCrawlerDir();
		logger = new Logger();
	}
	
	/**
	 * Posts the document to the URL in the setting posturl of configproperties.cfg.
	 * @param filePath
	 */
	public void run(String filePath) throws Exception{
		Properties prop = new Properties();
		
		try(InputStream in = new FileInputStream(crawlerDir + File.separator + "configproperties.cfg")){
			prop.load(in);
		}
		
		// A missing posturl setting gives new URL(null), which throws MalformedURLException before
		// any connection is made.
		HttpURLConnection con = (HttpURLConnection) new URL(prop.getProperty("posturl")).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		
		try(OutputStream out = con.getOutputStream()){
			// The file's bytes go out unchanged, so the UTF-8 claim in the header holds only if
			// the file was written in UTF-8.
			Files.copy(Paths.get(filePath), out);
		}
		
		// Reading the status code is what completes the request; the response body is never read
		// before disconnecting.
		int code = con.getResponseCode();
		con.disconnect();
		
		// Any status outside 200 to 299, for example 404 or 500, becomes an IOException and the
		// "Posted" log line is skipped.
		if(code<200 || code>299){
			throw new IOException("Posting " + filePath + " failed with HTTP response code " + code);
		}
		
		logger.writeLog("Posted file: " + filePath);
	}
	
	/**
	 * Appends the path as one line of pending.txt.
	 * @param filePath
	 */
	public void addPendingFile(String filePath) throws IOException{
		FileUtils.write(getPendingFile(), filePath + System.lineSeparator(), "UTF-8", true);
	}
	
	/**
	 * Posts each path listed in pending.txt, then empties it.
	 */
	public void runPendingFile() throws Exception{
		File pendingFile = getPendingFile();
		
		if(!pendingFile.exists()){
			return;
		}
		
		List<String> filePaths = FileUtils.readLines(pendingFile, "UTF-8");
		
		for(String filePath : filePaths){
			// Blank or whitespace-only lines are skipped, and each path is trimmed before posting.
			if(!filePath.trim().isEmpty()){
				run(filePath.trim());
			}
		}
		
		// An empty queue file is left untouched; otherwise it is truncated to zero length rather
		// than deleted.
		if(!filePaths.isEmpty()){
			FileUtils.write(pendingFile, "", "UTF-8", false);
		}
	}
	
	private File getPendingFile(){
		return new File(crawlerDir + File.separator + "pending.txt");
	}
}

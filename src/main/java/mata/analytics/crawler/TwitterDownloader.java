package mata.analytics.crawler;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class TwitterDownloader
{
	private static final String KLOUT_KEY = "YOUR_KLOUT_API_KEY";
	private String bearerToken = null;
	private static final String USER_AGENT = "My Twitter App v1.0.23";
	private static final String SOURCE = "Twitter";
	private String outputDir = null;
	private Logger logger = null;
	private Logger tweetCountLogger = null;
	private Logger tweetCountRecentlyLogger = null;
	private String crawlerDir = null;
	private String query = null;
	private String outputChildDir = null;
	private String until = null;
	private String count = null;
	private String lang = null;
	private String start = "";
	private Long resetTime = 0L;
	private static final int MIN_REMAINING_REQUEST = 2;
	private ArrayList<String> existIds = null;
	private String[] elementToWrite = {"id","screenname","name","gender","location","followercount", "friendcount",
			"statuscount","latitude","longitude","coordinate","geoname","country","postingdate","crawlingdate","body","replyto",
			"retweet","score","joindate","source","followerkloutratio","sourceapp","followerstatusratio"};
	private static final int WAIT_LOCK_RELEASE = 5000;
	private String collectionDirPath = null;
	private int delayBetweenRequest = 1000;
	private ArrayList<String> queryParams = null;

	public TwitterDownloader()
	{
		crawlerDir = getCrawlerDir();
		// This removes a ".UPPERCASE_digits" segment to reach the collection folder. For example,
		// ".../news.TW_3/bin" becomes ".../news/bin".
		collectionDirPath  = crawlerDir.replaceAll("\\.[A-Z]+_[0-9]+","");
		// All paths are joined with File.separator, so the layout holds on any system.
		outputDir = crawlerDir + File.separator + "outputcrawler";
		logger = new Logger();
		tweetCountLogger = new Logger(crawlerDir + File.separator + "crawled.txt");
		tweetCountRecentlyLogger = new Logger(crawlerDir + File.separator + "recentlycrawled.txt");
		existIds = new ArrayList<String>();
		loadConfigProperties();
	}

	public static void main(String[] args)
	{
		String baseUrl = "https://api.twitter.com/1.1/search/tweets.json";
		TwitterDownloader td = new TwitterDownloader();
		// The start flag and the pid are recorded in start.cfg so that a process outside this one
		// can see and control the crawl.
		td.writeConfigStart("startcrawl","start");
		td.writeConfigStart("pid", td.getPid());
		td.resetTweetCountRecentlyFile();
		WatchDog wd = new WatchDog(td.crawlerDir, td.logger);
		wd.start();

		// isStart rereads start.cfg on every call, so writing startcrawl=stop into that file ends
		// the loop after the current round.
		while (td.isStart().equalsIgnoreCase("start"))
		{
			if (td.outputDir != null && !td.outputDir.isEmpty())
			{
				td.loadExistIds(td.outputDir);
			}
			// If the rate-limit check fails, this stays 0 and the wait loop below is entered. It
			// still exits at once while resetTime is 0 or already in the past.
			int remainingReq = 0;		

			// Check rate limit status before make a request.
			try
			{
				remainingReq = td.getRateLimitStatus();	
			}
			catch (Exception e)
			{
				td.logger.writeStackTrace(e);
			}

			// If remaining request is less than two, wait for refill rate.
			if (remainingReq < MIN_REMAINING_REQUEST)
			{
				String toWrite = "Waiting for API call lock to be released..";
				System.out.println(toWrite);
				td.logger.writeLog(toWrite);

				// Meanwhile, don't make any request until the reset time has passed or crawling is stopped.
				while (td.isStart().equalsIgnoreCase("start"))
				{
					// The reset value from the rate-limit response is in epoch seconds, so
					// milliseconds are divided down before comparing.
					long currentSeconds = System.currentTimeMillis()/1000L;

					if (currentSeconds > td.resetTime || td.isStart().equalsIgnoreCase("stop"))
					{
						break;
					}

					try
					{
						Thread.sleep(WAIT_LOCK_RELEASE);
					}
					catch (InterruptedException e)
					{
						td.logger.writeStackTrace(e);
					}
				}
			}

			// At this stage, will set new URL and make new request.
			String url = td.getComposedUrl(baseUrl);
			String content = td.getData(url);
			System.out.println(url);
			td.logger.writeLog(url);
			td.processContent(content);

			if (td.isStart().equalsIgnoreCase("stop"))
			{
				break;
			}

			// The in-memory id list only lasts one round. It is rebuilt from the files on disk at
			// the top of the next round, so the output folder is what prevents duplicates across
			// rounds.
			td.existIds.clear();
			try
			{
				Thread.sleep(td.delayBetweenRequest); 
			}
			catch (Exception e)
			{
				td.logger.writeStackTrace(e);
			}	
		}

		td.writeConfigStart("startcrawl","stop");
		td.writeConfigStart("pid","");
		Thread.currentThread().interrupt();
	}

	/*
	 * Load configuration value to check if program command to stop or not.
	 */
	private void loadConfigStart()
	{
		InputStream in = null;

		try
		{
			in = new FileInputStream(crawlerDir + File.separator + "start.cfg");
			Properties prop = new Properties();

			// Loading properties.
			prop.load(in);

			// Fill value to variables.
			start = prop.getProperty("startcrawl");
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					logger.writeStackTrace(e);
				}
			}
		}
	}

	private void loadConfigProperties()
	{
		InputStream in = null;

		try
		{
			in = new FileInputStream(crawlerDir + File.separator + "configrun.cfg");
			Properties prop = new Properties();

			// Loading properties.
			prop.load(in);

			for (Enumeration keys = prop.keys();keys.hasMoreElements();) 
			{
				String key = (String) keys.nextElement();
				String value = prop.get(key).toString().trim();

				if (value != null && !value.isEmpty())
				{
					if (key.equals("query"))
					{
						// Parts joined by + : those containing = are extra URL parameters, the rest are search words, all kept in q.
						if (value.contains("+"))
						{
					    	String[] params = value.split("\\+");
					    	queryParams = new ArrayList<String>();

							for (String param : params)
							{
								if (param.contains("="))
								{
									queryParams.add(param.trim());
								}
								else
								{
									query = (query == null ? "" : query + "+") + URLEncoder.encode(param.trim(), "UTF-8");		
								}
							
							}
						}
						else
						{
							query = URLEncoder.encode(value, "UTF-8");
						}
						
					}
					else if (key.equals("until"))
					{
						until = value;
					}
					else if (key.equals("count"))
					{
						count = value;
					}
					else if (key.equals("lang"))
					{
						lang = value;
					}
					else if (key.equals("token"))
					{
						bearerToken = "Bearer " + value;
					}
					else if (key.equals("delaybetweenrequest"))
					{
						try
						{
						 // A value that is not an integer is ignored, and the 1000 ms default
						 // stays.
						 delayBetweenRequest = Integer.parseInt(value);
						}
						catch (Exception e) {}
					}
				}
			}

		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					logger.writeStackTrace(e);
				}
			}
		}
	}

	/*
	 * Composing URL and add additional parameter by using saved config value.
	 */
	private String getComposedUrl(String url)
	{
		String composedUrl = url;

		// Each contains check stops a parameter from being appended twice if an already-composed
		// URL is passed back in.
		if (!composedUrl.contains("?q=") && query != null)
		{
			composedUrl += "?q=" + query;
		}

		if (!composedUrl.contains("&until=") && until != null)
		{
			composedUrl += "&until=" + until;
		}

		if (!composedUrl.contains("&count=") && count != null)
		{
			composedUrl += "&count=" + count;
		}

		if (!composedUrl.contains("&lang=") && lang != null)
		{
			composedUrl += "&lang=" + lang;
		}
		if (queryParams != null && queryParams.size() > 0)
		{
			for (String param : queryParams)
			{
				composedUrl += "&" + param;
			}
		}

		return composedUrl;
	}

	private String getUserGender(String user)
	{
		String gender = "unknown";
		String apiUrl = "http://api.namsor.com/onomastics/api/json/gendre/";
		String namesPath = "";

		if (user.contains(" "))
		{
			String[] firstTwoParts = user.split(" ");

			// split drops trailing empty strings, so a name like "Ann " yields a single part. That
			// single part is then used as both first and last name.
			if (firstTwoParts.length == 1)
			{
				String name = firstTwoParts[0].replaceAll("[^A-Za-z0-9]", "");

				if (!name.isEmpty())
				{
					namesPath = name + "/" + name;
				}
			}
			else
			{
				// Get only first two parts of the username.
				String name1 = firstTwoParts[0].replaceAll("[^A-Za-z0-9]", "");
				String name2 = firstTwoParts[1].replaceAll("[^A-Za-z0-9]", "");

				if (name1 != null && name2 != null && !name1.isEmpty() && !name2.isEmpty())
				{
					namesPath = name1 + "/" + name2;
				}
				else if (name1 != null && !name1.isEmpty() && (name2 == null || name2.isEmpty()))
				{
					namesPath = name1 + "/" + name1;
				}
				else if ((name1 == null || name1.isEmpty()) && (!name2.isEmpty() && name2 != null))
				{
					namesPath = name2 + "/" + name2;
				}
			}	
		}
		else
		{
			// A name with no space is sent as both parts, so "J.R." becomes "JR/JR". If stripping
			// leaves nothing, the path is "/", which the check below skips.
			String name = user.replaceAll("[^A-Za-z0-9]", "");
			namesPath = name + "/" + name;
		}

		namesPath = namesPath.trim();

		if (!namesPath.isEmpty() && !namesPath.equals("/"))
		{
			try
			{
				String data = this.getData(apiUrl + namesPath);
				JSONObject obj = new JSONObject(data);
				gender = obj.getString("gender");
			}	

			catch(Exception e)
			{
				// Any lookup or parse failure yields "unknown" rather than an exception.
				return "unknown";
			}
		}

		return gender;
	}

	private String getUrl(String username, String id)
	{
		return "https://twitter.com/" + username + "/status/" + id;
	}

	private void processContent(String content)
	{
		int newTweet = 0;
		Formatter formatter = new Formatter(crawlerDir);
		Gson gson = new Gson();

		try
		{
			Tweets tweets = gson.fromJson(content, Tweets.class);
			List<Statuses> statuses = tweets.getStatuses();

			if (statuses != null)
			{
				// Summing up the new tweets count.
				for (int i = 0;i < statuses.size();i++)
				{
					Statuses status = statuses.get(i);
					String tweetId = status.getId_str();
					boolean isExist = this.isTweetExist(tweetId);

					if (!isExist)
					{
						newTweet++;
					}
				}

				// Writing to log file.
				if (newTweet > 0)
				{
					String toLog = "New tweet(s) found: " + newTweet;
					System.out.println(toLog); //for debug
					writeTweetCount(toLog);					
					logger.writeLog(toLog);
				}

				// If collection is not rebuilding, try to run for pending file.
				if (!isCollectionRebuilding())
				{
					try
					{
						new Post().runPendingFile();
					}
					catch (Exception e)
					{
						logger.writeStackTrace(e);
					}
				}
				// Else, pending files have to wait; just log it.
				else
				{
					String toLog = "Collection is rebuilding index, pending posting file.";
					System.out.println(toLog);
					logger.writeLog(toLog);
				}

				for (int i = 0;i < statuses.size();i++)
				{
					Statuses status = statuses.get(i);
					String tweetId = status.getId_str();
					boolean isExist = this.isTweetExist(tweetId);	

					if (!isExist)
					{
						// One value is added per name in elementToWrite, in the same order, with
						// null standing in for a missing value. A branch that adds one too few or
						// too many shifts every later field.
						ArrayList<String> valueToWrite = new ArrayList<String>();
						String date = formatter.dateFormat(status.getCreated_at());
						User user = status.getUser();
						String screenname = user.getScreen_name();
						String name = user.getName();

						valueToWrite.add(getUrl(screenname, tweetId));
						valueToWrite.add(screenname);
						valueToWrite.add(name);

						// Try to use username to determine gender.										
						if(name != null && !name.isEmpty())
						{
							valueToWrite.add(getUserGender(name));	
						}

						else if (screenname != null && !screenname.isEmpty())
						{
							valueToWrite.add(getUserGender(screenname));
						}
						// If none, then not uses namsor API.
						else
						{
							valueToWrite.add("");
						}

						valueToWrite.add(user.getLocation());
						int followerCount = user.getFollowers_count();
						valueToWrite.add(Integer.toString(followerCount));
						valueToWrite.add(Integer.toString(user.getFriends_count()));
						int statusCount = user.getStatuses_count();
						valueToWrite.add(Integer.toString(statusCount));

						try
						{
							Coordinate coordinateObj = status.getCoordinates();
							List<String> coor = coordinateObj.getCoordinates();	

							// Coordinate is in [longitude, latitude] format.					
							if (coor != null && !coor.isEmpty() && coor.size() > 0)
							{
								// Index 1 goes into the latitude slot and index 0 into longitude,
								// matching the order in elementToWrite.
								valueToWrite.add(coor.get(1));
								valueToWrite.add(coor.get(0));
								valueToWrite.add(coor.get(1) + "," + coor.get(0));
							}
							// If coordinates are missing, that means user is not using geotagging or using dummy tag.
							else
							{
								valueToWrite.add(null);
								valueToWrite.add(null);
								valueToWrite.add(null);
							}
						}
						// If coordinates are missing, that means user is not using geotagging or using dummy tag.
						catch (Exception e)
						{
							valueToWrite.add(null);
							valueToWrite.add(null);
							valueToWrite.add(null);
						}

						String placeName = null;

						try
						{
							Place place = status.getPlace();

							// If place is null, means user not using geolocation service.
							if (place != null)
							{
								placeName = place.getName();
								String countryName = place.getCountry();

								if (placeName != null)
								{
									valueToWrite.add(placeName);
								}
								else
								{
									valueToWrite.add(null);
								}

								if (countryName != null)
								{
									valueToWrite.add(countryName);
								}
								else
								{
									valueToWrite.add(null);
								}
							}
							else
							{
								valueToWrite.add(null);
								valueToWrite.add(null);
							}
						}
						catch (Exception e)
						{
							valueToWrite.add(null);
							valueToWrite.add(null);
						}

						valueToWrite.add(date);
						valueToWrite.add(this.getDateCrawler());
						valueToWrite.add(status.getText());
						valueToWrite.add(status.getIn_reply_to_status_id_str());
						valueToWrite.add(Integer.toString(status.getRetweet_count()));

						// Will try to get influence score of Twitter user.
						Double influenceScore = this.getUserInfluenceScore(screenname);

						if (influenceScore != null)
						{
							valueToWrite.add(Double.toString(influenceScore));
						}
						else
						{
							valueToWrite.add(null);
						}

						// Join date.
						valueToWrite.add(formatter.dateFormat(user.getCreated_at()));
						valueToWrite.add(SOURCE);

						// FOLLOWERS/KLOUT SCORE RATIO
						float followerkloutratio = 0;

						if (influenceScore != null && influenceScore > 0)
						{
							// This only runs for a positive score, so it never divides by zero.
							// For example, 1500 followers with a score of 60 gives 25.00.
							followerkloutratio = (float) (followerCount / influenceScore);						
							valueToWrite.add(String.format("%.2f", followerkloutratio));
						}
						else
						{
							valueToWrite.add(null);
						}

						// Uses source like Android or web browser to tweet.
						Element statusSource = Jsoup.parse(status.getSource()).select("a").first();
						valueToWrite.add(statusSource.ownText());

						// Followers/statuses ratio.
						float followerstatusratio = (float) followerCount / statusCount;
						valueToWrite.add(String.format("%.4f", followerstatusratio));

						String filePath = outputChildDir + File.separator + "TW_" + tweetId + ".txt";
						new TwitterXmlWriter(filePath, crawlerDir).xmlWriter(valueToWrite);
						existIds.add(tweetId);

						// If collection is not rebuilding, try to run for new file.
						if (!isCollectionRebuilding())
						{
							try
							{
								new Post().run(filePath);
							}
							catch (Exception e)
							{
								logger.writeStackTrace(e);
							}
						}
						// Else, we need to write to pending file.
						else
						{
							String toLog = "Collection is rebuilding index, pending posting file.";
							System.out.println(toLog);
							logger.writeLog(toLog);

							try
							{
								new Post().addPendingFile(filePath);
							}
							catch (Exception e)
							{
								logger.writeStackTrace(e);
							}
						}
					}	
				}
			}
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
	}

	/**
	 * Besides the lookup, this sets outputChildDir to today's folder and creates it. processContent
	 * builds its file path from that field, so this check must run before a tweet is written.
	 */
	private boolean isTweetExist(String tweetId)
	{
		// Check if output folder exists.
		File dir = new File(outputDir);

		// If not exists, will make a new folder.
		if (!dir.isDirectory())
		{
			dir.mkdirs();
		}

		// Search in array list. If exist, then return true.
		if (existIds.contains(tweetId))
		{
			return true;
		}

		// Check child dir for the current date.
		String dateDir = this.getCurrentDateDash();
		outputChildDir = outputDir + File.separator + dateDir;
		File childDir = new File(outputChildDir);

		if (!childDir.isDirectory())
		{
			childDir.mkdirs();
		}

		return false;
	}

	private String getCurrentDateDash()
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		return dateFormat.format(new Date()).replace("/", "-");
	}

	private String dateFormatTwitter(String inputDate)
	{
		String inputFormat = "dd-MM-yyyy";
		String outputFormat = "yyyy-MM-dd";
		String outputDate = "";

		try
		{
			// Converts day-month-year to year-month-day, and returns an empty string when parsing
			// fails.
			outputDate = new SimpleDateFormat(outputFormat).format(new SimpleDateFormat(inputFormat).parse(inputDate));
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}

		return outputDate;
	}

	/*
	 * Get current date in date format that required in XML crawler.
	 */
	private String getDateCrawler()
	{
		// The time is formatted in UTC, as the literal 'Z' says.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormat.format(new Date());
	}
	
	private String getData(String url)
	{
		BufferedReader in = null;
		StringBuffer response = null;

		try
		{
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();

			// Add request header.
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", USER_AGENT);

			// Bearer token belongs to the Twitter API only.
			if ("https".equalsIgnoreCase(obj.getProtocol()) && "api.twitter.com".equalsIgnoreCase(obj.getHost()))
			{
				con.setRequestProperty("Authorization", bearerToken);
			}
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			response = new StringBuffer();

			String inputLine;

			// Lines are joined without separators, which is enough for single JSON bodies.
			while ((inputLine = in.readLine()) != null) 
			{
				response.append(inputLine);
			}
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
		finally
		{
			try
			{ 
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				logger.writeStackTrace(e);		
			}
		}

		if (response != null)
		{
			return response.toString();
		}

		// Null means the request or the read failed. Callers check for null or catch the exception
		// that follows from it.
		return null;
	}

	private String isStart()
	{
		loadConfigStart();
		return start;
	}

	public String[] getElementToWrite()
	{
		return elementToWrite;
	}

	/*
	 * The crawler folder, found from the class path; Logger and Post find it here too.
	 */
	static String getCrawlerDir()
	{
		// This treats the whole classpath as a single path, so it only works when the classpath
		// holds exactly one entry.
		File classFile = new File(System.getProperty("java.class.path"));
		File dir = classFile.getAbsoluteFile().getParentFile();
		return dir.toString();
	}

	private void writeTweetCount(String countString)
	{
		// For log inside crawled folder.
		tweetCountLogger.writeLog(countString);
		// For log of recently crawled tweets.
		tweetCountRecentlyLogger.writeLog(countString);	
	}

	/*
	 * Will be used to reset the recentlycrawled.txt file.
	 */
	private void resetTweetCountRecentlyFile()
	{
		String tweetCountRecentlyFile = crawlerDir + File.separator + "recentlycrawled.txt";

		try
		{
			FileUtils.write(new File(tweetCountRecentlyFile), "", false);
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
	}

	/*
	 * To check for remaining API call quota.
	 */
	private int getRateLimitStatus()
	{
		String url = "https://api.twitter.com/1.1/application/rate_limit_status.json?resources=search";
		String json = null;
		int remainingRequest = 0;

		try
		{
			json = this.getData(url);
			
			if (json != null && !json.isEmpty())
			{	
				JSONObject obj = new JSONObject(json);
				remainingRequest = obj.getJSONObject("resources").getJSONObject("search").getJSONObject("/search/tweets").getInt("remaining");
				// Epoch seconds at which the search quota refills, read by the wait loop in main.
				resetTime = obj.getJSONObject("resources").getJSONObject("search").getJSONObject("/search/tweets").getLong("reset");
				
				String toWrite = "Remaining request quota: " + remainingRequest;
				System.out.println(toWrite);
				logger.writeLog(toWrite);
			}
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}

		return remainingRequest;
	}

	private void loadExistIds(String outputDir)
	{
		File outputDirFile = new File(outputDir);
		List<File> existFiles = null;

		if (outputDirFile.exists())
		{
			existFiles = (List<File>)FileUtils.listFiles(outputDirFile, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);

			for (File file : existFiles)
			{				
				// File names must follow the TW_<id>.txt form written by processContent. Splitting
				// "TW_12345.txt" on '_' or '.' gives ["TW", "12345", "txt"], and index 1 is the
				// id.
				existIds.add(file.getName().split("_|\\.")[1]);
			}
		}
	}
	
	/*
	 * Will check status.collection in the collection folder. 
	 * If state is not idle, means collection/index is rebuilding.
	 */
	private boolean isCollectionRebuilding()
	{
		boolean isRebuilding = false;
		InputStream in = null;
		
		try
		{
			String collectionStateFilePath = collectionDirPath + File.separator + "status.collection";
			in = new FileInputStream(collectionStateFilePath);
			Properties prop = new Properties();
			prop.load(in);
			
			// A missing file, or a missing status key, throws and is caught, and the result stays
			// false. So a collection with no readable state is treated as idle.
			if (prop.getProperty("status").equals("idle"))
			{
				isRebuilding = false;
			}
			else
			{
				isRebuilding = true;
			}
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					logger.writeStackTrace(e);
				}
			}
		}
		
		return isRebuilding;
	}
	
	private void writeConfigStart(String param, String value)
	{
		// The file is read first and then rewritten whole, so other keys survive. If start.cfg
		// does not exist, nothing is written.
		InputStream in = null;
		FileOutputStream out = null;

		try
		{
			in = new FileInputStream(crawlerDir + File.separator + "start.cfg");
			Properties prop = new Properties();
			prop.load(in);

			prop.setProperty(param, value);		

			out = new FileOutputStream(crawlerDir + File.separator + "start.cfg");
			prop.store(out, "Last updated by TwitterDownloader.java");
		}

		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					logger.writeStackTrace(e);
				}
			}

			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
					logger.writeStackTrace(e);
				}
			}
		}
	}
	
	private String getPid()
	{
		// With the common JVMs this is "pid@hostname", not a bare number.
		return ManagementFactory.getRuntimeMXBean().getName();
	}

	private Double getUserInfluenceScore(String username)
	{
		String apiUrl = "http://api.klout.com/v2/identity.json/twitter?screenName="+username+"&" + "key=" + KLOUT_KEY;
		String json = null;
		Double score = null;

		try
		{
			json = this.getData(apiUrl);

			if (json != null && !json.isEmpty())
			{
				JSONObject obj = new JSONObject(json);
				String id = obj.getString("id");
				// The first call maps the screen name to an id, and the score is fetched by that
				// id. Any failure leaves the score null.
				String apiUrl2 = "http://api.klout.com/v2/user.json/" + id + "/score" + "?key=" + KLOUT_KEY;
				String json2 = this.getData(apiUrl2);
				JSONObject obj2 = new JSONObject(json2);
				score = obj2.getDouble("score");
			}
		}
		catch (Exception e)
		{
			logger.writeStackTrace(e);
		}

		return score;
	}
}

/*
 * Read-only holder for the profile of a tweet's author, with snake_case names matching the keys of
 * a Twitter user object.
 */
package mata.analytics.crawler;

/**
 * Class User
 * Class for the user who posted a tweet
 * 
 */
public class User {
	/**
	 * Without setters, fields stay at their defaults unless filled by reflection.
	 */
	private String screen_name = null;
	private String name = null;
	private String location = null;
	/**
	 * Counts are int, so a missing value reads as 0, the same as a real zero.
	 */
	private int followers_count = 0;
	private int friends_count = 0;
	private int statuses_count = 0;
	private String created_at = null;
	
	public String getScreen_name(){
		return screen_name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getLocation(){
		return location;
	}
	
	public int getFollowers_count(){
		return followers_count;
	}
	
	public int getFriends_count(){
		return friends_count;
	}
	
	public int getStatuses_count(){
		return statuses_count;
	}
	
	public String getCreated_at(){
		return created_at;
	}
}

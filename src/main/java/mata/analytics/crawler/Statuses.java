/*
 * Holds one tweet's fields, with getters only, as items of the list in Tweets; User, Coordinate
 * and Place are nested records. Nothing here sets a field, so each object field stays null and the
 * count stays zero unless filled from outside.
 */
package mata.analytics.crawler;

/**
 * Class Statuses
 * Class to store status information like date, tweet, etc...
 */

public class Statuses {
	private String created_at = null;
	private String id_str = null;
	private String text = null;
	private User user = null;
	private Coordinate coordinates = null;
	private Place place = null;
	private String in_reply_to_status_id_str = null;
	/**
	 * Primitive, so a missing count reads as 0, not null like the other fields.
	 */
	private int retweet_count = 0;
	private String source = null;
	
	
	public String getCreated_at(){
		return created_at;
	}
	
	public String getId_str(){
		return id_str;
	}
	public String getText(){
		return text;
	}
	
	public User getUser(){
		return user;	
	}
	
	public Coordinate getCoordinates(){
		return coordinates;
	}
	
	public Place getPlace(){
		return place;
	}
	
	public String getIn_reply_to_status_id_str(){
		return in_reply_to_status_id_str;
	}
	
	public int getRetweet_count(){
		return retweet_count;		
	}
	
	public String getSource(){
		return source;
	}
	
}

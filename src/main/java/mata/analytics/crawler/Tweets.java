package mata.analytics.crawler;

import java.util.List;

/**
 * Class tweets
 * Class for list of tweets
 * 
 */
public class Tweets {
	/**
	 * Stays null, not empty, unless filled by reflection.
	 */
	private List<Statuses> statuses = null;
	
	public List<Statuses> getStatuses(){
		return statuses;
	}

}

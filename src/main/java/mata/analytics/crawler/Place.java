package mata.analytics.crawler;

/**
 * Class Place
 * Class for place from where tweets posted
 * 
 */
public class Place {
	/**
	 * Without setters these stay null unless filled by reflection.
	 */
	private String name = null;
	private String country = null;
	
	public String getName(){
		return name;
	}
	
	public String getCountry(){
		return country;
	}
}

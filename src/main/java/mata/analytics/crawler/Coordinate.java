package mata.analytics.crawler;

import java.util.List;

/**
 * Class Coordinate
 * Class for coordinates from where tweets posted
 * 
 */
public class Coordinate {
	/**
	 * Without setters these stay null unless filled by reflection.
	 */
	private String type = null;
	private List<String> coordinates = null;
	
	public String getType(){
		return type;
	}
	
	public List<String> getCoordinates(){
		return coordinates;
	}
}

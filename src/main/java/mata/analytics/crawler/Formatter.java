package mata.analytics.crawler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class Formatter
 * Class to format String variable to certain desired format
 * 
 */
public class Formatter {
	private Logger logger = null;
	
	public Formatter(String crawlerDir){
		logger = new Logger();
	}
	
	public String normalizeXmlValue(String value){
		// All forbidden character in XML: & > < ' "
		String[] forbiddenChar = {"&", ">", "<", "'", "\""};
		// Standard normalization for XML 1.0
		String[] normalizedChar = {"&amp;", "&gt;", "&lt;", "&apos;", "&quot;"};
		// & must be replaced first so the ampersands added by later entities are not escaped
		// again; "a<b" becomes "a&lt;b".
		String normalizedValue = value;
		
		for(int i=0; i<forbiddenChar.length; i++){
			normalizedValue = normalizedValue.replace(forbiddenChar[i], normalizedChar[i]);
		}
		
		return normalizedValue;
	}
	
	/**
	 * Function to normalized the date string which the format is 
	 * "EEE MMM dd HH:mm:ss Z yyyy" to be "yyyy-MM-dd'T'HH:mm:ss'Z'"
	 * 
	 * @param inputDate
	 * @return outputDate
	 */
	public String dateFormat(String inputDate){
		String inputFormat = "EEE MMM dd HH:mm:ss Z yyyy";
		String outputFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
		String outputDate = inputDate;
		
		// English names and the Gregorian calendar whatever the default locale, and the output in
		// UTC as its 'Z' says. On a parse failure the stack trace is logged and the input is
		// returned unchanged.
		try{
			SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
			output.setTimeZone(TimeZone.getTimeZone("UTC"));
			outputDate = output.format(new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(inputDate));
		}catch(ParseException e){
			logger.writeStackTrace(e);
		}
		
		return outputDate;
	}
}

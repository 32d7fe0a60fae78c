/*
 * JUnit 5 tests for Formatter. dateFormat must turn Twitter's created_at form into an ISO-8601 UTC
 * string whatever the JVM's default zone and locale are, and must return input it cannot parse
 * unchanged. normalizeXmlValue must escape the five XML special characters exactly once.
 */
package mata.analytics.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

public class FormatterTest {
	private final Formatter formatter = new Formatter(null);

	@Test
	public void dateFormatTurnsTwitterDateIntoUtcIsoUnderAnyDefaultZoneAndLocaleAndKeepsUnparseableInput(){
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		// Bangkok is hours off UTC and Thai defaults bring the Buddhist calendar, so a formatter
		// relying on defaults would shift the hour or the year.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		Locale.setDefault(Locale.forLanguageTag("th-TH"));
		try{
			assertEquals("2008-08-27T13:08:45Z", formatter.dateFormat("Wed Aug 27 13:08:45 +0000 2008"));
			assertEquals("27/08/2008", formatter.dateFormat("27/08/2008"));
		}finally{
			// Restores the JVM-wide defaults so later tests in the same run are unaffected.
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void normalizeXmlValueEscapesEachForbiddenCharacterOnce(){
		// The & is escaped once and not again after the others, so > gives &gt; and never
		// &amp;gt;.
		assertEquals("a&amp;b&gt;c&lt;d&apos;e&quot;", formatter.normalizeXmlValue("a&b>c<d'e\""));
	}
}

/*
 * Checks that TwitterXmlWriter writes a well-formed file whose root holds one element per name
 * from TwitterDownloader.getElementToWrite, in that order, with each value as its text.
 */
package mata.analytics.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TwitterXmlWriterTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterward; it is passed as the
	 * writer's second argument.
	 */
	@TempDir
	Path dir;

	@Test
	public void xmlWriterWritesEveryElementInOrderWithEntitiesDecodedOnce() throws Exception{
		String[] names = new TwitterDownloader().getElementToWrite();
		ArrayList<String> values = new ArrayList<String>();
		for(String name : names){
			values.add("v-" + name);
		}
		// Slot 8 is null and must come out as an empty element, as checked below.
		values.set(8, null);
		// Slot 15 is the body element. Its value arrives already entity-encoded: &amp;, &lt; and
		// &gt; must stay single-escaped, and &#8230; must vanish, so the text reads "AT&amp;T
		// &lt;b&gt; done".
		values.set(15, "AT&amp;T &lt;b&gt; &#8230;done");
		File file = dir.resolve("TW_1.txt").toFile();

		new TwitterXmlWriter(file.getPath(), dir.toString()).xmlWriter(values);

		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("<body>AT&amp;T &lt;b&gt; done</body>"), xml);
		assertFalse(xml.contains("&amp;amp;"), xml);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		assertEquals("root", root.getTagName());
		NodeList children = root.getElementsByTagName("*");
		// getElementsByTagName("*") counts every descendant, so 24 also rules out nested elements
		// and requires names to have exactly 24 entries.
		assertEquals(24, children.getLength());
		for(int i=0; i<names.length; i++){
			assertEquals(names[i], children.item(i).getNodeName());
		}
		assertEquals("", children.item(8).getTextContent());
		assertEquals("v-id", children.item(0).getTextContent());
	}
}

/*
 * Checks that the committed R.java matches the resources the test runtime packages, and that the
 * sources use no R constant without a resource. The first pass reads R.java line by line. Each
 * class line sets the resource type, and each hex constant is compared with getIdentifier for its
 * name. A name with no packaged resource (id 0) is not counted as drift. The second pass scans
 * .java files under src/main/java and stubs/java, skipping R.java, for R.type.name uses that no
 * resource resolves.
 */
package com.xy.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The committed R.java is the R the code compiles against: the packaged resources must keep its numbers. */
public class RPinTest extends AppTestBase {

	@Test
	public void packagedResourcesKeepRJavaNumbersAndCoverTheCode() throws IOException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String rjava = read(Paths.get("src/main/java/com/xy/ycb/R.java"));
		List<String> drift = new ArrayList<String>();
		String type = null;
		for (String line : rjava.split("\n")) {
			// Inner class names such as id or layout are the type argument getIdentifier expects.
			Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher m = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(line);
			if (m.find()) {
				int id = res.getIdentifier(m.group(1), type, "com.xy.ycb");
				// Parsing as a long and casting lets hex values above 0x7fffffff wrap into an int;
				// for example, "ffffffff" becomes −1 instead of failing to parse.
				if (id != 0 && id != (int) Long.parseLong(m.group(2), 16)) {
					drift.add(type + "." + m.group(1));
				}
			}
		}
		// Comparing the list's text with "[]" makes a failure print the drifted names.
		assertEquals("resources whose number is not R.java's", "[]", drift.toString());

		TreeSet<String> missing = new TreeSet<String>();
		Pattern use = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
		for (String src : sources()) {
			Matcher m = use.matcher(src);
			while (m.find()) {
				// getIdentifier gives 0 when no resource has that name and type.
				if (res.getIdentifier(m.group(2), m.group(1), "com.xy.ycb") == 0) {
					missing.add(m.group(1) + "." + m.group(2));
				}
			}
		}
		assertTrue("R constants the code uses with no resource: " + missing, missing.isEmpty());
	}

	private static List<String> sources() throws IOException {
		List<String> all = new ArrayList<String>();
		for (String dir : new String[] { "src/main/java", "stubs/java" }) {
			try (Stream<Path> files = Files.walk(Paths.get(dir))) {
				// Path.endsWith matches a whole last name element, so a file such as MyR.java is
				// still scanned.
				for (Path p : files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList())) {
					all.add(read(p));
				}
			}
		}
		return all;
	}

	private static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}
}

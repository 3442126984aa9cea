/*
 * Runs external commands through TProcess.runProcess and ExeAppRunner and checks argument
 * splitting, exit codes and captured output. The first test writes a shell script into a directory
 * whose name contains a space, so it needs /bin/sh and an executable bit. It logs through a
 * dynamic proxy that records the level and message of every logEvent call, whichever overload is
 * used.
 */
package pl.com.galnolix.exeapp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.eventlog.IEventJournal;

class TProcessTest {

	@Test
	void quotedPathStaysOneArgumentAndExitCodeAndOutputAreReported(@TempDir Path tmp) throws Exception {
		Path dir = Files.createDirectory(tmp.resolve("Program Files"));
		Path script = dir.resolve("CAScale.sh");
		// The script prints its argument count and first two arguments, writes one line to stderr
		// and exits with 3.
		Files.writeString(script, "#!/bin/sh\necho \"$#|$1|$2\"\necho err >&2\nexit 3\n");
		assertTrue(script.toFile().setExecutable(true));

		List<String> lines = new ArrayList<>();
		List<Level> levels = new ArrayList<>();
		IEventJournal journal = (IEventJournal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventJournal.class }, (p, m, a) -> {
					if (m.getName().equals("logEvent")) {
						levels.add((Level) a[0]);
						lines.add((String) a[1]);
					}
					return null;
				});

		// The quotes keep the spaced paths whole, and the double space before x gives no empty
		// argument, so the script reports 2 arguments: the xml path and x.
		int code = TProcess.runProcess("\"" + script + "\" \"" + dir + File.separator + "cascale.xml\"  x", journal, Level.FINE);
		assertEquals(3, code);
		assertTrue(lines.contains("2|" + dir + File.separator + "cascale.xml|x"), lines.toString());
		assertTrue(lines.contains("err"), "stderr is logged too");
		assertTrue(levels.stream().allMatch(l -> l == Level.FINE));

		// A null journal is accepted. A program that does not exist raises IOException instead of
		// returning an exit code.
		assertEquals(0, TProcess.runProcess("true", null, Level.INFO));
		assertThrows(java.io.IOException.class, () -> TProcess.runProcess("\"" + dir + "/missing\"", null, Level.INFO));
	}

	@Test
	void exeAppRunnerLogsOutputAndExitValue() throws Exception {
		ExeAppRunner runner = new ExeAppRunner("echo hello");
		long end = System.currentTimeMillis() + 10000;
		List<String> log = new ArrayList<>();
		// Polls for up to 10 s, copying the whole log each time, because the runner fills the log
		// while the process runs.
		while (System.currentTimeMillis() < end && !log.contains("EXITVAL:0")) {
			Thread.sleep(20);
			log.clear();
			for (int i = 0; i < runner.getLogSize(); i++) {
				log.add(runner.getLogInfo(i));
			}
		}
		// the exit value comes after all output lines
		assertEquals(List.of("INPUT:hello", "EXITVAL:0"), log);
		assertEquals("EXITVAL:0", runner.getLastLogInfo());
	}
}

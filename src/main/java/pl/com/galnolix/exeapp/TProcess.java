/*
 * Runs an external command and copies its merged output into a journal line by line. runProcess
 * first tokenises the command with splitCommandLine and starts a ProcessBuilder. It then drains
 * the output until end of stream and only after that waits for the exit code. A null journal
 * simply silences all logging.
 */
package pl.com.galnolix.exeapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Runs a command line and waits for its end. Unlike Runtime.exec(String), double quotes group an
 * argument, so a quoted path with spaces stays one argument (the quotes are dropped).
 */
public class TProcess {

	/**
	 * Runs the command, writes each line of its output (stdout and stderr) to the journal.
	 * @return the exit code of the process
	 */
	public static int runProcess(String cmd, IEventJournal journal, Level level) throws IOException, InterruptedException {
		List<String> args = splitCommandLine(cmd);
		if (args.isEmpty()) {
			throw new IOException("Pusta linia polecenia");
		}
		log(journal, level, "Uruchomienie: " + cmd);
		// Merging stderr into stdout means a single reader drains both streams.
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			// Reading to end of stream before waitFor keeps the child from blocking on a full pipe
			// buffer.
			while ((line = br.readLine()) != null) {
				log(journal, level, line);
			}
		}
		int exitCode = process.waitFor();
		log(journal, level, "Kod zakonczenia: " + exitCode);
		return exitCode;
	}

	/**
	 * Splits at whitespace outside double quotes; "" gives an empty argument.
	 */
	static List<String> splitCommandLine(String cmd) {
		List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		boolean hasToken = false;
		for (char c : cmd.toCharArray()) {
			if (c == '"') {
				// A quote toggles quoting and marks a token even with nothing inside, so "" yields
				// an empty argument. Quotes may open mid-token: a"b c"d becomes the single
				// argument "ab cd".
				inQuotes = !inQuotes;
				hasToken = true;
			} else if (Character.isWhitespace(c) && !inQuotes) {
				// Runs of whitespace outside quotes add no empty arguments, because hasToken stays
				// false between them.
				if (hasToken) {
					result.add(sb.toString());
					sb.setLength(0);
					hasToken = false;
				}
			} else {
				sb.append(c);
				hasToken = true;
			}
		}
		// An unclosed quote raises no error; the rest of the line becomes the last argument.
		if (hasToken) {
			result.add(sb.toString());
		}
		return result;
	}

	private static void log(IEventJournal journal, Level level, String text) {
		if (journal != null) {
			journal.logEvent(level, text);
		}
	}
}

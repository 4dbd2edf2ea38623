package sdk.Listener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.common.Constant;

/**
 * Offline storage: messages that could not be published, one a line, in Constant.DATA_FILE.
 */
public class DataLogger {

	private static Logger logger = LoggerFactory.getLogger(DataLogger.class);

	private DataLogger() {
	}

	/**
	 * Every method is synchronized on the class, so appends, reads, rewrites and deletes never
	 * interleave.
	 */
	public static synchronized void write(String msg) {
		try {
			// The line separator ends each message, so read returns one message a line; a message
			// holding a line break comes back as several.
			Files.write(Constant.DATA_FILE, (msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			// A failed write is only logged, and the message is then not stored.
			logger.error("write", e);
		}
	}

	/**
	 * The stored lines in the order they were written; none when there is no file.
	 */
	public static synchronized List<String> read() {
		try {
			if (Files.exists(Constant.DATA_FILE)) {
				return Files.readAllLines(Constant.DATA_FILE, StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			logger.error("read", e);
		}
		return new ArrayList<>();
	}

	/**
	 * Replaces the file's lines with the given ones.
	 */
	public static synchronized void writeInNewFile(List<String> lines) {
		try {
			// Without options the file is created or truncated, so an empty list leaves an empty
			// file, not none.
			Files.write(Constant.DATA_FILE, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("writeInNewFile", e);
		}
	}

	public static synchronized void deleteLogFile() {
		try {
			Files.deleteIfExists(Constant.DATA_FILE);
		} catch (IOException e) {
			logger.error("deleteLogFile", e);
		}
	}
}

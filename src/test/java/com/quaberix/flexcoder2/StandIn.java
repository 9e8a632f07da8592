/*
 * Starts a Python server script as a child process for a test, learns its port from the first line
 * it prints, and stops it on close. Used in try-with-resources, the process is destroyed and
 * waited for even when the test fails.
 */
package com.quaberix.flexcoder2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server stand-in of stubs/servers run for a test on a free loopback port.
 */
final class StandIn implements AutoCloseable {
	/**
	 * Matches the loopback address and port in the script's first output line; find lets other
	 * text surround it.
	 */
	private static final Pattern ADDRESS = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/");

	private final Process process;
	final int port;

	private StandIn(Process process, int port) {
		this.process = process;
		this.port = port;
	}

	/** Starts python3 stubs/servers/{script} --port 0 with the arguments and reads the port it took. */
	static StandIn start(String script, String... args) throws Exception {
		// Port 0 leaves the choice of a free port to the script, which must then print it.
		List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/servers/" + script, "--port", "0"));
		command.addAll(Arrays.asList(args));
		// Error output goes to the test's own output; standard output is read for the address.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the script prints its first line; a null at end of stream becomes an empty
		// string and fails the match.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
		Matcher address = ADDRESS.matcher(line == null ? "" : line);
		if (!address.find()) {
			// Destroyed before throwing, so a failed start leaves no process running.
			process.destroy();
			throw new IllegalStateException(script + " did not start: " + line);
		}
		return new StandIn(process, Integer.parseInt(address.group(1)));
	}

	/** http://127.0.0.1:port/ */
	String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		// Waits for the process to end, so close returns only after it has exited.
		process.waitFor();
	}
}

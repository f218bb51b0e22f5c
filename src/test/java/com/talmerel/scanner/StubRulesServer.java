package com.talmerel.scanner;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the rules server stand-in (stubs/gzserver) as a child process on a free loopback port.
 */
public class StubRulesServer
{
	private final Process process;
	private final String url;

	public StubRulesServer() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/gzserver/GzServer.java", "0", "stubs/gzserver/data")
				.directory(new File(System.getProperty("basedir", "."))).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertTrue("stand-in did not start: " + line, line != null && line.contains("http://127.0.0.1:"));
		url = line.substring(line.lastIndexOf(' ') + 1);
	}

	/** @return the server's base address */
	public String getUrl()
	{
		return url;
	}

	public void stop()
	{
		// destroy() does not wait for the process to exit.
		process.destroy();
	}
}

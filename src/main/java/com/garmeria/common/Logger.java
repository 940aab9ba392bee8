/*
 * Each call to the three-argument log opens the target file in append mode, writes one line, then
 * closes it. A line is a timestamp, a level and a message separated by single spaces and ended by
 * CRLF. Every other method funnels into it with the default file name, and log(String) also echoes
 * the message to the platform log. The folder is created on first use.
 */
package com.garmeria.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends plain-text lines to files in a Garmeria folder in external storage. Write failures
 * are printed, never thrown.
 */
public class Logger {
	public static final String NEW_LINE = "\r\n";
	public static final String SEPARATOR = " ";
	/**
	 * Public and non-final, so replacing it changes the timestamp layout of every later line.
	 */
	public static SimpleDateFormat LOG_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public static final String FILE_NAME = "log.txt";
	
	public static final String LEVEL_TRACE = "Trace";
	public static final String LEVEL_DEBUG = "Debug";
	public static final String LEVEL_INFO = "Info";
	public static final String LEVEL_ERROR = "Error";
	public static final String LEVEL_WARNING = "Warning";
	public static final String LEVEL_FATAL = "Fatal";
	
	/**
	 * A null fileName writes to log.txt. A null level or message is written as the text null,
	 * because Writer.append does that. If the folder cannot be created, nothing is written and
	 * nothing is printed.
	 */
	public static void log(String logLevel, String message, String fileName){
		try
		{
			final File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Garmeria/");
			if (path.exists() || path.mkdirs())
			{
				FileWriter fileWriter = new FileWriter(new File(path, fileName == null ? FILE_NAME : fileName), true);
				// a copy each, since a SimpleDateFormat must not be shared between threads
				fileWriter.append(((SimpleDateFormat) LOG_DATE_TIME_FORMAT.clone()).format(new Date(System.currentTimeMillis() )));
				fileWriter.append(SEPARATOR);
				fileWriter.append(logLevel);
				fileWriter.append(SEPARATOR);
				fileWriter.append(message);
				fileWriter.append(NEW_LINE);
				fileWriter.flush();
				fileWriter.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void log(String logLevel, String message){
		log(logLevel, message, null); 
	}
	
	public static void log(String message){
		log(LEVEL_TRACE, message); 
		Log.v(null, message);
	}
	
	/**
	 * Joins the message and every stack frame with spaces into one line: message x with frames f1
	 * and f2 gives "x  f1 f2". A null message makes the line start with null.
	 */
	public static void log(Exception ex){
		String logMessage = ex.getMessage() + " ";
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			logMessage += " " + stackTrace[i];
		}
		log(LEVEL_ERROR, logMessage); 
		ex.printStackTrace();
	}
	
    public static void trace(String message) {
    	log(LEVEL_TRACE, message);
    }
    
    public static void debug(String message) {
    	log(LEVEL_DEBUG, message);
    }

    public static void info(String message) {
    	log(LEVEL_INFO, message);
    }
    
    public static void warning(String message) {
    	log(LEVEL_WARNING, message);
    }

    public static void error(String message) {
    	log(LEVEL_ERROR, message);
    }

    public static void fatal(String message) {
    	log(LEVEL_FATAL, message);
    }
}

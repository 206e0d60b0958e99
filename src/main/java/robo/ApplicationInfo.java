/*
 * Holds the application's fixed name, version, credit and contact strings plus a numeric version.
 * Its main method is a standalone tool that walks the directory tree from the working directory
 * and prints two totals: directory entries seen and lines of Java source.
 */
package robo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ApplicationInfo {

	public final static String NAME = "RoboMind";
	public final static String VERSION_SHORT = "3.0";
	public final static String VERSION_LONG = "Version " + VERSION_SHORT;
	public final static String AUTHOR_SHORT = "Sample Studio";
	public final static String AUTHOR_LONG = "Sample Studio - Jane Doe, John Roe";
	public final static String COPYRIGHT = "Copyright © 2005 - 2012";
	public final static String WEB_URL = "http://www.app-site.example";
	public final static String GENERAL_EMAIL = "info@app-site.example";

	/**
	 * Numeric form of the version, kept as a mutable static, unlike the final string constants.
	 */
	public static double VERSION = 3.0;
	
	/**
	 * Prints the number of files and lines of Java source below the current directory.
	 */
	public static void main(String[] args) throws IOException {
		Stat s = new Stat();
		File f = new File(".");
		count(f, s);
		System.out.println("Statistics of the RoboMind source in: "+f.getAbsolutePath());
		System.out.println("------------------------");
		System.out.println("# files: "+s.fileCount);
		System.out.println("# lines: "+s.lineCount);
		
	}
	
	/**
	 * Recursively walks f. Every entry listed inside a visited directory adds one to fileCount,
	 * whether it is a file or a directory, and a .svn entry is counted before its contents are
	 * skipped. Only regular files ending in .java, checked case-insensitively, add their lines to
	 * lineCount. Example: a directory holding A.java with 10 lines and notes.txt gives fileCount 2
	 * and lineCount 10.
	 */
	public static void count(File f, Stat s) throws IOException{
		if (f.isDirectory() && !f.getName().equals(".svn")) {
			File[] fs = f.listFiles();
			if (fs == null) return; // unreadable or gone
			for (File file: fs){
				s.fileCount++;
				count(file, s);
			}
		} else if (f.isFile() && f.getName().toLowerCase().endsWith(".java")){
			BufferedReader br = new BufferedReader(new FileReader(f));
			while (br.readLine() != null) s.lineCount++;
			br.close();
		}
	}



	/**
	 * Mutable accumulator passed down the recursion so the counts add up across all calls.
	 */
	private static class Stat {
		int fileCount;
		int lineCount;
	}
}

/*
 * Checks that the lines of a light-control file have six digit groups followed by an R/G/B triple,
 * and returns false once a line fails the pattern.
 */
package com.bluetooth.light.music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 控制灯光文件检查工具
 */
public class CheckLightFileUtil {

	/**
	 * 是否是正确的格式
	 * 
	 * @param file
	 * @return true正确 false 不正确
	 */
	public static boolean checkFileFormat(File file) {
		boolean result = true;
		BufferedReader reader = null;
		String tempString = null;
		int line = 1;
		try {
			reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null) {
				// Each "\d+." group is digits followed by any single character, so "00:01:50
				// 00:02:00 R:255 G:0 B:0" matches through "00:", "01:", "50 ", "00:", "02:" and
				// "00 ".
				if (!tempString.matches("(\\d+.){6}(R:\\d+\\s+G:\\d+\\s+B:\\d+)")) {
					System.out.println("\u7ed7\ufffd" + line + "\u741b\u5c7d\u56ad\u95bf\ufffd: " + tempString);
					reader.close();
					result = false;
				}
				line++;
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}
}

/*
 * Turns a light-control file into a queue of RGB fade steps and caches those steps in a text file
 * under a hidden folder on external storage, so later loads skip the parsing. loadAnalysisFile
 * chooses the path. When no cache file exists it creates one and runs saveAnalysisFile, which
 * parses each line with analysisToLine, expands it into steps through alg and appends them with
 * saveRGBToFile. When the cache file exists, readFile reads the steps back.
 */
package com.bluetooth.light.music;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 解析控制灯的文件 解析灯光控制的txt文件为队列
 */
public class AnalysisLightFile2 {

	private static final String TAG = "AnalysisLightFile2";

	private File file;

	/**
	 * Set by loadAnalysisFile and then used by readFile and saveRGBToFile, so a load must run
	 * first; because the field is static, the latest load decides the file for every instance.
	 */
	private static File saveFile;

	private String saveFileName;

	public AnalysisLightFile2(String fileUrl, String saveFileName) {
		this.file = new File(fileUrl);
		this.saveFileName = saveFileName;
	}

	public Queue<int[]> loadAnalysisFile() {
		// 保存RGB灯控制卡内文件的目录
		String saveFilePath = Environment.getExternalStorageDirectory()
				.getPath() + "/.tintin";
		File cacheDirFile = new File(saveFilePath);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}
		saveFile = new File(cacheDirFile, saveFileName);
		// An existing cache file is read as it stands, even when empty, so only deleting it makes
		// the source be parsed again.
		if (!saveFile.exists()) {
			try {
				// The file is created empty before parsing because saveRGBToFile only appends to
				// it.
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "\u7459\uff46\u703d\u9a9e\u60f0\ue1f0\u9359\u6828\u6783\u6d60\ufffd");
			return saveAnalysisFile();
		} else {
			Log.e(TAG, "\u5bb8\u8336\u0412\u93cb\u6136\u7d1d\u9429\u5b58\u5e34\u7487\u8bf2\u5f47\u93c2\u56e6\u6b22");
			return readFile();
		}
	}

	private Queue<int[]> readFile() {
		Queue<int[]> queue = new LinkedList<int[]>();
		BufferedReader reader = null;
		String tempString = null;
		try {
			reader = new BufferedReader(new FileReader(saveFile));
			while ((tempString = reader.readLine()) != null) {
				if (tempString != null && !tempString.equals("")) {
					// Cached lines look like "255 0 0 " with a trailing space; split drops the
					// trailing empty token, leaving the three values the array holds. Entries
					// carry no time, only {r, g, b}.
					String[] strRGB = tempString.split(" ");
					int[] rgb = new int[3];
					for (int i = 0; i < strRGB.length; i++) {
						rgb[i] = Integer.valueOf(strRGB[i].trim());
					}
					queue.add(rgb);
				}
			}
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
		return queue;
	}

	private Queue<int[]> saveAnalysisFile() {
		Queue<int[]> queue = new LinkedList<int[]>();
		BufferedReader reader = null;
		String tempString = null;
		// Starting from null makes the first command fade up from (0, 0, 0) in alg, and each later
		// command fades from the previous command's colour.
		int[] lastResult = null;
		int[] currentResult = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null) {
				if (tempString != null && !"".equals(tempString)) {
					Log.e(TAG, "\u5bf0\u5470\u0412\u93cb\u612f\ue511:" + tempString + ";"
							+ intArrayToString(lastResult));
					currentResult = analysisToLine(tempString);
					if (currentResult != null) {
						Queue<int[]> tempQueue = alg(lastResult, currentResult);
						if (tempQueue.size() > 0) {
							queue.addAll(tempQueue);
							// Each command's steps are appended to the cache as soon as they are
							// computed.
							saveRGBToFile(tempQueue);
						}
						lastResult = currentResult;
					}
				}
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
		return queue;
	}

	/**
	 * Interpolates from the previous colour to the current one in 200 ms steps over the current
	 * command's duration. For example, R going from 0 to 255 over 1000 ms gives n=5 and a step of
	 * 51, which emits 51, 102, 153, 204 and 255. Integer division truncates the step, so 0 to 100
	 * over 600 ms gives n=3 and a step of 33, ending at 99. A duration under 200 ms gives n=0 and
	 * a single entry with the target colour.
	 */
	private Queue<int[]> alg(int[] lastResult, int[] currentResult) {
		Queue<int[]> queue = new LinkedList<int[]>();

		int lastR = 0;
		int lastG = 0;
		int lastB = 0;
		int lastStartTime = 0;
		int lastEndTime = 0;

		int currentR = currentResult[0];
		int currentG = currentResult[1];
		int currentB = currentResult[2];
		int currentStartTime = currentResult[3];
		int currentEndTime = currentResult[4];

		if (lastResult != null) {
			lastR = lastResult[0];
			lastG = lastResult[1];
			lastB = lastResult[2];
			lastStartTime = lastResult[3];
			lastEndTime = lastResult[4];
		}
		// 按照200毫秒的间隔来算 当前指令持续的时间
		int time = currentEndTime - currentStartTime;
		// 计算出可以拆分的指令数
		int n = time / 200;
		Log.e(TAG, "\u93c3\u8dfa\u6a0a\u951b\ufffd" + time + ";\u5bf0\ue046\u5e46\u5a06\u2103\u669f" + n);
		if (n > 0) {
			// 拆分RGB颜色
			int differentR = (currentR - lastR) / n;
			int differentG = (currentG - lastG) / n;
			int differentB = (currentB - lastB) / n;
			for (int i = 1; i <= n; i++) {
				int[] rgbA = new int[3];
				rgbA[0] = lastR + differentR * i;
				rgbA[1] = lastG + differentG * i;
				rgbA[2] = lastB + differentB * i;
				Log.e(TAG, intArrayToString(rgbA));
				queue.add(rgbA);
			}
		} else {
			int[] rgbA = new int[3];
			rgbA[0] = currentR;
			rgbA[1] = currentG;
			rgbA[2] = currentB;
			queue.add(rgbA);
			return queue;
		}
		return queue;
	}

	private static void saveRGBToFile(Queue<int[]> queue) {
		FileWriter fw = null;
		try {
			// Append mode lets successive commands accumulate; each entry becomes one line of
			// space-separated values.
			fw = new FileWriter(saveFile.getPath(), true);
			StringBuffer sb = new StringBuffer();
			for (int[] a : queue) {
				for (int p = 0; p < a.length; p++) {
					sb.append(a[p]).append(" ");
				}
				sb.append("\n");
			}
			Log.e(TAG, "\u7459\uff46\u703d\u9a9e\u6735\u7e5a\u701b\u6a3b\u6783\u6d60\u8bb9\u7d1d\u6dc7\u6fc6\u74e8\u93c1\u7248\u5d41\u6d93\u7334\u7d30" + sb.toString());
			fw.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private int[] analysisToLine(String lineStr) {
		int[] result = null;
		if (lineStr != null && !"".equals(lineStr)) {
			// Characters 0 to 7 are the start time, 9 to 16 the end time and the rest the colour,
			// so each line needs at least 17 characters.
			String strStartTime = lineStr.substring(0, 8).trim();
			String strEndTime = lineStr.substring(9, 17).trim();
			String strRGB = lineStr.substring(17).trim();
			int startTime = analysisToTime(strStartTime);
			int endTime = analysisToTime(strEndTime);
			int[] rgb = analysisToRGB(strRGB);
			// Widening the copy by two slots gives {r, g, b, start, end}, which is the layout alg
			// reads.
			result = Arrays.copyOf(rgb, rgb.length + 2);
			result[rgb.length] = startTime;
			result[rgb.length + 1] = endTime;
			Log.e(TAG, "\u7459\uff46\u703d\u741b\u5c7e\u669f\u93b9\ue1bb\u8d1f\u951b\ufffd" + intArrayToString(result));
		}
		return result;
	}

	private int analysisToTime(String strTime) {
		// minutes:seconds:hundredths, in ms
		String[] arrayTime = strTime.split(":");
		// For example, "01:02:50" gives 1*60000 + 2*1000 + 50*10 = 62500 ms.
		int minutes = Integer.parseInt(arrayTime[0]) * 60000;
		int seconds = Integer.parseInt(arrayTime[1]) * 1000;
		int hundredths = Integer.parseInt(arrayTime[2]) * 10;
		int time = minutes + seconds + hundredths;
		Log.e(TAG, "\u7459\uff46\u703d\u93c3\u5815\u68ff:(" + strTime + ")\u6d93\ufffd:" + time);
		return time;
	}

	private int[] analysisToRGB(String strRGB) {
		String[] arrayRGB = strRGB.split(" ");
		int r = Integer.parseInt(arrayRGB[0].replace("R:", ""));
		int g = Integer.parseInt(arrayRGB[1].replace("G:", ""));
		int b = Integer.parseInt(arrayRGB[2].replace("B:", ""));
		int[] rgb = { r, g, b };
		Log.e(TAG, "\u7459\uff46\u703dRGB:(" + strRGB + ")\u6d93\ufffd:" + intArrayToString(rgb));
		return rgb;
	}

	private String intArrayToString(int[] a) {
		StringBuffer sb = new StringBuffer();
		if (null == a || a.length == 0) {
			sb.append("int\u93c1\u626e\u7c8d\u6d93\u8679\u2516!!");
		} else {
			for (int i = 0; i < a.length; i++) {
				sb.append("int_" + i + ":" + a[i]).append("\t");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

}

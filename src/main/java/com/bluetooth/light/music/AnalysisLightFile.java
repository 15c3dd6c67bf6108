/*
 * Turns a light-control text file into a queue of timed colour commands, one per non-empty line,
 * kept in file order. analysis reads the file line by line and hands each line to analysisLine,
 * which slices fixed columns into a time in milliseconds and three colour values. MusicPlayService
 * polls the resulting queue against playback time.
 */
package com.bluetooth.light.music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 解析控制灯的文件 解析灯光控制的txt文件为队列
 */
public class AnalysisLightFile {

    private static final String TAG = AnalysisLightFile.class.getSimpleName();

    private File file;

    public AnalysisLightFile(String url) {
        file = new File(url);
    }

    public Queue<int[]> analysis() {
        Queue<int[]> queue = new LinkedList<int[]>();
        BufferedReader reader = null;
        String tempString = null;
        int line = 1;
        int[] result = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((tempString = reader.readLine()) != null) {
                System.out.println("line " + line + ": " + tempString);
                line++;
                result = analysisLine(tempString);
                if (result != null) {
                    queue.add(result);
                }
            }
            reader.close();

        } catch (IOException e) {
            // A read failure is only printed, and the lines parsed so far are still returned.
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
     * 解析每行代码
     *
     * @param lineStr 字符
     * @return 解析到的时间和RGB颜色: {时间, R, G, B}
     */
    private int[] analysisLine(String lineStr) {
        int[] result = null;
        if (lineStr != null && !"".equals(lineStr)) {
            // Characters 9 to 16 hold the time and the rest holds the colour. For example,
            // "00:01:50 00:02:00 R:255 G:0 B:0" gives 0*60000 + 2*1000 + 0*10 = 2000 and the entry
            // {2000, 255, 0, 0}. A non-empty line under 17 characters, or a malformed number,
            // throws an unchecked exception that analysis does not catch.
            String strTime = lineStr.substring(9, 17).trim();
            String strRGB = lineStr.substring(17).trim();
            int minutes = 0;
            int seconds = 0;
            int hundredths = 0;
            int time = -1;

            // minutes:seconds:hundredths, in ms, as AnalysisLightFile2 reads them
            String[] arrayTime = strTime.split(":");
            minutes = Integer.parseInt(arrayTime[0]) * 60000;
            seconds = Integer.parseInt(arrayTime[1]) * 1000;
            hundredths = Integer.parseInt(arrayTime[2]) * 10;
            time = minutes + seconds + hundredths;
            int r = 0;
            int g = 0;
            int b = 0;
            // The split is on a single space, so the three fields must be separated by exactly one
            // space.
            String[] arrayRGB = strRGB.split(" ");
            r = Integer.parseInt(arrayRGB[0].replace("R:", ""));
            g = Integer.parseInt(arrayRGB[1].replace("G:", ""));
            b = Integer.parseInt(arrayRGB[2].replace("B:", ""));
            result = new int[]{time, r, g, b};
        }
        return result;
    }
}

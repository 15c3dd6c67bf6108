/*
 * Reports device memory in MB and kills the processes of background apps, all through one
 * ActivityManager obtained at construction. Total memory is parsed from the first line of
 * /proc/meminfo, which is in kilobytes. Available memory comes from ActivityManager.MemoryInfo,
 * and clean walks the running-process list.
 */
package com.bluetooth.light.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryUtil{
	/**
	 * Set once in the constructor and shared by getAvailMemory and clean.
	 */
	private ActivityManager mActivityManager;
	
	public MemoryUtil(Context context){
		mActivityManager = (ActivityManager)context.getSystemService(Context.
				ACTIVITY_SERVICE);
	}

	/**
	 * 获取系统总内存，返回数据以MB为单位
	 * @return
	 */
	public long getTotalMemory() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(     
		      localFileReader, 8192);
		      str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
		    
		      // The first line has the form "MemTotal: <n> kB", so splitting on whitespace puts
		      // the kilobyte count at index 1.
		      arrayOfString = str2.split("\\s+");     
		      initial_memory = Integer.valueOf(arrayOfString[1]).intValue();  
		      localBufferedReader.close();
		      
		      
		      System.out.println("------> lineString=" + str2 
		    		  + ",stringArray[0]=" + arrayOfString[0]
		    		  + ",stringArray[1]=" + arrayOfString[1]
		    		  + ",stringArray[2]=" + arrayOfString[2]);
		      
		} catch (IOException e) {
		}
		// Converts kilobytes to whole MB, truncating, so 3915124 kB gives 3823. If an IOException
		// occurred, the value is still 0 and 0 is returned.
		return initial_memory/1024;
	}

	/**
	 *  获取当前可用内存，返回数据以MB为单位
	 * @return
	 */
	public long getAvailMemory() {  
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
        mActivityManager.getMemoryInfo(mi);  
        System.out.println("------> getAvailMemory\u951b\ufffd" + mi.availMem/(1024*1024) );
       
        // availMem is in bytes, so dividing by 1024*1024 gives truncated MB; for example,
        // 1610612736 bytes gives 1536.
        return mi.availMem/(1024*1024);  
}
public void clean(){
	List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
    StringBuffer mCleanInfoStringBuffer = new StringBuffer();
    // When getRunningAppProcesses returns null, nothing is killed.
    if (mRunningAppProcessInfoList != null) {
        for (int i = 0; i < mRunningAppProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo mActivityManagerRunningAppProcessInfo = mRunningAppProcessInfoList.get(i);
            // Larger importance values mean less important, so only processes ranked below visible
            // pass. Every package in such a process's pkgList is passed to
            // killBackgroundProcesses.
            if (mActivityManagerRunningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                String[] pkgNameList = mActivityManagerRunningAppProcessInfo.pkgList;
                for (int j = 0; j < pkgNameList.length; j++) {
                    mActivityManager.killBackgroundProcesses(pkgNameList[j]);
                    mCleanInfoStringBuffer.append(pkgNameList[j] + " is killed...\n");
                }
            }
        }
    }
}



}

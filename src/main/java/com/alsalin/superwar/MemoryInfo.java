/*
 * Storage helpers measured in megabytes with a 100 MB threshold. getWriteablePath prefers internal
 * storage, then falls back to the external storage root. When neither has room, it shows a dialog
 * whose only button ends the process. deleteFolder removes a tree recursively.
 */
package com.alsalin.superwar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryInfo {
    /**
     * With itself true, the top folder is kept and only emptied, except that an already empty
     * folder is still deleted; nested folders are always removed, since the recursion passes
     * false.
     */
    public static void deleteFolder(File dir, boolean itself)
    {
        if (dir.isFile())
        {
            dir.delete();
            return;
        }
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0)
            {
                dir.delete();
            }
            else
            {
                for (int i = 0; i < files.length; i++)
                {
                    deleteFolder(files[i], false);
                }
                if (!itself)
                {
                    dir.delete();
                }
            }
        }
    }
	
	 public static boolean checkSDSize()
	 {
		 // Unmounted storage reports -1, so it also fails this check and shows the dialog.
		 if (MemoryInfo.getSDSize() <= 100.0f) {
			 MemoryInfo.showSDSizeLimit();
			 return false;
		 } 
		 return true;
	 }
	
    public static String getSDPath(){ 
        boolean sdCardExist = Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED);
        File sdDir = null; 
        if(sdCardExist)   
        { 
        	sdDir = Environment.getExternalStorageDirectory();
        }   
        if (sdDir == null) {
        	return null;
        }
        return sdDir.toString();
    }
    
    public static float getSDSize() {
    	String state = Environment.getExternalStorageState();
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
    		return -1.0f;
    	}
    	File path = Environment.getExternalStorageDirectory();
    	StatFs sf = new StatFs(path.getPath());
    	long blockSize = sf.getBlockSize();
    	long blockCount = sf.getAvailableBlocks();
    	// Free space in MiB: for example, 51200 available blocks of 4096 bytes give 209715200
    	// bytes, or 200.0. The product is taken in long arithmetic before the float conversion.
    	float sd = blockCount * blockSize * 1.0f / (1024 * 1024);
    	return sd;
    }
    
    public static float getMemorySize() {
    	File path = Environment.getDataDirectory();  
    		StatFs sf = new StatFs(path.getPath()); 
    		long blockSize = sf.getBlockSize(); 
    		long availableBlocks = sf.getAvailableBlocks(); 
    		float ms = availableBlocks * blockSize * 1.0f / (1024 * 1024);
            return ms;
    } 
    
    /**
     * 获取拥有读写权限的路径
     * @param basePath    内部存储的基础目录
     * @param folderName  SD卡上存放文件的目录名字
     * @return String 拥有读写权限的路径
     */
    public static String getWriteablePath(String basePath, String folderName){
    	String folder = "";
        float ms = getMemorySize();
        // Internal storage is used at 100 MB or more; external storage needs strictly more than
        // 100 MB.
        if(ms >= 100.0f){
        	 folder = basePath + File.separator + "files/FileDir";
        }else{
            float sd = getSDSize();
            if(sd <= 100.0f){	
            	showSDSizeLimit();
            }else{
            	 folder = MemoryInfo.getSDPath() + "/" + folderName;
            }
        }
        // Stays empty when neither store has room, while the exit dialog is shown.
        return folder;
    }
    
    public static void showSDSizeLimit()
    {
    	// The dialog cannot be dismissed by back or outside taps; its only button calls
    	// System.exit(1).
    	AlertDialog.Builder builder = new AlertDialog.Builder(STGame.getContext());
    	builder.setMessage("手机内存不足，使用SD卡请准备至少100M以上空间!");
    	builder.setTitle("提示");
    	builder.setPositiveButton("确定",
    	  new DialogInterface.OnClickListener() {
    	   
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {
    	    System.exit(1);
    	   }
    	  });
    	AlertDialog dialog = builder.create();
    	dialog.setCancelable(false);
    	dialog.show();
    }

}

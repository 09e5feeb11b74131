/*
 * Prepares up to two hidden dump files, one per storage root. createFileNames takes the roots from
 * getDataManagerDirs, makes each directory with makeDir, and creates the file with makeFile unless
 * isExistIdenticalNameFile finds one already there. Any slot that fails stays null, so callers
 * must check each entry.
 */
package com.almero.app.datamanager.items.ums;

import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UmsFileUtil {

	public static String[] createFileNames()
	{
		String[] strDMDirs = getDataManagerDirs();
		String [] strFileNames = new String[2];
		// Create Dump file in internal memory and external memory
		for(int i = 0; i < 2; i++)
		{
			if(strDMDirs[i] != null)
			{
				String strDMDir = makeDir(strDMDirs[i], 0);	
				if(strDMDir != null)
				{
					// The slot number goes into the name, so slot 1 gets a name ending in _1.dmp4.
					strFileNames[i] = strDMDir + "/.SKY_DM_FILE_" + i + ".dmp4";
					if(!isExistIdenticalNameFile(strFileNames[i]))
					{
						// With null data makeFile only creates an empty file.
						if(!makeFile(strFileNames[i], null))
						{
							strFileNames[i] = null;
						}
					}
				}
			}
		}
		
		return strFileNames;
	}
	
	/**
	 * When both storages are enabled, slot 0 and slot 1 get the first and second external roots,
	 * each only if that memory is available; with external only, its root goes to slot 1 and slot
	 * 0 stays null; otherwise both are null.
	 */
	protected static String[] getDataManagerDirs()
	{
		String[] strArrayRootDir = new String[2];
		boolean isInternalSDEnable = DataManagerUtil.isInternalSDEnable();
		boolean isExternalSDEnable = DataManagerUtil.isExternalSDEnable();
		
		if(true == isInternalSDEnable && true == isExternalSDEnable)  // Both internal and external SDCard
		{		
			if(true == MemoryStatus.externalMemoryAvailable())
			{
				strArrayRootDir[0] = MemoryStatus.getExternalMemoryRootDir() + "/.SKY_DM";				
			}
			
			if(true == MemoryStatus.externalMemory2Available())
			{
				strArrayRootDir[1] = MemoryStatus.getExternalMemory2RootDir() + "/.SKY_DM";				
			}		
		}
		else if(true == isExternalSDEnable && true == MemoryStatus.externalMemoryAvailable()) // External SDCard Only
		{
		    strArrayRootDir[0] = null;
		    strArrayRootDir[1] =  MemoryStatus.getExternalMemoryRootDir()+"/.SKY_DM";		
		}
		
		return strArrayRootDir;
	}
	
	
	/**
	 * Returns a usable directory path, or null. If a regular file blocks the path, it retries with
	 * the count appended, so a blocked base tries base+"1", then base+"2", up to base+"10", and
	 * returns null after that.
	 */
	protected static String makeDir(String strOriDir, int nCnt)
	{
		String strDir = null;
		
		if(nCnt == 0)
		{
			strDir = strOriDir;
		}
		else
		{
			strDir =  strOriDir + nCnt;
		}
		
		File dir = new File(strDir);
		 
		if(true == dir.exists() && true == dir.isDirectory())
		{
			DataManagerUtil.writeLog("makeDir(strDir) : " +  strDir);
		}
		else if(!dir.exists())
		{
			dir.mkdir();
			DataManagerUtil.writeLog("makeDir(strDir) : " +  strDir);
		}
		else if(true == dir.exists() && true == dir.isFile())
		{
            DataManagerUtil.writeLog("makeDir : File is exist - " +  strDir);
            DataManagerUtil.writeLog("makeDir(nCnt) : " +  nCnt);
			if(nCnt < 10)
			{
				strDir = makeDir(strOriDir, ++nCnt);
			}
			else
			{
		        DataManagerUtil.writeLog("makeDir - Fail(Files are exist)");
				strDir = null;
			}	
		}
		else
		{
            DataManagerUtil.writeLog("makeDir - Fail(Dir is not exist)");			
            strDir = null;
		}	

		return strDir;
	}
	
	/**
	 * True for anything at the path, file or directory.
	 */
	protected static boolean isExistIdenticalNameFile(String strFile)
	{
		boolean bReturn = true;
		
		File file = new File(strFile);
		
		if(true == file.exists())
		{
		    DataManagerUtil.writeLog("file is exists");	
		}
		else
		{
		    DataManagerUtil.writeLog("file is not exists");		
	        bReturn = false;
		}
		
		return bReturn;
	}
	
	/**
	 * Creates the file, keeping an existing one, and writes strData when it is not null; returns
	 * false only if creating or writing throws.
	 */
	protected static boolean makeFile(String strFile, String strData)
	{
		boolean bReturn = true;
		File file = new File(strFile);
		FileOutputStream fos = null;
		try
		{
			file.createNewFile();
		 	
			if(strData != null)
			{	
			    try {
					fos = new FileOutputStream(file);
					try {
						fos.write(strData.getBytes());
						fos.close();
						// Cleared after a successful close so the finally block does not close it
						// again.
						fos = null;
					} catch (IOException e) {
						e.printStackTrace();
						bReturn = false;
					}
					finally
					{
						if(fos != null)
						{
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}	
				} 
			    catch (FileNotFoundException e) {
					e.printStackTrace();
					bReturn = false;
				}	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			bReturn = false;
		} 
		
		return bReturn;
	}

	
}

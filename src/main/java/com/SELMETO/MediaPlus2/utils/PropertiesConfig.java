/*
 * Reads and updates key=value configuration files named by path. readData, writeData, loadConfig
 * and saveConfig go through java.util.Properties, which reloads or rewrites the whole file.
 * setProfileString instead edits the text line by line, so comment lines survive. Failures are
 * printed and reported as null or false, or dropped by writeData.
 */
package com.SELMETO.MediaPlus2.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesConfig {
	
	/**
	 * The file is parsed again on every call. A missing key returns null, and so does an
	 * unreadable file.
	 */
	public static String readData(String profileName, String key){
		Properties props = new Properties();  
		try {  
		    InputStream in = new BufferedInputStream (new FileInputStream(profileName));  
		    props.load(in);  
		    in.close();  
		    return props.getProperty(key);  
		}catch (Exception e) {  
		    e.printStackTrace(); 
		    return null;
		}  
	}

	public static void writeData(String profileName, String key, String value){
		Properties props = new Properties();    
		try {    
			File file = new File(profileName);    
			// A missing file is created empty, so the load below succeeds and the first write
			// creates the file with a single key.
			if (!file.exists()) {   
				file.createNewFile();
			}   
			InputStream in = new FileInputStream(file);   
			props.load(in);    
			in.close();   
			OutputStream out = new FileOutputStream( profileName );    
			props.setProperty(key, value);    
			// store rewrites the whole file with a header comment naming the key. Properties keeps
			// no comments, so any earlier comment lines are lost.
			props.store(out, "Update '" + key + "' value");    
			out.close();        
		} catch (Exception e) {    
			e.printStackTrace();    
		}
	}
	
	/**
	 * Replaces the value of an existing key and keeps every other line. A key that is absent, or a
	 * file that does not exist, returns false and leaves the file unchanged; no new entry is
	 * added.
	 */
	public static boolean setProfileString(String profileName,String key, String value) {

        try {

            //读取原有的配置文件内容

            File file = new File(profileName);

            if (file.exists()) {

                BufferedReader in = new BufferedReader( new FileReader(file));

                String line;

                String buff = "";

                boolean find = false;//是否找到该项配置

 

                //遍历配置文件每一行内容

                while ((line = in.readLine()) != null) {

                    if (line == ""){

                        buff += "\n";

                    }else if (line.startsWith("#")){//注释

                        buff += line +"\n";

                    } else {//非注释，属性项

                        //配置属性项与项值

                        if(line.split("=")[0].trim().equals(key)){//找到该配置项，修改

                            // The key is the text before the first '=', compared after trimming.
                            // For "speed = 5" with value 7, the line becomes "speed =7", and
                            // anything after a second '=' is dropped.
                            buff += line.split("=")[0].toString() +"="+ value.toString()+"\n";

                            find = true;

                        }else{//未找到该配置项，保留原配置

                            buff += line+"\n";

                        }

                    }

                }

                in.close();

                //在控制台显示修改后的配置文件内容

                System.out.println(buff);

                //如果找到了该配置项，则将修改后的结果重新写入配置文件中

                if(find) {

                    //创建FileWriter对象，用来写入字符流

                    //第二个参数为false时，表示重新写入文件

                    //为true时，表示在原来的基础上追加内容

                    FileWriter fw = new FileWriter(profileName,false);

                    //创建BufferedWriter对象，

                    BufferedWriter bw = new BufferedWriter(fw);

                    // The file is rewritten only when a match was found, with the whole rebuilt
                    // buffer replacing the old content.
                    bw.write(buff);

                    //关闭缓冲流

                    bw.close();

                    //关闭文件字符流

                    fw.close();

                    return true;

                }else{

                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;

    }
	

	/**
	 * Returns null, not an empty Properties, when the file cannot be opened or parsed.
	 */
	public static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		try {
			FileInputStream s = new FileInputStream(file);
			properties.load(s);
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return properties;
	}
	
	public static boolean saveConfig(Context context, String file,Properties properties) {
		try {
			File desFile = new File(file);
			// If the parent directory is missing, createNewFile throws, and the method returns
			// false.
			if (!desFile.exists())
				desFile.createNewFile();
			FileOutputStream s = new FileOutputStream(desFile);
			properties.store(s, "");
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

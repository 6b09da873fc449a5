package com.BrilaRia;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WordDictionary {

	private ArrayList<String> filesIndex = new ArrayList<String>();
	
	
	
	
	public boolean CreateIndex(Context c){
		//load the names of the dictionary files and add the names to our array so we know which files to check...
		
		AssetManager am = c.getAssets();
	
		String [] list;
		
		try {
			list = am.list("");
			
			
			for(int j=0;j<list.length;j++)
			{
			    //if file name starts with 'dictionary_'
			    String fileName = list[j];
			    if (fileName.startsWith("dictionary_"))
			    {
			    	//get the file prefix between '_' and '.'
			    	fileName = fileName.substring(fileName.indexOf( "_") + 1, fileName.indexOf("."));
			    	//determine where to put the file name so that our results are sorted
			    	int insertIndex = filesIndex.size();
			    	while (insertIndex > 0){
			    		String lastName = filesIndex.get(insertIndex-1);
			    		if (lastName.compareTo(fileName) < 0){		
			    			break;
			    		}
			    		insertIndex--;
			    	}
			    	
			    	filesIndex.add(insertIndex, fileName);
			    	
			    }
			}
		} catch (IOException e) {
			
			return false;
		}

		return true;
		
	}
	
	public boolean IsValid(String input, Context c){
		
		
		//check our file names to find applicable file names with this input...
		int fileIndex = filesIndex.size() -1;

    	while (fileIndex > 0){
    		String lastName = filesIndex.get(fileIndex);
    		if (lastName.compareTo(input) <= 0){		
    			break;
    		}
    		fileIndex--;
    	}						
		

		
		
	
		String filePath = "dictionary_" + filesIndex.get(fileIndex) + ".txt";
		
		
		BufferedReader reader = null;
		try {
			InputStream stream = c.getAssets().open(filePath);
			
			 reader = new BufferedReader(	
					new InputStreamReader(stream, "UTF8"));
			
			
			
			
	         // do reading, usually loop until end of file reading  
	         String mLine;
	         while ((mLine = reader.readLine()) != null) {
	        	 //check this line for our word
	        	 
	        	int compareResult = mLine.compareToIgnoreCase(input);
	        	 
	        	if (compareResult == 0){
	        		
	        		reader.close();
	        		return true;
	        	}
	        	if (compareResult > 0){
	        		reader.close();
	        		return false;
	        	}

	         }
			
	         reader.close();
	         stream.close();
	         
		 return false;	
		 
		} catch (IOException e) {
		}
		
		 
		return false;
	}
}

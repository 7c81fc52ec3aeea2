/*
 * Takes the "data" member of a JSON object string and maps it onto YoutubeMusic with Gson, turning
 * every failure into a PuddingNetException.
 */
package com.eltarix.pudding.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.eltarix.pudding.data.youtube.YoutubeMusic;
import com.eltarix.pudding.exception.PuddingNetException;

public class JsonYouTubeDataParser {
	
	/**
	 * Malformed JSON or a Gson mapping mismatch gives code "1105". Other errors, such as a top
	 * level that is not an object, give "1005". A missing "data" makes Gson return null.
	 */
	public static YoutubeMusic getYutubeList(String jsonStr) throws PuddingNetException{
		Gson gson = new Gson();
		YoutubeMusic resultList=null;
		
		try{
			JsonParser parser = new JsonParser();  
			JsonElement element = parser.parse(jsonStr).getAsJsonObject().get("data");	
			resultList =  gson.fromJson(element,YoutubeMusic.class);
		}catch(JsonSyntaxException e){
			Log.e("Parsing", e.getMessage(), e);
			throw new PuddingNetException("1105", e.getMessage());
		}catch(Exception e){
			Log.e("Parsing", e.getMessage(), e);
			throw new PuddingNetException("1005", e.getMessage());
		}
		
		return resultList;
	}
}

/*
 * Holds one animation entry: an optional audio file name and an ordered list of image file names.
 * Frames are appended one by one with addImage and read back by position.
 */
package com.galnenia.livelybook.resource;

import java.util.ArrayList;

public class ImageInfo {
	private String __audioFile;
	private ArrayList<String> __imageFiles;
	
	public ImageInfo()	{
		__imageFiles = new ArrayList<String>();
	}
	
	public ArrayList<String> getImageFiles() {
		return __imageFiles;
	}

	public void setImageFile(ArrayList<String> imageFiles) {
		this.__imageFiles = imageFiles;
	}

	public String getAudioFile() {
		return __audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.__audioFile = audioFile;
	}
	
	
	public void addImage(String image)	{
		__imageFiles.add(image);
	}
	
	public String getImage(int index)	{
		// Indexes at or past the end give an empty string rather than an exception, so a caller
		// can ask for a frame the entry lacks.
		return (index >= __imageFiles.size() ? "" : __imageFiles.get(index).toString());
	}
	
	public int getImageCount()	{
		return __imageFiles.size();
	}	
}

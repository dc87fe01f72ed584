/*
 * Builds, on first use, a single shared list of animations from an XML asset and serves their
 * frames as bitmaps. Parsing fills ImageInfo objects in document order, so an animation's position
 * in the list is the index the other methods take. The root element also sets the application name
 * and publish id. Frames are decoded on each request, not cached.
 */
package com.galnenia.livelybook.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galnenia.livelybook.util.Application;
import com.galnenia.livelybook.util.Constants;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageResource   {
	/**
	 * Lazily created by Instance; creating it parses the XML, so the first Instance call pays the
	 * loading cost.
	 */
	private static ImageResource __resource;
	private ArrayList<ImageInfo> __images;
	
	private ImageResource() {
		__images = new ArrayList<ImageInfo>();
		loadImages();
	}

	public static ImageResource Instance()	{
		if (__resource == null)	{
			__resource = new ImageResource();
		}
		return __resource;
	}

	
	private void loadImages()	{
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
	    try	{
	    	DocumentBuilder dombuilder = domfac.newDocumentBuilder();
	    	InputStream is = Application.LoadAssetFile(Constants.IMAGE_RESOURCE);
	        Document doc = dombuilder.parse(is);

	        Element root = doc.getDocumentElement();
	        
	        // The root element must carry both attributes; if either is absent, getAttributeNode
	        // returns null and the resulting exception ends loading with no animations added.
	        String appName = root.getAttributeNode(Constants.ATTR_APP_NAME).getValue();
	        Application.setName(appName);

	        String publishId = root.getAttributeNode(Constants.ATTR_PUBLISHID).getValue();
	        Application.setPublishId(publishId);
	        
	        NodeList configs = root.getChildNodes();
	        if (configs == null)
	        	return;
	        	
        	for (int i = 0; i < configs.getLength(); i++)	{
        		Node config = configs.item(i);
        		
        		// Only animation elements are kept; whitespace text nodes and other elements
        		// between them are skipped, matching names case-insensitively.
        		if (!config.getNodeName().equalsIgnoreCase(Constants.NODE_ANIMATION))
        			continue;
        		
        		ImageInfo info = new ImageInfo();
        		
        		String sAudioFile = getAttrValue(config, Constants.ATTR_IMAGE_AUDIO);
        		info.setAudioFile(sAudioFile);
        		
        		NodeList frames = config.getChildNodes();
                if (frames != null)	{
	            	for (int j = 0; j < frames.getLength(); j++)	{
	            		Node image = frames.item(j);
	            		
	            		if (!image.getNodeName().equalsIgnoreCase(Constants.NODE_IMAGE))
	            			continue;
	            		String sImage = getNodeValue(image);
	            		
	            		// An image element with no non-blank text still adds an entry, holding an
	            		// empty string.
	            		info.addImage(sImage);
	            	}
                }
            	
            	// An animation is added even when it has no image children, so its index still
            	// counts in imageCount.
            	__images.add(info);
            }
	    }
	    catch(Exception ex) {
	    }		
	}
	
	public void init() {
	}	
	
	// Returns the first child value that is not blank, or an empty string.
	private String getNodeValue(Node node) {
	    String sValue;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
		    sValue = child.getNodeValue();
		    if (!sValue.trim().equals(""))
		    	return sValue;
		}  
		
		return "";
	}	
	
	/**
	 * Reads a named attribute; it fails when the attribute is absent, which inside loadImages
	 * aborts the rest of the parse.
	 */
	private String getAttrValue(Node node, String attrName) {
	    NamedNodeMap list = node.getAttributes();
		Node targetNode = list.getNamedItem(attrName);		
		return targetNode.getNodeValue();
	}
	
	/**
	 * Returns the first child whose name matches case-insensitively, or null when the loop runs
	 * off the end.
	 */
	private Node getChildByName(Node node, String name)	{
	    Node child;
		for (child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
		    String sValue = child.getNodeName();

		    if (sValue.equalsIgnoreCase(name))
		    	break;
		}  
		
		return child;
	}
	
	/**
	 * Decodes in two passes. The first reads only the dimensions to choose a sample size under the
	 * byte budget. The second decodes for real after rewinding the stream, which needs the asset
	 * stream to support reset. Any failure, including a bad index, yields a 1x1 placeholder
	 * instead of null.
	 */
	public Bitmap getImage(int index, int subIndex)	{
		Bitmap bitmap;
		try	{
			ImageInfo info = __images.get(index);
			String sImage = info.getImage(subIndex);	
			
			InputStream stream = Application.LoadAssetFile(sImage);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, opts);
			int iSampleSize = Application.computeSampleSize(opts, -1, Constants.MAX_BITMAP_BYTE);
			Log.i(null, String.format("load bitmap, sample size:%d", iSampleSize));
			
			// A sample size below 1 is clamped to 1, meaning full resolution; a sample size of 4
			// would decode at a quarter of the width and height.
			opts.inSampleSize = Math.max(1, iSampleSize);
			opts.inJustDecodeBounds = false;
			stream.reset();
			bitmap = BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
		}
		catch(Exception e)	{
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		}
		return bitmap;
	}
	
	/**
	 * Returns one bitmap per frame, with placeholders for frames that fail; unlike getImage, a bad
	 * animation index throws here.
	 */
	public ArrayList<Bitmap> getImages(int index)	{
		ImageInfo info = __images.get(index);
		int iCount = info.getImageCount();
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		for (int i = 0; i < iCount; i++)	{
			Bitmap bitmap = getImage(index, i);
			bitmaps.add(bitmap);
		}
		
		return bitmaps;
	}
	
	/**
	 * A bad index returns the empty default instead of throwing.
	 */
	public String getAudioName(int index)	{
		String audioName = "";
		
		try {
			ImageInfo info = __images.get(index);
			audioName = info.getAudioFile();
		} catch (Exception e) {
		}
		return audioName;
	}
	
	public boolean canShow(int index)	{
		return index >= 0 && index < __images.size();
	}
	
	/**
	 * Checks that the target lies inside the list: index 2 with step -3 gives -1 and returns
	 * false.
	 */
	public boolean canFlip(int index, int step)	{
		int iDest = index + step;
			
		return (iDest >= 0 && iDest < __images.size());			
	}	

	public int imageCount()	{
		return __images.size();
	}


	public boolean needSDCard() {
		return false;
	}


	public boolean isEffective(int index) {
		return index >= 0 && index < imageCount();
	}


	public boolean needLoadFuzzy(int index) {
		return false;
	}
}

/*
 * Shared names and limits: XML asset files with their element and attribute names, format strings,
 * sizes and state codes.
 */
package com.galnenia.livelybook.util;

public class Constants {
	public static final String PATH_SD_CARD = "/sdcard/";
	
	/**
	 * Filled by String.format; index 3 gives images3.png.
	 */
	public static final String IMAGE_NAME_FORMAT = "images%d.png";
	
	public static final String SEARCH_TEXT_FILE = "search.xml";
	/**
	 * Read by ImageResource: the root carries ApplicationName and publishId, and each animation
	 * element carries imageAudio and holds image children.
	 */
	public static final String IMAGE_RESOURCE = "images.xml";
	public static final String NODE_EMBEDDED = "embedded";
	public static final String NODE_EMBEDDEDS = "embeddeds";
	public static final String NODE_ANIMATION = "animation";
	public static final String NODE_IMAGE = "image";

	public static final String NODE_PAGE = "page";
	public static final String NODE_PAGES = "pages";
	public static final String ATTR_IMAGE_SOURCE = "imageSource";
	public static final String ATTR_THUMBNAIL_SOURCE = "thumbnailSource";
	public static final String ATTR_IMAGE_TYPE = "imageType";
	public static final String ATTR_SHOW_THUMB = "showThumbnail";
	public static final String ATTR_EMBEDDEDTYPE = "embeddedType";
	public static final String ATTR_APP_NAME = "ApplicationName";
	public static final String ATTR_IMAGE_AUDIO = "imageAudio";
	public static final String ATTR_PUBLISHID = "publishId";

	/**
	 * Page 5 formats as "page 5.".
	 */
	public static final String PAGE_WITH_NO = "page %d.";
	
	public static final String ATTR_IMAGE_INDEX = "imageIndex";

	public static final String ATTR_EMBEDDED_LEFT = "left";
	public static final String ATTR_EMBEDDED_TOP = "top";
	public static final String ATTR_EMBEDDED_HEIGHT = "height";
	public static final String ATTR_EMBEDDED_WIDTH = "width";
	public static final String ATTR_EMBEDDED_LINK_TYPE = "linkType";

	public static final int THUMBNAIL_PADDING = 10;
	public static final int PRELOAD_REDUCE = 4;
	
	public static final Object INIT_FLAG = new Object();
	public static final int SCREEN_WAKE_LOCK = 1;
	public static final int SCREEN_WAKE_UNLOCK = 0;
	
	
	/**
	 * Byte budget handed to the sample-size calculation in ImageResource.getImage before a bitmap
	 * is decoded.
	 */
	public static final int MAX_BITMAP_BYTE = 8000000;
	public static final int CLEAR_FUZZY_SCALE = 6;
	public static final String SEARCH_PAGE_KEY = "search_page";
	public static final String SEARCH_TEXT_KEY = "search_text";
	public static final String SEARCH_TITLE_KEY = "search_title";
	public static final String SEARCH_SEL_PAGE = "search_selected_page";
	
	public static final int SHOW_MODE_DAY = 0;
	public static final int SHOW_MODE_NIGHT = 1;
	public static final float PDF_PAGE_SCALE = 1.5f;
}

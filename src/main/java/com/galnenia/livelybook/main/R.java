package com.galnenia.livelybook.main;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /** Attribute name = background_color
         */
        public static final int background_color=0x7f010003;
        /** 
         *          Specifies which zone in your Zennevia account will send banner ads
         *           Attribute name = bannerzoneid
         */
        public static final int bannerzoneid=0x7f010001;
        /** Attribute name = refresh_interval
         */
        public static final int refresh_interval=0x7f010004;
        /** Attribute name = text_color
         */
        public static final int text_color=0x7f010002;
        /** 
        *          Specifies which zone in your Zennevia account will send text ads
        *           Attribute name = textzoneid
        */
        public static final int textzoneid=0x7f010000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int back_disable=0x7f020001;
        public static final int clock=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int next=0x7f020004;
        public static final int next_disable=0x7f020005;
    }
    public static final class id {
        public static final int admodaad=0x7f060002;
        public static final int btn_back=0x7f060004;
        public static final int btn_next=0x7f060005;
        public static final int main_view=0x7f060001;
        public static final int text_click_hint=0x7f060003;
        public static final int text_index=0x7f060006;
        public static final int text_seconds=0x7f060007;
        public static final int top_layout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int flipsound=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int bitmap_outoutmemory=0x7f050008;
        public static final int button_cancel=0x7f050004;
        public static final int button_ok=0x7f050003;
        public static final int button_return=0x7f050005;
        public static final int demo_message=0x7f050002;
        public static final int demo_title=0x7f050001;
        public static final int error_linkedpage=0x7f05000d;
        public static final int error_need_sdcard=0x7f05000c;
        public static final int error_title=0x7f05000b;
        public static final int first_page=0x7f050006;
        public static final int info_click_ad=0x7f05000f;
        public static final int input_page=0x7f05000a;
        public static final int last_page=0x7f050007;
        public static final int page_not_ready=0x7f050009;
        public static final int page_title_format=0x7f05000e;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_zennevia_AdView.
           @see #com_zennevia_AdView_background_color
           @see #com_zennevia_AdView_bannerzoneid
           @see #com_zennevia_AdView_refresh_interval
           @see #com_zennevia_AdView_text_color
           @see #com_zennevia_AdView_textzoneid
         */
        public static final int[] com_zennevia_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          <p>This symbol is the offset where the background_color
          attribute's value can be found in the {@link #com_zennevia_AdView} array.
        */
        public static final int com_zennevia_AdView_background_color = 3;
        /**
          <p>This symbol is the offset where the bannerzoneid
          attribute's value can be found in the {@link #com_zennevia_AdView} array.
        */
        public static final int com_zennevia_AdView_bannerzoneid = 1;
        /**
          <p>This symbol is the offset where the refresh_interval
          attribute's value can be found in the {@link #com_zennevia_AdView} array.
        */
        public static final int com_zennevia_AdView_refresh_interval = 4;
        /**
          <p>This symbol is the offset where the text_color
          attribute's value can be found in the {@link #com_zennevia_AdView} array.
        */
        public static final int com_zennevia_AdView_text_color = 2;
        /**
          <p>This symbol is the offset where the textzoneid
          attribute's value can be found in the {@link #com_zennevia_AdView} array.
        */
        public static final int com_zennevia_AdView_textzoneid = 0;
    };
}

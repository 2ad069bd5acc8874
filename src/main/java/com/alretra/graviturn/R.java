package com.alretra.graviturn;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /**  Whether to request test ads. 
         <p>May be a boolean value, such as "<code>true</code>" or "<code>false</code>".
         */
        public static final int testing = 0x7f010000;
        /**  The background color of the ad container 
         <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",  "<code>#<i>argb</i></code>",
 "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int backgroundColor = 0x7f010001;
        /**  The text color of the ad 
         <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",  "<code>#<i>argb</i></code>",
 "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int textColor = 0x7f010002;
        /**  A comma-separated list of keywords to pass to the ad server 
         <p>May be a string value, such as "<code>example string</code>".
         */
        public static final int keywords = 0x7f010003;
        /**  The refresh interval of the ad, in milliseconds 
         <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int refreshInterval = 0x7f010004;
        /**  Whether or not the AdView should be "gone" if there is no ad to show 
         <p>May be a boolean value, such as "<code>true</code>" or "<code>false</code>".
         */
        public static final int isGoneWithoutAd = 0x7f010005;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int btn_retry=0x7f020001;
        public static final int game_ball=0x7f020002;
        public static final int game_bg=0x7f020003;
        public static final int game_bg_old=0x7f020004;
        public static final int game_hud=0x7f020005;
        public static final int graviturn_ex=0x7f020006;
        public static final int graviturn_vert=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int logo=0x7f020009;
        public static final int overlay=0x7f02000a;
        public static final int screen_arrow_left=0x7f02000b;
        public static final int screen_arrow_right=0x7f02000c;
        public static final int screen_failed=0x7f02000d;
        public static final int screen_win=0x7f02000e;
    }
    public static final class layout {
        public static final int game_layout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int menu_exit=0x7f040001;
        public static final int menu_reset=0x7f040002;
        public static final int game_win=0x7f040003;
        public static final int game_lose=0x7f040004;
        public static final int tap_to_continue=0x7f040005;
        public static final int menu_restart=0x7f040006;
        public static final int menu_about=0x7f040007;
        public static final int menu_ex=0x7f040008;
    }
    public static final class id {
        public static final int game=0x7f050000;
        public static final int ad=0x7f050001;
    }
    /** 
         Attributes that can be used with a com_admob_android_ads_AdView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor com.admob.android.ads:backgroundColor}</code></td><td> The background color of the ad container </td></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_isGoneWithoutAd com.admob.android.ads:isGoneWithoutAd}</code></td><td> Whether or not the AdView should be "gone" if there is no ad to show </td></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_keywords com.admob.android.ads:keywords}</code></td><td> A comma-separated list of keywords to pass to the ad server </td></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval com.admob.android.ads:refreshInterval}</code></td><td> The refresh interval of the ad, in milliseconds </td></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_testing com.admob.android.ads:testing}</code></td><td> Whether to request test ads. </td></tr>
       <tr><td><code>{@link #com_admob_android_ads_AdView_textColor com.admob.android.ads:textColor}</code></td><td> The text color of the ad </td></tr>
       </table>
       @see #com_admob_android_ads_AdView_backgroundColor
       @see #com_admob_android_ads_AdView_isGoneWithoutAd
       @see #com_admob_android_ads_AdView_keywords
       @see #com_admob_android_ads_AdView_refreshInterval
       @see #com_admob_android_ads_AdView_testing
       @see #com_admob_android_ads_AdView_textColor
     */
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            R.attr.testing,
            R.attr.backgroundColor,
            R.attr.textColor,
            R.attr.keywords,
            R.attr.refreshInterval,
            R.attr.isGoneWithoutAd
        };
/**  Whether to request test ads. 
  <p>May be a boolean value, such as "<code>true</code>" or "<code>false</code>".
  @attr name com.admob.android.ads:testing
*/
        public static final int com_admob_android_ads_AdView_testing = 0;
        /**  The background color of the ad container 
  <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",  "<code>#<i>argb</i></code>",
 "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
  @attr name com.admob.android.ads:backgroundColor
*/
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        /**  The text color of the ad 
  <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",  "<code>#<i>argb</i></code>",
 "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
  @attr name com.admob.android.ads:textColor
*/
        public static final int com_admob_android_ads_AdView_textColor = 2;
        /**  A comma-separated list of keywords to pass to the ad server 
  <p>May be a string value, such as "<code>example string</code>".
  @attr name com.admob.android.ads:keywords
*/
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**  The refresh interval of the ad, in milliseconds 
  <p>May be an integer value, such as "<code>100</code>".
  @attr name com.admob.android.ads:refreshInterval
*/
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**  Whether or not the AdView should be "gone" if there is no ad to show 
  <p>May be a boolean value, such as "<code>true</code>" or "<code>false</code>".
  @attr name com.admob.android.ads:isGoneWithoutAd
*/
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
    };
};

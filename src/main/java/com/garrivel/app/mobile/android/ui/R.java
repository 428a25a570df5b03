package com.garrivel.app.mobile.android.ui;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This file is auto-generated from the resources located in the /res
 * directory of your project. Any changes to this file will be lost and
 * regenerated on the next build.
 */
public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int arrow_rotate_clockwise=0x7f020000;
        public static final int arrows=0x7f020001;
        public static final int choose=0x7f020002;
        public static final int cross=0x7f020003;
        public static final int delete=0x7f020004;
        public static final int fblogo=0x7f020005;
        public static final int ic_menu_add=0x7f020006;
        public static final int ic_menu_delete=0x7f020007;
        public static final int ic_menu_save=0x7f020008;
        public static final int ic_menu_share=0x7f020009;
        public static final int ic_menu_upload=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int intro_button1=0x7f02000c;
        public static final int intro_button2=0x7f02000d;
        public static final int logo=0x7f02000e;
        public static final int pixmash_intro_640960=0x7f02000f;
        public static final int pixmash_intro_960640=0x7f020010;
        public static final int resize=0x7f020011;
        public static final int rotate=0x7f020012;
        public static final int take=0x7f020013;
    }
    public static final class id {
        public static final int ad=0x7f050008;
        public static final int cancel=0x7f05000c;
        public static final int cancelStickerButton=0x7f05000f;
        public static final int cancel_button=0x7f05000a;
        public static final int close=0x7f050016;
        public static final int done=0x7f050019;
        public static final int done_button=0x7f05000b;
        public static final int fb_email=0x7f050000;
        public static final int fb_login=0x7f050002;
        public static final int fb_password=0x7f050001;
        public static final int framePreview=0x7f050003;
        public static final int gallery=0x7f05000d;
        public static final int insertPhotoView=0x7f050007;
        public static final int iv=0x7f050010;
        public static final int mainContainer=0x7f050006;
        public static final int messageBox=0x7f050009;
        public static final int mirror=0x7f050015;
        public static final int okayButton=0x7f050004;
        public static final int pickPhoto=0x7f05001a;
        public static final int resize=0x7f050017;
        public static final int rotate=0x7f050018;
        public static final int rotatevaluebox=0x7f050011;
        public static final int stickerGrid=0x7f05000e;
        public static final int takePhoto=0x7f05001b;
        public static final int text=0x7f050013;
        public static final int themePack=0x7f050005;
        public static final int xscalebox=0x7f050012;
        public static final int yscalebox=0x7f050014;
    }
    public static final class layout {
        public static final int b_cancel=0x7f030000;
        public static final int fblogin=0x7f030001;
        public static final int frame_select=0x7f030002;
        public static final int main=0x7f030003;
        public static final int msg_input_dialog=0x7f030004;
        public static final int sav_frames=0x7f030005;
        public static final int sticker_select=0x7f030006;
        public static final int sticky=0x7f030007;
        public static final int tutorial=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f040002;
        public static final int disclaimer=0x7f040005;
        public static final int done=0x7f040003;
        public static final int fb_email=0x7f040006;
        public static final int fb_login=0x7f040004;
        public static final int fb_password=0x7f040007;
        public static final int info_body=0x7f04000f;
        public static final int login_button=0x7f040008;
        public static final int mirror_string=0x7f04000a;
        public static final int pick_photo=0x7f04000c;
        public static final int preference_name=0x7f040009;
        public static final int start_over_alert_message=0x7f04000e;
        public static final int start_over_alert_title=0x7f04000d;
        public static final int take_photo=0x7f04000b;
        public static final int your_message=0x7f040001;
    }
    public static final class styleable {
        /** 
         * Attributes of the AdMob AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the {@link R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
          */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}

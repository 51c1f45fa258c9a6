package com.fendato.magicwand_X;

public final class R {
    public static final class string {
        public static final int tourist_text_content_3=0x7f0a009f;
        public static final int touxiang=0x7f0a00c0;
        public static final int transaction_process_hint=0x7f0a01a6;
        public static final int tuichu=0x7f0a006f;
        public static final int tuijian=0x7f0a00a9;
        public static final int tumblr=0x7f0a0047;
        public static final int twitter=0x7f0a0036;
        public static final int umeng_common_action_cancel=0x7f0a0155;
        public static final int umeng_common_action_continue=0x7f0a0154;
        public static final int umeng_common_action_info_exist=0x7f0a0151;
        public static final int umeng_common_action_pause=0x7f0a0153;
        public static final int umeng_common_download_failed=0x7f0a015b;
        public static final int umeng_common_download_finish=0x7f0a015c;
        public static final int umeng_common_download_notification_prefix=0x7f0a0156;
        public static final int umeng_common_icon=0x7f0a0150;
        public static final int umeng_common_info_interrupt=0x7f0a0152;
        public static final int umeng_common_network_break_alert=0x7f0a015a;
        public static final int umeng_common_patch_finish=0x7f0a015d;
        public static final int umeng_common_pause_notification_prefix=0x7f0a0157;
        public static final int umeng_common_silent_download_finish=0x7f0a015e;
        public static final int umeng_common_start_download_notification=0x7f0a0158;
        public static final int umeng_common_start_patch_notification=0x7f0a0159;
        public static final int umeng_fb_back=0x7f0a01ad;
        public static final int umeng_fb_contact_info=0x7f0a01b0;
        public static final int umeng_fb_contact_info_hint=0x7f0a01ab;
        public static final int umeng_fb_contact_title=0x7f0a01af;
        public static final int umeng_fb_contact_update_at=0x7f0a01ac;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f0a01b7;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f0a01b6;
        public static final int umeng_fb_notification_ticker_text=0x7f0a01b5;
        public static final int umeng_fb_powered_by=0x7f0a01aa;
        public static final int umeng_fb_reply_content_default=0x7f0a01b3;
        public static final int umeng_fb_reply_content_hint=0x7f0a01b1;
        public static final int umeng_fb_reply_date_default=0x7f0a01b4;
        public static final int umeng_fb_send=0x7f0a01b2;
        public static final int umeng_fb_title=0x7f0a01ae;
        public static final int umeng_xp_action_browse=0x7f0a01ba;
        public static final int umeng_xp_action_callphone=0x7f0a01bc;
        public static final int umeng_xp_action_download=0x7f0a01bb;
        public static final int umeng_xp_action_open=0x7f0a01b9;
        public static final int umeng_xp_back=0x7f0a01bf;
        public static final int umeng_xp_back_to_top=0x7f0a01be;
        public static final int umeng_xp_dowloadOrNot=0x7f0a01c0;
        public static final int umeng_xp_dowload_dialog_cinfo=0x7f0a01c3;
        public static final int umeng_xp_dowload_dialog_dinfo=0x7f0a01c2;
        public static final int umeng_xp_failed_loading=0x7f0a01c4;
        public static final int umeng_xp_info_banner_deprecated=0x7f0a01c8;
        public static final int umeng_xp_more=0x7f0a01bd;
        public static final int umeng_xp_network_break_alert=0x7f0a01c7;
        public static final int umeng_xp_no_browser_tips=0x7f0a01c5;
        public static final int umeng_xp_size=0x7f0a01b8;
        public static final int umeng_xp_tip_download_pre=0x7f0a01c6;
        public static final int umeng_xp_title_info=0x7f0a01c1;
        public static final int upload_head_error=0x7f0a01a1;
        public static final int upload_head_success=0x7f0a01a2;
        public static final int useHelp=0x7f0a016d;
        public static final int use_login_button=0x7f0a0062;
        public static final int versionName=0x7f0a0067;
        public static final int video_explain=0x7f0a00cd;
        public static final int vip_coach=0x7f0a00aa;
        public static final int vitamio_init_decoders=0x7f0a017e;
        public static final int vitamio_library_app_name=0x7f0a017d;
        public static final int vkontakte=0x7f0a0049;
        public static final int website=0x7f0a0022;
        public static final int wechat=0x7f0a0032;
        public static final int wechat_client_inavailable=0x7f0a0024;
        public static final int wechatfavorite=0x7f0a0034;
        public static final int wechatmoments=0x7f0a0033;
        public static final int weibo_oauth_regiseter=0x7f0a0021;
        public static final int weibo_upload_content=0x7f0a0023;
        public static final int whatsapp=0x7f0a0052;
        public static final int whatsapp_client_inavailable=0x7f0a002d;
        public static final int wifi_hint=0x7f0a008f;
        public static final int xgnewpsw=0x7f0a008b;
        public static final int xgnicheng=0x7f0a008d;
        public static final int xgnichengbt=0x7f0a008e;
        public static final int xgoldpsw=0x7f0a008a;
        public static final int xgrenewpsw=0x7f0a008c;
        public static final int xgsjts=0x7f0a0117;
        public static final int xiayibu=0x7f0a0113;
        public static final int xin_password=0x7f0a011d;
        public static final int xiugaimima=0x7f0a0116;
        public static final int xiugaipassword=0x7f0a0083;
        public static final int xiugaiyanzheng=0x7f0a0115;
        public static final int xiuse=0x7f0a00e3;
        public static final int xlistview_header_last_time=0x7f0a01a5;
        public static final int yanzhong=0x7f0a00ed;
        public static final int yici=0x7f0a00f5;
        public static final int yixin=0x7f0a004b;
        public static final int yixin_client_inavailable=0x7f0a0029;
        public static final int yixinmoments=0x7f0a004c;
        public static final int yiyu=0x7f0a00de;
        public static final int youdao=0x7f0a003f;
        public static final int youxiang=0x7f0a00c5;
        public static final int yzyx=0x7f0a00bf;
        public static final int zhaoyu=0x7f0a00e0;
        public static final int zhongdu=0x7f0a00eb;
        public static final int zhuangkuang=0x7f0a00c4;
        public static final int zidongdayi=0x7f0a00ba;
        public static final int zoumo=0x7f0a00f4;
    }

	public static final class style {
        public static final int AlertDialog = 0x7f0b0015;
        public static final int AppBaseTheme = 0x7f0b0004;
        public static final int AppTheme = 0x7f0b0006;
        public static final int ButtonStripLeft=0x7f0b0010;
        public static final int ButtonStripMiddle=0x7f0b0011;
        public static final int ButtonStripRight=0x7f0b0012;
        public static final int CameraTheme = 0x7f0b0021;
        public static final int CustomCheckboxTheme = 0x7f0b0003;
        public static final int MediaController_SeekBar = 0x7f0b0016;
        public static final int MediaController_Text = 0x7f0b0017;
        public static final int MyDialogStyleBottom = 0x7f0b001b;
        public static final int RecordThemeStyle=0x7f0b0024;
        public static final int RoundTouchButton = 0x7f0b000f;
        public static final int Theme_UPPay=0x7f0b000b;
        public static final int TitleStyleCenter=0x7f0b0023;
        public static final int TitleStyleRight=0x7f0b0022;
        public static final int VideoEditTabStyle=0x7f0b0025;
        public static final int alarm_alert = 0x7f0b000e;
        public static final int alarm_list_left_column=0x7f0b0013;
        public static final int checkbox_style = 0x7f0b0019;
        public static final int checkbox_style_left = 0x7f0b001a;
        public static final int clock = 0x7f0b000d;
        public static final int dialog_load = 0x7f0b0009;
        public static final int dialog_load1 = 0x7f0b0005;
        public static final int main_menu_animstyle = 0x7f0b000a;
        public static final int myDialogTheme = 0x7f0b000c;
        public static final int dialog = 0x7f0b0008;
        public static final int radiobutton = 0x7f0b0007;
        public static final int perference_set_activity = 0x7f0b0014;
        public static final int reward_style_ll = 0x7f0b001e;
        public static final int reward_style = 0x7f0b001f;
        public static final int reward_payway_style = 0x7f0b0020;
        public static final int view_blank_style=0x7f0b001d;
        public static final int view_line_style=0x7f0b001c;
        public static final int dialog_head=0x7f0b0018;
        public static final int jc_popup_toast_anim = 0x7f0b0000;
		public static final int jc_style_dialog_progress = 0x7f0b0001;
		public static final int jc_vertical_progressBar = 0x7f0b0002;
	}

    public static final class styleable {
        public static final int[] PullToRefresh = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a
        };


        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrDrawableStart = 7;

        public static final int[] RoundProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_textColor = 3;
        
        public static final int[] GifView = {
            0x7f01004a
        };

        public static final int GifView_freezesAnimation = 0;
        
        public static final int[] GifTextureView = {
            0x7f010048,0x7f010049
        };

        public static final int GifTextureView_isOpaque=1;
        public static final int GifTextureView_gifSource = 0;
        
        public static final int[] PullToZoomScrollView = {
            0x7f01003e,0x7f01003f,0x7f010040
        };
        public static final int PullToZoomScrollView_scrollHeadView=0;
        public static final int PullToZoomScrollView_scrollContentView=1;
        public static final int PullToZoomScrollView_scrollZoomView=2;
        
        public static final int[] GroupItem = {
            0x7f010034,0x7f010035,0x7f010036,0x7f010037,
            0x7f010038,0x7f010039,0x7f01003a,0x7f01003b,
            0x7f01003c,0x7f01003d
        };
        public static final int GroupItem_imgSrc=0;
        public static final int GroupItem_arrowImgSrc=1;
        public static final int GroupItem_isindentation=2;
        public static final int GroupItem_textStr=3;
        public static final int GroupItem_textStrColor=4;
        public static final int GroupItem_textSiz=5;
        public static final int GroupItem_textStrVal=6;
        public static final int GroupItem_textStrValHint=7;
        public static final int GroupItem_textSizVal=8;
        public static final int GroupItem_textStrValColor=9;
        
        public static final int[] PagerSlidingTabStrip = {
        	//指示器颜色
            0x7f01001b, 
            //下划线颜色
            0x7f01001c,
            //分割线颜色
            0x7f01001d,
            //指示器高度
            0x7f01001e,
            //下划线高度
            0x7f01001f,
            //分割线内边距
            0x7f010020,
            //tab子项左右内边距
            0x7f010021,
            //第一个item、最后一个item的偏移量
            0x7f010022,	
            //tab背景
            0x7f010023,
            //是否平分标签栏区域的宽度 shouldExpand
            0x7f010024,
            //字体都大写 textAllCaps
            0x7f010025
        };

        public static final int PagerSlidingTabStrip_tabBackground = 8;
        public static final int PagerSlidingTabStrip_shouldExpand = 9;
        public static final int PagerSlidingTabStrip_dividerColor = 2;
        public static final int PagerSlidingTabStrip_underlineHeight = 4;
        public static final int PagerSlidingTabStrip_dividerPadding = 5;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_scrollOffset = 7;
        public static final int PagerSlidingTabStrip_indicatorHeight = 3;
        public static final int PagerSlidingTabStrip_textAllCaps = 10;
        public static final int PagerSlidingTabStrip_indicatorColor = 0;
        public static final int PagerSlidingTabStrip_underlineColor = 1;

        public static final int[] PullToZoomListView = {
            0x7f010041, 0x7f010042
        };

        public static final int PullToZoomListView_listHeadView = 0;
        public static final int PullToZoomListView_isHeadParallax = 1;
        
        public static final int[] PullToZoomView = {
            0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047
        };

        public static final int PullToZoomView_headerView = 0;
        public static final int PullToZoomView_contentView = 1;
        public static final int PullToZoomView_zoomView = 2;
        public static final int PullToZoomView_zoomViewBg = 3;
        public static final int PullToZoomView_isHeaderParallax = 4;
        
        public static final int[] SlidingMenu = {
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
            0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
            0x7f010032, 0x7f010033
        };

        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
    };
    public static final class xml {
		public static final int alarm_prefs = 0x7f050000;
		public static final int settings = 0x7f050001;
	}
}

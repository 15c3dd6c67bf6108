package com.bluetooth.light;

public final class R {
    public static final class anim {
        public static final int round_refresh=0x7f040000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int alarm=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bar_bg=0x7f020002;
        public static final int blue_striped_bg=0x7f020003;
        public static final int break_down=0x7f020004;
        public static final int break_normal=0x7f020005;
        public static final int breakicon_selector=0x7f020006;
        public static final int btn_alllight_bottom=0x7f020007;
        public static final int btn_back=0x7f020008;
        public static final int cb_bg=0x7f020009;
        public static final int check=0x7f02000a;
        public static final int check_off=0x7f02000b;
        public static final int check_on=0x7f02000c;
        public static final int circle_bg=0x7f02000d;
        public static final int clogo=0x7f02000e;
        public static final int color=0x7f02000f;
        public static final int color_picker=0x7f020010;
        public static final int comname=0x7f020011;
        public static final int conn_all=0x7f020012;
        public static final int default_bottom_back=0x7f020013;
        public static final int dialog_bg=0x7f020014;
        public static final int divider=0x7f020015;
        public static final int focus_down=0x7f020016;
        public static final int focus_normal=0x7f020017;
        public static final int focusicon_selector=0x7f020018;
        public static final int func_btn=0x7f020019;
        public static final int func_list_bg=0x7f02001a;
        public static final int gray=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int jianbian=0x7f02001d;
        public static final int light=0x7f02001e;
        public static final int light_btn=0x7f02001f;
        public static final int light_gray=0x7f020020;
        public static final int light_white=0x7f020021;
        public static final int lightlogo=0x7f020022;
        public static final int lightness_logo=0x7f020023;
        public static final int list_black=0x7f020024;
        public static final int list_gray=0x7f020025;
        public static final int list_select=0x7f020026;
        public static final int memory=0x7f020027;
        public static final int memory_bg=0x7f020028;
        public static final int music=0x7f020029;
        public static final int no_sel=0x7f02002a;
        public static final int off=0x7f02002b;
        public static final int off_all=0x7f02002c;
        public static final int on=0x7f02002d;
        public static final int pressed_bottom_back=0x7f02002e;
        public static final int read_down=0x7f02002f;
        public static final int read_normal=0x7f020030;
        public static final int readicon_selector=0x7f020031;
        public static final int refresh=0x7f020032;
        public static final int refresh_progress=0x7f020033;
        public static final int scene_down=0x7f020034;
        public static final int scene_left=0x7f020035;
        public static final int scene_mode=0x7f020036;
        public static final int scene_right=0x7f020037;
        public static final int scene_up=0x7f020038;
        public static final int seekbar_img=0x7f020039;
        public static final int seekbar_thumb=0x7f02003a;
        public static final int sel_check=0x7f02003b;
        public static final int selected=0x7f02003c;
        public static final int shape=0x7f02003d;
        public static final int shape_normal=0x7f02003e;
        public static final int shape_pressed=0x7f02003f;
        public static final int signal=0x7f020040;
        public static final int signal_logo=0x7f020041;
        public static final int signal_logo0=0x7f020042;
        public static final int signal_logo30=0x7f020043;
        public static final int signal_logo60=0x7f020044;
        public static final int signal_logo80=0x7f020045;
        public static final int sleep_down=0x7f020046;
        public static final int sleep_normal=0x7f020047;
        public static final int sleepicon_selector=0x7f020048;
        public static final int status_bar=0x7f020049;
        public static final int thumb1=0x7f02004a;
        public static final int time_back=0x7f02004b;
        public static final int time_checkbox=0x7f02004c;
        public static final int update=0x7f02004d;
        public static final int wheel_bg=0x7f02004e;
        public static final int wheel_val=0x7f02004f;
    }
    public static final class id {
        public static final int aa=0x7f0a0035;
        public static final int all_conn=0x7f0a0009;
        public static final int all_off=0x7f0a000b;
        public static final int appName=0x7f0a0040;
        public static final int bidir_sliding_layout=0x7f0a0004;
        public static final int bluetooth_rssi=0x7f0a0025;
        public static final int break_icon=0x7f0a0034;
        public static final int button_cancel=0x7f0a001a;
        public static final int button_cancel_time=0x7f0a003e;
        public static final int button_ok=0x7f0a001b;
        public static final int circle_bg=0x7f0a001e;
        public static final int comname=0x7f0a0003;
        public static final int connectedState=0x7f0a002f;
        public static final int container=0x7f0a0000;
        public static final int content=0x7f0a0010;
        public static final int device_name=0x7f0a0015;
        public static final int devicename=0x7f0a0030;
        public static final int edit_address=0x7f0a0018;
        public static final int edit_name=0x7f0a0017;
        public static final int focus_icon=0x7f0a0037;
        public static final int funcImage=0x7f0a001c;
        public static final int funcList=0x7f0a000e;
        public static final int funcText=0x7f0a001d;
        public static final int func_btn=0x7f0a0014;
        public static final int image_signal=0x7f0a0022;
        public static final int iv_circle_picker=0x7f0a0020;
        public static final int layout=0x7f0a0019;
        public static final int left_menu=0x7f0a0005;
        public static final int lightList=0x7f0a0008;
        public static final int light_btn=0x7f0a0012;
        public static final int light_state_btn=0x7f0a0013;
        public static final int light_text=0x7f0a0006;
        public static final int lightlogo=0x7f0a0002;
        public static final int lightness_text=0x7f0a0021;
        public static final int lightseekBar=0x7f0a001f;
        public static final int main_logo=0x7f0a0011;
        public static final int main_top=0x7f0a0001;
        public static final int pb_scanning=0x7f0a0007;
        public static final int progress=0x7f0a0032;
        public static final int read_icon=0x7f0a0033;
        public static final int refresh=0x7f0a000a;
        public static final int right_menu=0x7f0a000c;
        public static final int right_menu_title=0x7f0a000d;
        public static final int rssi_info=0x7f0a0024;
        public static final int seekBlueBar=0x7f0a002d;
        public static final int seekBrightBar=0x7f0a0027;
        public static final int seekGreenBar=0x7f0a002b;
        public static final int seekRedBar=0x7f0a0029;
        public static final int selCb=0x7f0a002e;
        public static final int set_time=0x7f0a003d;
        public static final int signal_text=0x7f0a0023;
        public static final int sleep_icon=0x7f0a0038;
        public static final int ss=0x7f0a0036;
        public static final int statusBtn=0x7f0a0031;
        public static final int system_time=0x7f0a0016;
        public static final int textBlueBar=0x7f0a002c;
        public static final int textBrightBar=0x7f0a0026;
        public static final int textGreenBar=0x7f0a002a;
        public static final int textRedBar=0x7f0a0028;
        public static final int text_version=0x7f0a000f;
        public static final int time_layout=0x7f0a003a;
        public static final int time_switch=0x7f0a003c;
        public static final int timebtn_name=0x7f0a003b;
        public static final int timepicker_self=0x7f0a0039;
        public static final int updateInfo=0x7f0a0041;
        public static final int verInfo=0x7f0a003f;
    }
    public static final class integer {
        public static final int brightslider_margin=0x7f090004;
        public static final int circle_margin=0x7f090002;
        public static final int circle_offset=0x7f090003;
        public static final int circlepicker_height=0x7f090001;
        public static final int circlepicker_width=0x7f090000;
    }
    public static final class layout {
        public static final int activity_logo_fragment=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_top_fragment=0x7f030002;
        public static final int dialog_edit=0x7f030003;
        public static final int dialog_time_control=0x7f030004;
        public static final int func_list_item=0x7f030005;
        public static final int light_color_fragment=0x7f030006;
        public static final int light_test_fragment=0x7f030007;
        public static final int list_light_item=0x7f030008;
        public static final int progress=0x7f030009;
        public static final int scene_mode_fragment=0x7f03000a;
        public static final int time_control_fragment=0x7f03000b;
        public static final int updata_app_fragment=0x7f03000c;
    }
    public static final class raw {
        public static final int beautifulsoup=0x7f050000;
    }
    public static final class string {
        public static final int address=0x7f070010;
        public static final int all_bulbs=0x7f070003;
        public static final int all_off=0x7f070005;
        public static final int all_on=0x7f070004;
        public static final int app_name=0x7f070000;
        public static final int break_scene=0x7f070017;
        public static final int brightness=0x7f070008;
        public static final int connect_timeout=0x7f07000a;
        public static final int disconnected_info=0x7f070007;
        public static final int download=0x7f07001c;
        public static final int edit_succ=0x7f07000f;
        public static final int editor=0x7f07000c;
        public static final int exit=0x7f070025;
        public static final int feature_list=0x7f070002;
        public static final int focus_scene=0x7f070018;
        public static final int func_auto_on_off=0x7f070021;
        public static final int func_colors=0x7f070020;
        public static final int func_scene=0x7f070022;
        public static final int func_test=0x7f070023;
        public static final int func_upgrade=0x7f070024;
        public static final int later=0x7f07001d;
        public static final int latest_version=0x7f07001a;
        public static final int message=0x7f07001f;
        public static final int name=0x7f07000d;
        public static final int name_hint=0x7f07000e;
        public static final int read_scene=0x7f070016;
        public static final int refresh=0x7f070006;
        public static final int scene_mode=0x7f07000b;
        public static final int set_time=0x7f070011;
        public static final int set_time_hint=0x7f070013;
        public static final int set_time_off=0x7f070014;
        public static final int set_time_on=0x7f070015;
        public static final int signal=0x7f070009;
        public static final int sleep_scene=0x7f070019;
        public static final int timing_hint=0x7f070012;
        public static final int version=0x7f07001e;
        public static final int version_update=0x7f07001b;
        public static final int virtual_bulbs=0x7f070001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int btnCheckBox=0x7f080002;
        public static final int selCheckBox=0x7f080003;
        public static final int timeCheckBox=0x7f080004;
        public static final int transparent=0x7f080005;
    }
}

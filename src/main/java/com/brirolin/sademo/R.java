package com.brirolin.sademo;

public final class R {
  private R() {}

  public static final class array {
    public static final int customer_led_mode_choices = 0x7f030000;

    public static final int customer_led_mode_values = 0x7f030001;

    public static final int ethernet_link_mode_choices = 0x7f030002;

    public static final int ethernet_link_mode_values = 0x7f030003;

    public static final int external_led_mode_choices = 0x7f030004;

    public static final int external_led_mode_values = 0x7f030005;

    public static final int font_size_choices = 0x7f030006;

    public static final int font_size_values = 0x7f030007;

    public static final int indication_led_mode_choices = 0x7f030008;

    public static final int indication_led_mode_values = 0x7f030009;

    public static final int multi_display_port_config_choices = 0x7f03000a;

    public static final int multi_display_port_config_values = 0x7f03000b;

    public static final int screen_density_choices = 0x7f03000c;

    public static final int screen_density_values = 0x7f03000d;

    public static final int screen_timeout_choices = 0x7f03000e;

    public static final int screen_timeout_values = 0x7f03000f;

    public static final int typec_usb_dp_concrurrency_choices = 0x7f030010;

    public static final int typec_usb_dp_concrurrency_values = 0x7f030011;

    public static final int usb_dp_concrurrency_choices = 0x7f030012;

    public static final int usb_dp_concrurrency_values = 0x7f030013;

    public static final int wifi_frequency_band_choices = 0x7f030014;

    public static final int wifi_frequency_band_values = 0x7f030015;

    private array() {}
  }

  public static final class color {
    public static final int black = 0x7f060021;

    public static final int purple_200 = 0x7f060242;

    public static final int purple_500 = 0x7f060243;

    public static final int purple_700 = 0x7f060244;

    public static final int teal_200 = 0x7f060252;

    public static final int teal_700 = 0x7f060253;

    public static final int white = 0x7f060259;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f080067;

    public static final int ic_launcher_foreground = 0x7f080068;

    private drawable() {}
  }

  public static final class id {
    public static final int btn_customer_led_0_green_flash = 0x7f090062;

    public static final int btn_customer_led_0_green_hardware_flash = 0x7f090063;

    public static final int btn_customer_led_0_green_on = 0x7f090064;

    public static final int btn_customer_led_0_off = 0x7f090065;

    public static final int btn_customer_led_0_orange_flash = 0x7f090066;

    public static final int btn_customer_led_0_orange_hardware_flash = 0x7f090067;

    public static final int btn_customer_led_0_orange_on = 0x7f090068;

    public static final int btn_customer_led_1_blue_flash = 0x7f090069;

    public static final int btn_customer_led_1_blue_on = 0x7f09006a;

    public static final int btn_customer_led_1_off = 0x7f09006b;

    public static final int btn_customer_led_1_red_flash = 0x7f09006c;

    public static final int btn_customer_led_1_red_on = 0x7f09006d;

    public static final int btn_indication_led_off = 0x7f09006e;

    public static final int btn_indication_led_orange_flash = 0x7f09006f;

    public static final int btn_indication_led_orange_on = 0x7f090070;

    public static final int btn_indication_led_white_flash = 0x7f090071;

    public static final int btn_indication_led_white_hardware_flash = 0x7f090072;

    public static final int btn_indication_led_white_on = 0x7f090073;

    public static final int button = 0x7f090074;

    public static final int button2 = 0x7f090075;

    public static final int button3 = 0x7f090076;

    public static final int customer_led_0_container = 0x7f0900a1;

    public static final int customer_led_0_title = 0x7f0900a2;

    public static final int customer_led_1_container = 0x7f0900a3;

    public static final int customer_led_1_title = 0x7f0900a4;

    public static final int indication_led_container = 0x7f0900fc;

    public static final int indication_led_title = 0x7f0900fd;

    private id() {}
  }

  public static final class layout {
    public static final int activity_lights_led_demo = 0x7f0c001c;

    public static final int activity_main = 0x7f0c001d;

    public static final int activity_nfc = 0x7f0c001e;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0e0000;

    public static final int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static final int advanced_need_setting = 0x7f10001b;

    public static final int app_name = 0x7f10001d;

    public static final int auto_time_format_settings = 0x7f10001f;

    public static final int brightness_title = 0x7f100022;

    public static final int bypass_hint = 0x7f100023;

    public static final int cd_voltage_12v = 0x7f100024;

    public static final int cd_voltage_24v = 0x7f100025;

    public static final int cfd_backlight_launch_button = 0x7f100026;

    public static final int cfd_backlight_off = 0x7f100027;

    public static final int cfd_backlight_on = 0x7f100028;

    public static final int cfd_backlight_switcher_summary = 0x7f100029;

    public static final int cfd_backlight_switcher_title = 0x7f10002a;

    public static final int cfd_backlight_sync_with_settings_app_summary = 0x7f10002b;

    public static final int cfd_backlight_sync_with_settings_app_title = 0x7f10002c;

    public static final int cfd_backlight_title = 0x7f10002d;

    public static final int change_ethernet_link_mode = 0x7f10002e;

    public static final int clear_forced_density = 0x7f100033;

    public static final int customer_led_0 = 0x7f100035;

    public static final int customer_led_1 = 0x7f100036;

    public static final int di_1 = 0x7f100037;

    public static final int disable_brightness_timer = 0x7f100038;

    public static final int disable_ext_touch = 0x7f100039;

    public static final int disable_screen_timeout = 0x7f10003a;

    public static final int disable_uvc_camera = 0x7f10003b;

    public static final int display_port_none = 0x7f10003c;

    public static final int dlg_cancel = 0x7f10003d;

    public static final int dlg_ok = 0x7f10003e;

    public static final int enable_brightness_timer = 0x7f10003f;

    public static final int enable_ext_touch = 0x7f100040;

    public static final int enable_screen_timeout = 0x7f100041;

    public static final int enable_uvc_camera = 0x7f100042;

    public static final int eth_dev_list = 0x7f100044;

    public static final int eth_menu_cancel = 0x7f100045;

    public static final int eth_menu_save = 0x7f100046;

    public static final int eth_proxy_address = 0x7f100047;

    public static final int eth_proxy_settings_launch_button = 0x7f100048;

    public static final int eth_proxy_settings_title = 0x7f100049;

    public static final int ethernet_link_mode_1000mb_full = 0x7f10004a;

    public static final int ethernet_link_mode_100mb_full = 0x7f10004b;

    public static final int ethernet_link_mode_100mb_half = 0x7f10004c;

    public static final int ethernet_link_mode_10mb_full = 0x7f10004d;

    public static final int ethernet_link_mode_10mb_half = 0x7f10004e;

    public static final int ethernet_link_mode_auto = 0x7f10004f;

    public static final int ethernet_settings_title = 0x7f100050;

    public static final int external_hub_typec_disable_not_allow = 0x7f100052;

    public static final int external_led_green_on = 0x7f100053;

    public static final int external_led_off = 0x7f100054;

    public static final int external_led_onoff = 0x7f100055;

    public static final int external_led_red_on = 0x7f100056;

    public static final int external_usb_port_setting_title = 0x7f100057;

    public static final int flip_stand_hub_setting_title = 0x7f10005a;

    public static final int font_size_title = 0x7f10005b;

    public static final int get = 0x7f10005c;

    public static final int gms_restrict_dialog_message = 0x7f10005d;

    public static final int gms_restrict_dialog_title = 0x7f10005e;

    public static final int gms_restrict_settings = 0x7f10005f;

    public static final int gpio_in_1 = 0x7f100060;

    public static final int gpio_in_2 = 0x7f100061;

    public static final int gpio_value_high = 0x7f100062;

    public static final int gpio_value_low = 0x7f100063;

    public static final int hardware_overlay_settings = 0x7f100064;

    public static final int hello_world = 0x7f100065;

    public static final int indication_led = 0x7f100068;

    public static final int inner_light_blue_flash = 0x7f100069;

    public static final int inner_light_blue_on = 0x7f10006a;

    public static final int inner_light_green_flash = 0x7f10006b;

    public static final int inner_light_green_hardware_flash = 0x7f10006c;

    public static final int inner_light_green_on = 0x7f10006d;

    public static final int inner_light_off = 0x7f10006e;

    public static final int inner_light_orange_flash = 0x7f10006f;

    public static final int inner_light_orange_hardware_flash = 0x7f100070;

    public static final int inner_light_orange_on = 0x7f100071;

    public static final int inner_light_red_flash = 0x7f100072;

    public static final int inner_light_red_on = 0x7f100073;

    public static final int inner_light_white_flash = 0x7f100074;

    public static final int inner_light_white_hardware_flash = 0x7f100075;

    public static final int inner_light_white_on = 0x7f100076;

    public static final int io_hub_usb_port_setting_title = 0x7f100077;

    public static final int key_remap_text1 = 0x7f100079;

    public static final int key_remap_text2 = 0x7f10007a;

    public static final int key_remap_title = 0x7f10007b;

    public static final int key_remap_toast1 = 0x7f10007c;

    public static final int key_remap_toast2 = 0x7f10007d;

    public static final int key_wakeup_text1 = 0x7f10007e;

    public static final int key_wakeup_text2 = 0x7f10007f;

    public static final int key_wakeup_title = 0x7f100080;

    public static final int key_wakeup_toast1 = 0x7f100081;

    public static final int key_wakeup_toast2 = 0x7f100082;

    public static final int lights_led_settings_button = 0x7f100084;

    public static final int lights_led_settings_title = 0x7f100085;

    public static final int media_volume_option_title = 0x7f1000a9;

    public static final int multi_display_port_settings = 0x7f1000ce;

    public static final int number = 0x7f1000cf;

    public static final int output = 0x7f1000d0;

    public static final int parameter = 0x7f1000d1;

    public static final int poe_bluetooth_title = 0x7f1000d7;

    public static final int poe_gpio = 0x7f1000d8;

    public static final int poe_hdmi = 0x7f1000d9;

    public static final int poe_menu_restore = 0x7f1000da;

    public static final int poe_not_allow = 0x7f1000db;

    public static final int poe_observer = 0x7f1000dc;

    public static final int poe_power_manager_settings_title = 0x7f1000dd;

    public static final int poe_power_overflow = 0x7f1000de;

    public static final int poe_power_title = 0x7f1000df;

    public static final int poe_restore_progress_text = 0x7f1000e0;

    public static final int poe_restore_progress_title = 0x7f1000e1;

    public static final int poe_settings_button = 0x7f1000e2;

    public static final int poe_wifi_title = 0x7f1000e3;

    public static final int pos_hub_usb_port_setting_title = 0x7f1000e4;

    public static final int pos_stand_hub_setting_title = 0x7f1000e5;

    public static final int pos_stand_no_cfd_hub_setting_title = 0x7f1000e6;

    public static final int power_source_ac = 0x7f1000e7;

    public static final int power_source_poe = 0x7f1000e8;

    public static final int profile_1 = 0x7f1000e9;

    public static final int profile_2 = 0x7f1000ea;

    public static final int profile_3 = 0x7f1000eb;

    public static final int proxy_address = 0x7f1000ec;

    public static final int proxy_error_empty_host_set_port = 0x7f1000ed;

    public static final int proxy_error_empty_port = 0x7f1000ee;

    public static final int proxy_error_invalid_exclusion_list = 0x7f1000ef;

    public static final int proxy_error_invalid_host = 0x7f1000f0;

    public static final int proxy_error_invalid_port = 0x7f1000f1;

    public static final int proxy_exclusionlist = 0x7f1000f2;

    public static final int proxy_port = 0x7f1000f3;

    public static final int proxy_setting = 0x7f1000f4;

    public static final int proxy_settings_title = 0x7f1000f5;

    public static final int proxy_url_hint = 0x7f1000f6;

    public static final int proxy_url_title = 0x7f1000f7;

    public static final int pull_gpio_high = 0x7f1000f8;

    public static final int pull_gpio_low = 0x7f1000f9;

    public static final int ready_to_scan = 0x7f1000fa;

    public static final int reset_to_default = 0x7f1000fb;

    public static final int scan_again = 0x7f1000fc;

    public static final int scan_tip = 0x7f1000fd;

    public static final int screen_density_dialog_message = 0x7f1000fe;

    public static final int screen_density_title = 0x7f1000ff;

    public static final int screen_timeout_title = 0x7f100100;

    public static final int set = 0x7f100102;

    public static final int set_brightness = 0x7f100103;

    public static final int set_brightness_timer = 0x7f100104;

    public static final int set_heap_growth_limit = 0x7f100105;

    public static final int set_heap_size = 0x7f100106;

    public static final int set_profile = 0x7f100107;

    public static final int set_smallestwidth = 0x7f100108;

    public static final int set_usb_boost_mode = 0x7f100109;

    public static final int show_connect_ethernet = 0x7f10010a;

    public static final int show_need_setting = 0x7f10010b;

    public static final int test_bcr = 0x7f10010d;

    public static final int test_bcr_hint = 0x7f10010e;

    public static final int test_cd_open = 0x7f10010f;

    public static final int test_cfd_set_line1 = 0x7f100110;

    public static final int test_idle_mode = 0x7f100111;

    public static final int test_monitor_USBHub = 0x7f100112;

    public static final int test_monitor_USBHub_not = 0x7f100113;

    public static final int test_print_self_test = 0x7f100114;

    public static final int test_print_self_test_2 = 0x7f100115;

    public static final int test_ttyUSB_device = 0x7f100116;

    public static final int touch_through_settings = 0x7f100117;

    public static final int uart_off = 0x7f100118;

    public static final int uart_on = 0x7f100119;

    public static final int update_cd_voltage = 0x7f10011a;

    public static final int usb_debug_mode_settings = 0x7f10011b;

    public static final int usb_dp_concurrency_settings = 0x7f10011c;

    public static final int usb_dp_switch_warning_message = 0x7f10011d;

    public static final int usb_dp_switch_warning_title = 0x7f10011e;

    public static final int usb_port_control_title = 0x7f10011f;

    public static final int usb_port_control_usb_port1_micro_usb = 0x7f100120;

    public static final int usb_port_control_usb_port1_mini_usb = 0x7f100121;

    public static final int usb_port_control_usb_port1_type_a_usb = 0x7f100122;

    public static final int usb_port_control_usb_port2_micro_usb = 0x7f100123;

    public static final int usb_port_control_usb_port2_mini_usb = 0x7f100124;

    public static final int usb_port_control_usb_port2_type_a_usb = 0x7f100125;

    public static final int usb_port_control_usb_port2_type_c_usb = 0x7f100126;

    public static final int usb_port_control_usb_port3_micro_usb = 0x7f100127;

    public static final int usb_port_control_usb_port3_type_a_usb = 0x7f100128;

    public static final int usb_port_control_usb_port4_micro_usb = 0x7f100129;

    public static final int usb_port_control_usb_port4_type_a_usb = 0x7f10012a;

    public static final int usb_port_control_usb_port5_micro_usb = 0x7f10012b;

    public static final int usb_port_control_usb_port5_type_a_usb = 0x7f10012c;

    public static final int usb_port_control_usb_port6_micro_usb = 0x7f10012d;

    public static final int usb_port_control_usb_port6_type_a_usb = 0x7f10012e;

    public static final int usb_port_menu_data_role = 0x7f10012f;

    public static final int usb_port_menu_disable_all_ports = 0x7f100130;

    public static final int usb_port_menu_enable_all_ports = 0x7f100131;

    public static final int usb_port_menu_power_role = 0x7f100132;

    public static final int usb_port_off = 0x7f100133;

    public static final int usb_port_on = 0x7f100134;

    public static final int usb_port_setting_title = 0x7f100135;

    public static final int usb_role_device = 0x7f100136;

    public static final int usb_role_host = 0x7f100137;

    public static final int uvc_camera_warning_message = 0x7f100138;

    public static final int uvc_camera_warning_title = 0x7f100139;

    public static final int value = 0x7f10013a;

    public static final int wifi_dfs_settings = 0x7f10013b;

    public static final int wifi_dfs_settings_summary = 0x7f10013c;

    public static final int wifi_frequency_band_settings = 0x7f10013d;

    public static final int wifi_setting_2_4_band_disabled = 0x7f10013e;

    public static final int wifi_setting_2_4_channel_selection_title = 0x7f10013f;

    public static final int wifi_setting_5_band_disabled = 0x7f100140;

    public static final int wifi_setting_5_channel_selection_title = 0x7f100141;

    public static final int wifi_setting_additional_demo = 0x7f100142;

    public static final int wifi_setting_additional_title = 0x7f100143;

    public static final int wifi_setting_band_selection_category = 0x7f100144;

    public static final int wifi_setting_channel_appendsummary = 0x7f100145;

    public static final int wifi_setting_channel_selection_summary = 0x7f100146;

    public static final int wifi_setting_country_selection_title = 0x7f100147;

    public static final int wifi_setting_country_selection_warning = 0x7f100148;

    public static final int wifi_setting_country_selection_warning_title = 0x7f100149;

    public static final int wifi_setting_country_summary_acquired_country = 0x7f10014a;

    public static final int wifi_setting_country_summary_auto = 0x7f10014b;

    public static final int wifi_setting_enable_wifi_title = 0x7f10014c;

    public static final int wifi_setting_frequency_band_error = 0x7f10014d;

    public static final int wifi_setting_frequency_band_summary = 0x7f10014e;

    public static final int wifi_setting_frequency_band_title = 0x7f10014f;

    private string() {}
  }

  public static final class style {
    public static final int Theme_SADemo = 0x7f11025d;

    private style() {}
  }

  public static final class xml {
    public static final int device_filter = 0x7f130000;

    private xml() {}
  }
}

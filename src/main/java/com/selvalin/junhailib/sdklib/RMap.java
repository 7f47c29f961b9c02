package com.selvalin.junhailib.sdklib;

/**
 * The SDK's resource ids by name; each equals the aapt-made R field of the same name.
 */
public final class RMap {
    public static final class layout {
        public static final int activity_jh_login = R.layout.activity_jh_login;
        public static final int fragment_jh_enter_sms_code = R.layout.fragment_jh_enter_sms_code;
        public static final int fragment_jh_login = R.layout.fragment_jh_login;
        public static final int fragment_jh_new_password = R.layout.fragment_jh_new_password;
        public static final int fragment_jh_reset_pwd = R.layout.fragment_jh_reset_pwd;
        public static final int fragment_jh_sign_up = R.layout.fragment_jh_sign_up;
        public static final int fragment_jh_sign_up_enter_sms_code = R.layout.fragment_jh_sign_up_enter_sms_code;
        public static final int simple_spinner_dropdown_item = R.layout.simple_spinner_dropdown_item;
        public static final int simple_spinner_item = R.layout.simple_spinner_item;
    }

    public static final class id {
        public static final int jh_enter_sms_code_btn = R.id.jh_enter_sms_code_btn;
        public static final int jh_enter_sms_code_edit = R.id.jh_enter_sms_code_edit;
        public static final int jh_enter_sms_code_tooltipframelayout = R.id.jh_enter_sms_code_tooltipframelayout;
        public static final int jh_frame_container = R.id.jh_frame_container;
        public static final int jh_login_btn_forget_pwd = R.id.jh_login_btn_forget_pwd;
        public static final int jh_login_btn_login = R.id.jh_login_btn_login;
        public static final int jh_login_btn_one_click_sign_up = R.id.jh_login_btn_one_click_sign_up;
        public static final int jh_login_btn_sign_up = R.id.jh_login_btn_sign_up;
        public static final int jh_login_password_edit = R.id.jh_login_password_edit;
        public static final int jh_login_title_bar_back_btn = R.id.jh_login_title_bar_back_btn;
        public static final int jh_login_tooltipframelayout = R.id.jh_login_tooltipframelayout;
        public static final int jh_login_user_name_edit = R.id.jh_login_user_name_edit;
        public static final int jh_new_password_btn_comfirm = R.id.jh_new_password_btn_comfirm;
        public static final int jh_new_password_edit = R.id.jh_new_password_edit;
        public static final int jh_new_password_retype_edit = R.id.jh_new_password_retype_edit;
        public static final int jh_new_password_tooltipframelayout = R.id.jh_new_password_tooltipframelayout;
        public static final int jh_reset_btn_reset_pwd = R.id.jh_reset_btn_reset_pwd;
        public static final int jh_reset_edit_text_reset_pwd = R.id.jh_reset_edit_text_reset_pwd;
        public static final int jh_reset_tooltipframelayout = R.id.jh_reset_tooltipframelayout;
        public static final int jh_sign_up_btn_comfirm = R.id.jh_sign_up_btn_comfirm;
        public static final int jh_sign_up_enter_sms_code_btn = R.id.jh_sign_up_enter_sms_code_btn;
        public static final int jh_sign_up_enter_sms_code_edit = R.id.jh_sign_up_enter_sms_code_edit;
        public static final int jh_sign_up_enter_sms_code_tooltipframelayout = R.id.jh_sign_up_enter_sms_code_tooltipframelayout;
        public static final int jh_sign_up_one_click = R.id.jh_sign_up_one_click;
        public static final int jh_sign_up_password = R.id.jh_sign_up_password;
        public static final int jh_sign_up_retype_password = R.id.jh_sign_up_retype_password;
        public static final int jh_sign_up_tooltipframelayout = R.id.jh_sign_up_tooltipframelayout;
        public static final int jh_sign_up_type_spinner = R.id.jh_sign_up_type_spinner;
        public static final int jh_sign_up_user_name = R.id.jh_sign_up_user_name;
    }

    public static final class style {
        public static final int JHDialogTheme = R.style.JHDialogTheme;
    }

    public static final class color {
        public static final int holo_blue = R.color.holo_blue;
        public static final int white = R.color.white;
    }

    public static final class array {
        public static final int jh_sign_up_type_spinner = R.array.jh_sign_up_type_spinner;
    }
}

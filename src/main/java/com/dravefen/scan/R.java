package com.dravefen.scan;

public final class R {
    public static final class attr {
        public static final int aspectRatioX = 2130772169;
        public static final int aspectRatioY = 2130772170;
        public static final int fixAspectRatio = 2130772168;
        public static final int guidelines = 2130772167;
        public static final int imageResource = 2130772171;
    }
    public static final class color {
        public static final int possible_result_points = 2131558459;
        public static final int result_text = 2131558470;
        public static final int result_view = 2131558471;
        public static final int viewfinder_mask = 2131558495;
    }
    public static final class drawable {
        public static final int actionbar_save = 2130837587;
        public static final int camera_icon = 2130837593;
        public static final int ic_launcher = 2130837618;
    }
    public static final class id {
        public static final int top = 2131623992;
        public static final int off = 2131624000;
        public static final int on = 2131624001;
        public static final int onTouch = 2131624002;
        public static final int CropOverlayView = 2131624228;
        public static final int ImageView_image = 2131624227;
        public static final int auto_focus = 2131623940;
        public static final int decode = 2131623941;
        public static final int decode_failed = 2131623942;
        public static final int decode_succeeded = 2131623943;
        public static final int launch_product_query = 2131623947;
        public static final int preview_view = 2131624085;
        public static final int qrcode_desc = 2131624201;
        public static final int qr_code_identity_card = 2131624206;
        public static final int qrcode_save = 2131624421;
        public static final int qrcode_view = 2131624200;
        public static final int quit = 2131623950;
        public static final int restart_preview = 2131623951;
        public static final int result_image = 2131624398;
        public static final int result_text = 2131624399;
        public static final int return_scan_result = 2131623952;
        public static final int scan_identity_no = 2131624203;
        public static final int scan_identity_card = 2131624204;
        public static final int scan_image = 2131624208;
        public static final int scan_result = 2131624207;
        public static final int take_picture_identity_card = 2131624205;
        public static final int viewfinder_view = 2131624086;
    }
    public static final class layout {
        public static final int activity_base_capture = 2130903072;
        public static final int activity_qrcode_layout = 2130903098;
        public static final int activity_scan_main = 2130903101;
        public static final int crop_image_view = 2130903108;
        public static final int qrcode_result_main = 2130903178;
    }
    public static final class menu {
        public static final int activity_qrcode_menu = 2131689472;
    }
    public static final class raw {
        public static final int beep = 2131165184;
    }
    public static final class string {
        public static final int app_name = 2131230753;
        public static final int qr_code_indentity_card = 2131230788;
        public static final int qrcode_desc = 2131230789;
        public static final int qrcode_me = 2131230790;
        public static final int save_to_phone = 2131230792;
        public static final int scan_indentity_card = 2131230793;
        public static final int scan_indentity_card_text = 2131230794;
        public static final int scan_indentity_no = 2131230795;
        public static final int scan_indentity_no_text = 2131230796;
        public static final int scan_qrcode_card_text = 2131230797;
        public static final int scan_result = 2131230798;
        public static final int take_picture_indentity_card = 2131230800;
    }
    public static final class style {
        public static final int TranslationDialog = 2131362098;
    }
    public static final class styleable {
        public static final int[] CropImageView = { 2130772167, 2130772168, 2130772169, 2130772170, 2130772171 };
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
    }
}

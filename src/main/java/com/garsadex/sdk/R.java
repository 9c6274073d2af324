package com.garsadex.sdk;

public final class R {
    private R(){}

    public static final class drawable {
        public static final int check_sdk_fail=0x7f080067;
        public static final int fresh_sdk_button=0x7f080078;
        public static final int randcode_sdk_back=0x7f0800a2;
        public static final int shape_sdk_check_fail =0x7f0800ad;
        public static final int shape_sdk_check_fl =0x7f0800ae;
        public static final int shape_sdk_check_runtime =0x7f0800af;
        public static final int shape_sdk_circle_select =0x7f0800b0;
        public static final int toast_bg =0x7f0800b5;
        public static final int toast_cancel3x =0x7f0800b6;
        private drawable(){}
    }

    public static final class color {
        public static final int bg_font_normal =0x7f060024;
        public static final int blue =0x7f06002a;
        public static final int randcode_fail_confirm =0x7f0600a7;
        public static final int randcode_fail_message =0x7f0600a8;
        public static final int randcode_fail_title =0x7f0600a9;
        public static final int randcode_progress =0x7f0600aa;
        public static final int red =0x7f0600ac;
        public static final int toast_bg =0x7f0600ba;
        public static final int white =0x7f0600be;
        private color(){}
    }

    public static final class id {
        public static final int back =0x7f09002a;
        public static final int check_code_fail =0x7f09003e;
        public static final int check_code_fl =0x7f09003f;
        public static final int check_code_progress =0x7f090040;
        public static final int content_layout =0x7f09004c;
        public static final int fresh_randcode =0x7f090084;
        public static final int iv_graphCode =0x7f0900a3;
        public static final int rand_flayout =0x7f0900f5;
        public static final int randcode_imgError =0x7f0900f6;
        public static final int toast_cancel_layout =0x7f090154;
        public static final int toast_message =0x7f090155;
        public static final int tvNum =0x7f090161;
        private id(){}
    }

    public static final class layout {
        public static final int dialog_sdk_graph_check_sdp=0x7f0c0044;

        public static final int randcode_sdk_cricle_view=0x7f0c0061;
        public static final int toast_layout=0x7f0c0067;
        private layout(){}
    }

    public static final class string {
        public static final int info=0x7f0f006d;

        public static final int ok=0x7f0f009e;
        public static final int rand_code_cancel_message =0x7f0f00ab;

        public static final int rand_code_check_fail =0x7f0f00ac;

        public static final int rand_code_null_message=0x7f0f00ad;

        public static final int rand_code_refresh_fali_message=0x7f0f00ae;
        public static final int rand_code_sub_title =0x7f0f00af;

        public static final int rand_code_title=0x7f0f00b0;
        private string(){}
    }

    public static final class style {
        public static final int CornerDialog=0x7f1000c6;


        private style(){}
    }
    public static final class xml{
        public static final int garsadex_file_provider_paths=0x7f120001;

        private xml(){}
    }
}

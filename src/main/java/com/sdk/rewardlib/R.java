package com.sdk.rewardlib;

public final class R {
    private R() {}

    public static final class style {
        public static final int AlertDialogStyle            = 2131492866;
        private style() {}
    }

    public static final class drawable {
        public static final int btn_get_bonus        = 2131099732;
        public static final int btn_grey_exchange    = 2131099733;
        public static final int btn_no_thanks        = 2131099734;
        public static final int close                = 2131099735;
        public static final int gold                 = 2131099778;
        public static final int ic_ad                = 2131099781;
        public static final int ic_gpl_01            = 2131099782;
        public static final int ic_gpl_02            = 2131099783;
        public static final int toast                = 2131099805;

        private drawable() {}
    }

    public static final class layout {
        public static final int notify_toast         = 2131296311;
        public static final int reward_first_layout  = 2131296312;
        public static final int reward_layout_third  = 2131296313;
        public static final int reward_second_layout = 2131296314;

        private layout() {}
    }

    public static final class id {
        public static final int btn_close        = 2131165228;
        public static final int exchange         = 2131165263;
        public static final int getBonus         = 2131165270;
        public static final int iv_image         = 2131165282;
        public static final int layout_content   = 2131165284;
        public static final int llGold           = 2131165291;
        public static final int rlRoot           = 2131165314;
        public static final int tvGold           = 2131165357;
        public static final int tvLimit          = 2131165358;
        public static final int tv_message       = 2131165359;

        private id() {}
    }
}

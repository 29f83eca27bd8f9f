package com.renrenix.rememberdreams;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int blue = 0x7f050023;
        public static int blue2 = 0x7f050024;
        public static int blue3 = 0x7f050025;
        public static int blue4 = 0x7f050026;
        public static int bluelow = 0x7f050027;
        public static int gray1 = 0x7f050049;
        public static int greenlow = 0x7f05004a;
        public static int grey = 0x7f05004b;
        public static int red = 0x7f050064;
        public static int title_color = 0x7f050071;
        public static int white = 0x7f050074;
        public static int yellow = 0x7f050075;
        public static int yellowold = 0x7f050076;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
        public static int heightButton = 0x7f06005e;
        public static int heightButtonLower = 0x7f06005f;
        public static int heightViewDream = 0x7f060060;
        public static int height_bg = 0x7f060061;
        public static int imgDimen = 0x7f060069;
        public static int keyDimen = 0x7f06006a;
        public static int paddingButton = 0x7f06007a;
        public static int paddingButton2 = 0x7f06007b;
        public static int paddingButton3 = 0x7f06007c;
        public static int paddingButtonLow = 0x7f06007d;
        public static int paddingViewDream = 0x7f06007e;
        public static int searchDimen = 0x7f06007f;
        public static int textdimen = 0x7f060080;
        public static int textdimen2 = 0x7f060081;
        public static int textdimen3 = 0x7f060082;
        public static int textdimen4 = 0x7f060083;
        public static int textdimenDream = 0x7f060084;
        public static int textdimenDream2 = 0x7f060085;
        public static int textdimenTitle = 0x7f060086;
        public static int toastTextSize = 0x7f060087;
        public static int widthButton = 0x7f060090;
        public static int width_bg = 0x7f060091;
        public static int width_bg2 = 0x7f060092;

        private dimen() {}
    }

    public static final class drawable {
        public static int add2 = 0x7f07004f;
        public static int add3 = 0x7f070050;
        public static int add_dream = 0x7f070051;
        public static int back = 0x7f070055;
        public static int back2 = 0x7f070056;
        public static int background1 = 0x7f070057;
        public static int background1_old = 0x7f070058;
        public static int background2 = 0x7f070059;
        public static int background3 = 0x7f07005a;
        public static int background4 = 0x7f07005b;
        public static int backtexture = 0x7f07005c;
        public static int book = 0x7f07005d;
        public static int book2 = 0x7f07005e;
        public static int button1 = 0x7f070067;
        public static int button_shadow = 0x7f070068;
        public static int button_shadow2 = 0x7f070069;
        public static int change_bg = 0x7f07006a;
        public static int close_button = 0x7f07006b;
        public static int color_cursor = 0x7f07006c;
        public static int custom_btn2 = 0x7f070080;
        public static int custom_btn3 = 0x7f070081;
        public static int custom_btn_yellow = 0x7f070082;
        public static int custom_btn_yellow_old = 0x7f070083;
        public static int delbutton = 0x7f070084;
        public static int delbuttonold = 0x7f070085;
        public static int dream2 = 0x7f070086;
        public static int dream_ico = 0x7f070087;
        public static int dream_ico2 = 0x7f070088;
        public static int dreamer = 0x7f070089;
        public static int edit_icon = 0x7f07008a;
        public static int empty = 0x7f07008b;
        public static int guide = 0x7f07008e;
        public static int ic_launcher = 0x7f070095;
        public static int ic_launcher_background = 0x7f070096;
        public static int info = 0x7f070097;
        public static int info2 = 0x7f070098;
        public static int key = 0x7f070099;
        public static int key1 = 0x7f07009a;
        public static int lupa = 0x7f07009b;
        public static int meaning = 0x7f07009c;
        public static int meaning2 = 0x7f07009d;
        public static int meaning3 = 0x7f07009e;
        public static int no_ads = 0x7f07009f;
        public static int no_ads2 = 0x7f0700a0;
        public static int pencil = 0x7f0700b0;
        public static int premium = 0x7f0700b1;
        public static int premium2 = 0x7f0700b2;
        public static int question = 0x7f0700b3;
        public static int save = 0x7f0700b4;
        public static int save2 = 0x7f0700b5;
        public static int shape_background1 = 0x7f0700b6;
        public static int share = 0x7f0700b7;
        public static int share1 = 0x7f0700b8;
        public static int trash = 0x7f0700bc;
        public static int view = 0x7f0700bd;
        public static int world = 0x7f0700be;
        public static int world2 = 0x7f0700bf;
        public static int world2old = 0x7f0700c0;
        public static int world_clean = 0x7f0700c1;
        public static int worldold = 0x7f0700c2;

        private drawable() {}
    }

    public static final class id {
        public static int action_settings = 0x7f080037;
        public static int ad_container = 0x7f08003b;
        public static int ad_main = 0x7f08003c;
        public static int add_friend = 0x7f08003e;
        public static int bg_1 = 0x7f080046;
        public static int bg_2 = 0x7f080047;
        public static int bg_3 = 0x7f080048;
        public static int bg_4 = 0x7f080049;
        public static int button2 = 0x7f080051;
        public static int button3 = 0x7f080052;
        public static int buttonGuide = 0x7f080053;
        public static int buttonKey = 0x7f080054;
        public static int buttonSave = 0x7f080056;
        public static int buttonShare = 0x7f080057;
        public static int button_analyse = 0x7f080058;
        public static int button_back = 0x7f080059;
        public static int buttons = 0x7f08005a;
        public static int change_bg = 0x7f08005c;
        public static int close_dialog = 0x7f080060;
        public static int code_text = 0x7f080061;
        public static int current_code = 0x7f080065;
        public static int days_2 = 0x7f080069;
        public static int desc_2 = 0x7f08006c;
        public static int dialogButtonCancel = 0x7f08006d;
        public static int dialogButtonOK = 0x7f08006e;
        public static int dialogButtonOk = 0x7f08006f;
        public static int dialogButtonSearch = 0x7f080070;
        public static int dialogButtonThird = 0x7f080071;
        public static int dialogButtonfirst = 0x7f080072;
        public static int dialogButtonsecond = 0x7f080073;
        public static int dialogDeleteAreYouSure = 0x7f080074;
        public static int dialogDeleteTitle = 0x7f080075;
        public static int dialogDreamBody = 0x7f080076;
        public static int dialogDreamMeaning = 0x7f080077;
        public static int dialogDreamMeaningTitle = 0x7f080078;
        public static int dialogDreamTitle = 0x7f080079;
        public static int dialogHint = 0x7f08007a;
        public static int dialogSecureCode = 0x7f08007b;
        public static int dialogTitleSettings = 0x7f08007c;
        public static int dialog_hint = 0x7f08007e;
        public static int dialog_tasks = 0x7f08007f;
        public static int dialog_title = 0x7f080080;
        public static int donate_2 = 0x7f080082;
        public static int dream_time = 0x7f080083;
        public static int editTextBody = 0x7f080084;
        public static int edittext_code = 0x7f080087;
        public static int edtextPass1 = 0x7f080088;
        public static int edtextPass2 = 0x7f080089;
        public static int edtextPass3 = 0x7f08008a;
        public static int edtextSearch = 0x7f08008b;
        public static int edtextTitle = 0x7f08008c;
        public static int float_info = 0x7f080090;
        public static int icon_hint = 0x7f080099;
        public static int img_delete = 0x7f08009d;
        public static int info_ads = 0x7f08009f;
        public static int info_length = 0x7f0800a0;
        public static int layoutDialog = 0x7f0800a3;
        public static int layout_actions = 0x7f0800a4;
        public static int layout_add_dream = 0x7f0800a5;
        public static int layout_analyse = 0x7f0800a6;
        public static int layout_body = 0x7f0800a7;
        public static int layout_code = 0x7f0800a8;
        public static int layout_dialog = 0x7f0800a9;
        public static int layout_dreams = 0x7f0800aa;
        public static int layout_mean = 0x7f0800ab;
        public static int layout_mydreams = 0x7f0800ac;
        public static int layout_options = 0x7f0800ad;
        public static int layout_share = 0x7f0800ae;
        public static int layout_title = 0x7f0800af;
        public static int layout_worlddreams = 0x7f0800b0;
        public static int linear_ok = 0x7f0800b4;
        public static int listImgDel = 0x7f0800b5;
        public static int listImgEdit = 0x7f0800b6;
        public static int listImgMakePublic = 0x7f0800b7;
        public static int listImgMean = 0x7f0800b8;
        public static int listImgShare = 0x7f0800b9;
        public static int listImgView = 0x7f0800ba;
        public static int listTV = 0x7f0800bc;
        public static int listTV2 = 0x7f0800bd;
        public static int listViewMain = 0x7f0800be;
        public static int list_friends = 0x7f0800bf;
        public static int list_image = 0x7f0800c0;
        public static int list_item = 0x7f0800c1;
        public static int ln_bg_1 = 0x7f0800c2;
        public static int ln_bg_2 = 0x7f0800c3;
        public static int new_username = 0x7f0800c8;
        public static int no_ads = 0x7f0800c9;
        public static int price_2 = 0x7f0800d5;
        public static int relLayoutMain = 0x7f0800d9;
        public static int rel_layout_buttons = 0x7f0800da;
        public static int textToast = 0x7f08010c;
        public static int textviewDescription = 0x7f08010d;
        public static int title = 0x7f08010f;
        public static int title_activity = 0x7f080111;
        public static int title_container = 0x7f080112;
        public static int to_inflate = 0x7f080114;
        public static int toast_layout_root = 0x7f080115;
        public static int tv_add = 0x7f080118;
        public static int tv_nodreams = 0x7f080119;
        public static int tv_user = 0x7f08011a;
        public static int user_container = 0x7f08011f;
        public static int user_name = 0x7f080120;

        private id() {}
    }

    public static final class layout {
        public static int activity_list_dreams = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int custom_dialog_ask_question = 0x7f0b0022;
        public static int custom_dialog_askpassword = 0x7f0b0023;
        public static int custom_dialog_del_dream = 0x7f0b0024;
        public static int custom_dialog_guide = 0x7f0b0025;
        public static int custom_dialog_info = 0x7f0b0026;
        public static int custom_dialog_search = 0x7f0b0027;
        public static int custom_dialog_setpassword = 0x7f0b0028;
        public static int custom_dialog_settings = 0x7f0b0029;
        public static int custom_dialog_show_info = 0x7f0b002a;
        public static int custom_dialog_threebuttons = 0x7f0b002b;
        public static int custom_dialog_twobuttons = 0x7f0b002c;
        public static int custom_dialog_view_dream = 0x7f0b002d;
        public static int dialog_ad_free = 0x7f0b002e;
        public static int dialog_change_name = 0x7f0b002f;
        public static int dialog_choose_back = 0x7f0b0030;
        public static int dialog_friends = 0x7f0b0031;
        public static int list_friends = 0x7f0b0034;
        public static int list_image = 0x7f0b0035;
        public static int toast_layout = 0x7f0b0041;

        private layout() {}
    }

    public static final class menu {
        public static int main = 0x7f0c0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {}
    }

    public static final class string {
        public static int action_settings = 0x7f0f001b;
        public static int addNewDream = 0x7f0f001c;
        public static int addWordsToSearch = 0x7f0f001d;
        public static int add_friend = 0x7f0f001e;
        public static int add_friend_search = 0x7f0f001f;
        public static int ads_freed = 0x7f0f0020;
        public static int app_name = 0x7f0f0022;
        public static int areYouSure = 0x7f0f0023;
        public static int areYouSureClean = 0x7f0f0024;
        public static int cancel = 0x7f0f002c;
        public static int cannot_be_processed = 0x7f0f002d;
        public static int cat_donate = 0x7f0f002e;
        public static int checkConex = 0x7f0f002f;
        public static int check_meaning = 0x7f0f0030;
        public static int choose_back = 0x7f0f0031;
        public static int chooseaction = 0x7f0f0032;
        public static int close = 0x7f0f0033;
        public static int com_crashlytics_android_build_id = 0x7f0f0034;
        public static int connectingServer = 0x7f0f0047;
        public static int could_not_save = 0x7f0f0049;
        public static int curr_code = 0x7f0f004a;
        public static int default_web_client_id = 0x7f0f004b;
        public static int del_friend = 0x7f0f004c;
        public static int del_friend2 = 0x7f0f004d;
        public static int delete = 0x7f0f004e;
        public static int deleteDream = 0x7f0f004f;
        public static int delete_dreams = 0x7f0f0050;
        public static int dream = 0x7f0f0051;
        public static int dreamAdded = 0x7f0f0052;
        public static int dreamCantBeBlank = 0x7f0f0053;
        public static int dreamDeleted = 0x7f0f0054;
        public static int dreamHere = 0x7f0f0055;
        public static int dreamIsPublic = 0x7f0f0056;
        public static int dreamNowPublic = 0x7f0f0057;
        public static int dreamUpdated = 0x7f0f0058;
        public static int dream_guide = 0x7f0f0059;
        public static int dreamsFound = 0x7f0f005a;
        public static int dreams_deleted = 0x7f0f005b;
        public static int dreams_have_been_saved = 0x7f0f005c;
        public static int dreams_loaded = 0x7f0f005d;
        public static int dreams_saved = 0x7f0f005e;
        public static int editDream = 0x7f0f005f;
        public static int editMeaning = 0x7f0f0060;
        public static int err_conn_del = 0x7f0f0061;
        public static int error_calling_server = 0x7f0f0062;
        public static int error_loading = 0x7f0f0063;
        public static int error_loading2 = 0x7f0f0064;
        public static int error_public = 0x7f0f0065;
        public static int error_show_purchase = 0x7f0f0066;
        public static int fail_delete = 0x7f0f0067;
        public static int free_ad = 0x7f0f006b;
        public static int free_ad_desc = 0x7f0f006c;
        public static int free_ad_desc2 = 0x7f0f006d;
        public static int friendDeleted = 0x7f0f006e;
        public static int friend_list = 0x7f0f006f;
        public static int friend_not_found = 0x7f0f0070;
        public static int ga_trackingId = 0x7f0f0071;
        public static int gcm_defaultSenderId = 0x7f0f0072;
        public static int google_api_key = 0x7f0f0073;
        public static int google_app_id = 0x7f0f0074;
        public static int google_crash_reporting_api_key = 0x7f0f0075;
        public static int got_it = 0x7f0f0076;
        public static int grats_purchase = 0x7f0f0077;
        public static int grok = 0x7f0f0078;
        public static int hello_world = 0x7f0f0079;
        public static int info = 0x7f0f007a;
        public static int info_ads = 0x7f0f007b;
        public static int info_text = 0x7f0f007c;
        public static int insertPassword = 0x7f0f007d;
        public static int insert_code = 0x7f0f007e;
        public static int invalid_requests = 0x7f0f007f;
        public static int load_dreams = 0x7f0f0080;
        public static int makeDreamPublic = 0x7f0f0081;
        public static int makeDreamPublicSure = 0x7f0f0082;
        public static int meaning2 = 0x7f0f0083;
        public static int my_dream = 0x7f0f0084;
        public static int my_username = 0x7f0f0085;
        public static int name_update_error = 0x7f0f0086;
        public static int name_update_error2 = 0x7f0f0087;
        public static int name_updated = 0x7f0f0088;
        public static int newPasswordSet = 0x7f0f008c;
        public static int newPasswordString = 0x7f0f008d;
        public static int no = 0x7f0f008e;
        public static int noDreams = 0x7f0f008f;
        public static int noDreamsFound = 0x7f0f0090;
        public static int no_dreams_found = 0x7f0f0091;
        public static int no_dreams_friend = 0x7f0f0092;
        public static int no_dreams_yet = 0x7f0f0093;
        public static int not_valid_code = 0x7f0f0094;
        public static int numbersAndLetters = 0x7f0f0098;
        public static int ok = 0x7f0f00a1;
        public static int one_time = 0x7f0f00a2;
        public static int othersDreams = 0x7f0f00a3;
        public static int passNoMatch = 0x7f0f00a4;
        public static int pass_rem = 0x7f0f00a5;
        public static int passwordremoved = 0x7f0f00a6;
        public static int please_insert_code = 0x7f0f00a7;
        public static int prem_version = 0x7f0f00a8;
        public static int premium_no_connex = 0x7f0f00a9;
        public static int project_id = 0x7f0f00aa;
        public static int protectDreams = 0x7f0f00ab;
        public static int protectDreamsBody = 0x7f0f00ac;
        public static int providePass = 0x7f0f00ad;
        public static int removepassword = 0x7f0f00ae;
        public static int save = 0x7f0f00b6;
        public static int save_changes = 0x7f0f00b7;
        public static int save_dreams = 0x7f0f00b8;
        public static int save_load_desc = 0x7f0f00b9;
        public static int search = 0x7f0f00ba;
        public static int searchDreams = 0x7f0f00bb;
        public static int setNewPassword = 0x7f0f00bd;
        public static int share = 0x7f0f00be;
        public static int thisWillDeleteDreams = 0x7f0f00c0;
        public static int thisWillRemovePass = 0x7f0f00c1;
        public static int time_wait = 0x7f0f00c2;
        public static int titleHere = 0x7f0f00c3;
        public static int update = 0x7f0f00c4;
        public static int username = 0x7f0f00c5;
        public static int viewDreams = 0x7f0f00c6;
        public static int viewdIn = 0x7f0f00c7;
        public static int viewdInClean = 0x7f0f00c8;
        public static int wait_analyse = 0x7f0f00c9;
        public static int wait_analyse2 = 0x7f0f00ca;
        public static int wait_analyse3 = 0x7f0f00cb;
        public static int wrongPassword = 0x7f0f00cd;
        public static int yes = 0x7f0f00ce;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f100005;
        public static int AppTheme = 0x7f100006;
        public static int CustomProgressDialog = 0x7f1000a3;
        public static int FullHeightDialog = 0x7f1000a4;
        public static int btnStyleCloud = 0x7f100163;
        public static int btnStyleYellow = 0x7f100164;

        private style() {}
    }

    public static final class xml {
        public static int global_tracker = 0x7f120002;

        private xml() {}
    }
}

package com.calbero.onlinenotepad;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int card_elevation_animator=2130837528;

    public static int enter=2130837533;

    public static int exit=2130837534;

    public static int pop_enter=2130837551;

    public static int pop_exit=2130837552;
  }

  public static final class array {
    private array() {}

    public static int exported_filename_list=2130903044;

    public static int exported_filename_list_values=2130903045;

    public static int font_size_list=2130903046;

    public static int font_size_list_values=2130903047;

    public static int reply_entries=2130903049;

    public static int reply_values=2130903050;

    public static int sort_by_list=2130903051;

    public static int sort_by_list_values=2130903052;

    public static int theme_list=2130903053;

    public static int theme_list_dark=2130903054;

    public static int theme_list_values=2130903055;

    public static int theme_list_values_dark=2130903056;
  }

  public static final class color {
    private color() {}

    public static int app_shortcut_bg=2131099677;

    public static int close_button=2131099697;

    public static int ic_launcher_adaptive_bg=2131099746;

    public static int md_theme_dark_background=2131100517;

    public static int md_theme_dark_error=2131100518;

    public static int md_theme_dark_onBackground=2131100519;

    public static int md_theme_dark_onError=2131100520;

    public static int md_theme_dark_onPrimary=2131100521;

    public static int md_theme_dark_onPrimaryContainer=2131100522;

    public static int md_theme_dark_onSecondary=2131100523;

    public static int md_theme_dark_onSecondaryContainer=2131100524;

    public static int md_theme_dark_onSurface=2131100525;

    public static int md_theme_dark_onSurfaceVariant=2131100526;

    public static int md_theme_dark_primary=2131100527;

    public static int md_theme_dark_primaryContainer=2131100528;

    public static int md_theme_dark_secondary=2131100529;

    public static int md_theme_dark_secondaryContainer=2131100530;

    public static int md_theme_dark_surface=2131100531;

    public static int md_theme_dark_surfaceVariant=2131100532;

    public static int md_theme_light_background=2131100533;

    public static int md_theme_light_error=2131100534;

    public static int md_theme_light_onBackground=2131100535;

    public static int md_theme_light_onError=2131100536;

    public static int md_theme_light_onPrimary=2131100537;

    public static int md_theme_light_onPrimaryContainer=2131100538;

    public static int md_theme_light_onSecondary=2131100539;

    public static int md_theme_light_onSecondaryContainer=2131100540;

    public static int md_theme_light_onSurface=2131100541;

    public static int md_theme_light_onSurfaceVariant=2131100542;

    public static int md_theme_light_primary=2131100543;

    public static int md_theme_light_primaryContainer=2131100544;

    public static int md_theme_light_secondary=2131100545;

    public static int md_theme_light_secondaryContainer=2131100546;

    public static int md_theme_light_surface=2131100547;

    public static int md_theme_light_surfaceVariant=2131100548;

    public static int navbar_color_dark=2131100604;

    public static int navbar_color_light=2131100605;

    public static int navbar_divider_color_dark=2131100606;

    public static int navbar_divider_color_light=2131100607;

    public static int note_background=2131100608;

    public static int note_selected_bg=2131100609;

    public static int note_selected_stroke=2131100610;

    public static int primary=2131100615;

    public static int primary_dark=2131100616;

    public static int text_color_hint=2131100637;

    public static int text_color_primary=2131100638;

    public static int text_color_secondary=2131100639;

    public static int window_background=2131100642;

    public static int window_background_dark=2131100643;
  }

  public static final class dimen {
    private dimen() {}

    public static int action_bar_elevation=2131165265;

    public static int activity_horizontal_margin=2131165266;

    public static int activity_vertical_margin=2131165267;

    public static int fab_padding=2131165333;

    public static int main_activity_margins=2131165962;

    public static int note_list_elevation=2131166198;

    public static int note_list_elevation_land=2131166199;

    public static int note_view_edit_elevation=2131166200;

    public static int note_view_edit_elevation_land=2131166201;

    public static int padding_left_right=2131166217;

    public static int padding_left_right_print=2131166218;

    public static int padding_top_bottom=2131166219;

    public static int padding_top_bottom_date=2131166220;

    public static int padding_top_bottom_print=2131166221;
  }

  public static final class drawable {
    private drawable() {}

    public static int brand_awareness_24px=2131230841;

    public static int close_24px=2131230850;

    public static int content_copy_24px=2131230851;

    public static int delete_24px=2131230852;

    public static int file_export_24px=2131230858;

    public static int ic_action_discard=2131230861;

    public static int ic_action_edit=2131230862;

    public static int ic_action_new=2131230863;

    public static int ic_action_save=2131230864;

    public static int ic_action_sd_storage=2131230865;

    public static int ic_action_share=2131230866;

    public static int ic_mode_edit_black_24dp=2131230883;

    public static int ic_playlist_add_check_black_24dp=2131230889;

    public static int ic_recents_logo=2131230890;

    public static int ic_select_all_black_24dp=2131230892;

    public static int notepad_logo=2131230953;

    public static int selectable_background=2131230968;

    public static int shortcut_icon=2131230970;

    public static int shortcut_icon_background=2131230971;

    public static int title_24px=2131230973;
  }

  public static final class font {
    private font() {}

    public static int caveat=2131296256;

    public static int lobster=2131296257;

    public static int lora=2131296258;

    public static int opensans=2131296259;

    public static int oswald=2131296260;

    public static int roboto=2131296261;
  }

  public static final class id {
    private id() {}

    public static int action_about=2131361845;

    public static int action_copy_text=2131361855;

    public static int action_delete=2131361856;

    public static int action_edit=2131361858;

    public static int action_edit_title=2131361859;

    public static int action_export=2131361860;

    public static int action_export_pdf=2131361861;

    public static int action_feedback=2131361862;

    public static int action_help=2131361863;

    public static int action_import=2131361865;

    public static int action_others=2131361871;

    public static int action_page=2131361872;

    public static int action_print=2131361873;

    public static int action_save=2131361874;

    public static int action_search=2131361875;

    public static int action_select_all=2131361876;

    public static int action_settings=2131361877;

    public static int action_share=2131361878;

    public static int action_speak=2131361879;

    public static int action_start_selection=2131361880;

    public static int action_support=2131361881;

    public static int action_token=2131361883;

    public static int button_floating_action=2131361922;

    public static int button_floating_action_welcome=2131361923;

    public static int card_view=2131361928;

    public static int content=2131361952;

    public static int dialogMessage=2131361977;

    public static int editText1=2131362000;

    public static int editTitleInput=2131362001;

    public static int edit_title_input=2131362004;

    public static int empty=2131362007;

    public static int imageView=2131362064;

    public static int layoutMain=2131362078;

    public static int layoutNoteEdit=2131362079;

    public static int layoutNoteList=2131362080;

    public static int layoutNoteView=2131362081;

    public static int migration_message=2131362123;

    public static int noteList=2131362173;

    public static int noteViewEdit=2131362174;

    public static int note_date=2131362175;

    public static int note_title=2131362176;

    public static int parent_layout=2131362210;

    public static int policy=2131362218;

    public static int recyclerView=2131362231;

    public static int scrollView=2131362251;

    public static int scrollView1=2131362252;

    public static int settings=2131362269;

    public static int swipe_layout=2131362311;

    public static int textView=2131362336;

    public static int token_dialog=2131362352;

    public static int toolbar=2131362353;

    public static int touch_button=2131362357;
  }

  public static final class layout {
    private layout() {}

    public static int activity_login=2131558428;

    public static int activity_main=2131558429;

    public static int activity_note_edit=2131558430;

    public static int dialog_edit_title=2131558447;

    public static int dialog_layout=2131558448;

    public static int dialog_migration=2131558449;

    public static int fragment_dialogs=2131558452;

    public static int fragment_note_edit=2131558453;

    public static int fragment_note_list=2131558454;

    public static int fragment_note_view=2131558455;

    public static int fragment_welcome_alt=2131558456;

    public static int item_note=2131558460;

    public static int settings_activity=2131558548;
  }

  public static final class menu {
    private menu() {}

    public static int cab_menu=2131689472;

    public static int context_menu=2131689473;

    public static int main=2131689474;

    public static int note_edit=2131689475;

    public static int note_view=2131689476;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=2131755008;

    public static int ic_launcher_round=2131755009;

    public static int ic_menu_compose=2131755010;

    public static int ic_menu_delete=2131755011;

    public static int ic_menu_edit=2131755012;

    public static int ic_menu_revert=2131755013;

    public static int ic_menu_save=2131755014;

    public static int live_folder_notes=2131755015;
  }

  public static final class string {
    private string() {}

    public static int action_cancel=2131886107;

    public static int action_close=2131886108;

    public static int action_copy_text=2131886109;

    public static int action_delete=2131886110;

    public static int action_discard=2131886111;

    public static int action_edit=2131886112;

    public static int action_edit_title=2131886113;

    public static int action_export=2131886114;

    public static int action_export_filename=2131886115;

    public static int action_export_pdf=2131886116;

    public static int action_font_size=2131886117;

    public static int action_install=2131886118;

    public static int action_new=2131886119;

    public static int action_no_thanks=2131886120;

    public static int action_page=2131886121;

    public static int action_print=2131886122;

    public static int action_save=2131886123;

    public static int action_search=2131886124;

    public static int action_select_all=2131886125;

    public static int action_settings=2131886126;

    public static int action_share=2131886127;

    public static int action_sort_by=2131886128;

    public static int action_speak=2131886129;

    public static int action_start_selection=2131886130;

    public static int action_theme=2131886131;

    public static int app_mail=2131886133;

    public static int app_name=2131886134;

    public static int biometric_login=2131886136;

    public static int biometrics=2131886137;

    public static int cab_note_selected=2131886143;

    public static int cab_notes_selected=2131886144;

    public static int changes_discarded=2131886152;

    public static int check_for_updates=2131886156;

    public static int cloud=2131886158;

    public static int default_notification_channel_id=2131886162;

    public static int dialog_about_message=2131886163;

    public static int dialog_about_title=2131886164;

    public static int dialog_are_you_sure=2131886165;

    public static int dialog_delete_button_title=2131886166;

    public static int dialog_delete_button_title_plural=2131886167;

    public static int dialog_save_button_title=2131886168;

    public static int dialog_save_changes=2131886169;

    public static int disable_cloud=2131886170;

    public static int document=2131886171;

    public static int double_tap=2131886172;

    public static int draft_restored=2131886173;

    public static int draft_saved=2131886174;

    public static int edit_note=2131886175;

    public static int edit_text=2131886176;

    public static int edit_title_hint=2131886177;

    public static int empty_note=2131886178;

    public static int error_deleting_note=2131886180;

    public static int error_exporting_notes=2131886181;

    public static int error_importing_notes=2131886183;

    public static int error_loading_list=2131886184;

    public static int error_loading_note=2131886185;

    public static int exit_dialog=2131886186;

    public static int failed_to_save=2131886191;

    public static int feedback=2131886192;

    public static int first_run=2131886200;

    public static int first_view=2131886201;

    public static int help=2131886205;

    public static int import_notes=2131886208;

    public static int link_cloud_account=2131886210;

    public static int loading_external_file=2131886211;

    public static int migration_failed=2131886251;

    public static int migration_in_progress=2131886252;

    public static int migration_success=2131886253;

    public static int no=2131886322;

    public static int no_notes_found=2131886323;

    public static int no_notes_to_delete=2131886324;

    public static int no_notes_to_export=2131886325;

    public static int no_notes_to_select=2131886326;

    public static int note_deleted=2131886328;

    public static int note_exported_to=2131886329;

    public static int note_imported_successfully=2131886330;

    public static int note_saved=2131886331;

    public static int note_text_copied=2131886332;

    public static int notes_deleted=2131886333;

    public static int notes_exported_to=2131886334;

    public static int notes_imported_successfully=2131886335;

    public static int ok=2131886336;

    public static int others_app=2131886337;

    public static int permission_denied=2131886343;

    public static int policy=2131886344;

    public static int policy_text=2131886345;

    public static int pref_summary_skip_exit_confirmation=2131886346;

    public static int pref_title_direct_edit=2131886347;

    public static int pref_title_direct_scroll=2131886348;

    public static int pref_title_markdown=2131886349;

    public static int pref_title_show_date=2131886350;

    public static int pref_title_show_dialogs=2131886351;

    public static int pref_title_skip_exit_confirmation=2131886352;

    public static int press_twice=2131886354;

    public static int send_to=2131886359;

    public static int support=2131886364;

    public static int theme_black=2131886365;

    public static int theme_system=2131886366;

    public static int token=2131886367;

    public static int tts_not_available=2131886368;

    public static int view_note=2131886371;
  }

  public static final class style {
    private style() {}

    public static int Theme_Notepad=2131952349;

    public static int Theme_Notepad_Base=2131952350;

    public static int Theme_Notepad_Dialog=2131952351;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules=2132082688;

    public static int root_preferences=2132082693;

    public static int settings_preferences_md=2132082694;

    public static int shortcuts=2132082695;
  }
}

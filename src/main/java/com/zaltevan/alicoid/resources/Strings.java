/*
 * Maps 222 string names to int constants that fill 2131296256 to 2131296477, each value used once,
 * so no two names share an entry. Lines are sorted by name in character-code order, with capitals
 * before lower case, as addTextTitle before addtext shows, while values follow another order. Each
 * field is a static final int set from a constant, so Java copies its value into each class that
 * reads it, and such a class keeps an older value until it is rebuilt. Related names don't imply
 * related values, so each has to be read by its own field.
 */
package com.zaltevan.alicoid.resources;

/** String definitions.  
 <p>Item type: string
*/
public final class Strings {

    /**
     * about is 2131296376 here but 2130903040 in Layout; fields of the same name in different
     * classes hold unrelated values, so the class has to be named at each use.
     */
    public final static int about=2131296376;
    public final static int addMacMessage=2131296385;
    public final static int addMacTitle=2131296384;
    public final static int addTextTitle=2131296350;
    public final static int addtext=2131296351;
    /**
     * app_name holds the lowest value, 2131296256; the next two values belong to no_stt
     * (2131296257) and stt_must_be_installed (2131296258), so neighbours in value are spread
     * across the listing.
     */
    public final static int app_name=2131296256;
    public final static int autostart_summary=2131296317;
    /**
     * Most settings pairs put the _title field one below its _summary, as autostart_title
     * 2131296316 and autostart_summary 2131296317, and likewise beep, dialogmode, keepScreenOn and
     * tts; this can't be used to compute one from the other, since choose_calendar_title breaks
     * it.
     */
    public final static int autostart_title=2131296316;
    public final static int beepFile_summary=2131296383;
    public final static int beepFile_title=2131296382;
    public final static int beep_summary=2131296367;
    public final static int beep_title=2131296366;
    /**
     * bindings starts a late run: 2131296459 for bindings, 2131296460 to 2131296462 for
     * pref_fhem_title, pref_apps_title and pref_contacts_title, then 2131296471 to 2131296474 for
     * bindings_none and the three bindings_hint_ fields in apps, contacts, fhem order.
     */
    public final static int bindings=2131296459;
    public final static int bindings_hint_apps=2131296472;
    public final static int bindings_hint_contacts=2131296473;
    public final static int bindings_hint_fhem=2131296474;
    public final static int bindings_none=2131296471;
    public final static int call_type_mismatch=2131296282;
    public final static int calling=2131296279;
    public final static int cancel=2131296353;
    public final static int choose_calendar_dialogtitle=2131296448;
    public final static int choose_calendar_summary=2131296449;
    /**
     * choose_calendar_title, 2131296450, sits one above choose_calendar_summary, 2131296449, and
     * two above choose_calendar_dialogtitle, 2131296448, the reverse of the title-below-summary
     * order most pairs show.
     */
    public final static int choose_calendar_title=2131296450;
    public final static int choose_mail=2131296306;
    public final static int choose_number=2131296278;
    public final static int choose_picture=2131296403;
    public final static int clipError=2131296398;
    public final static int confirm_status_update=2131296276;
    public final static int contact_not_found=2131296302;
    public final static int contact_not_found_show_list=2131296277;
    public final static int contact_saved=2131296310;
    /**
     * The context_menu_ values are split: copy, remove and title hold 2131296337 to 2131296339,
     * toast_copy and toast_copy_error take 2131296340 and 2131296341, remove_all and edit follow
     * at 2131296343 and 2131296344, and share and suggest stand apart at 2131296373 and
     * 2131296374.
     */
    public final static int context_menu_copy=2131296337;
    public final static int context_menu_edit=2131296344;
    public final static int context_menu_remove=2131296338;
    public final static int context_menu_remove_all=2131296343;
    public final static int context_menu_share=2131296373;
    public final static int context_menu_suggest=2131296374;
    public final static int context_menu_title=2131296339;
    public final static int correctionSave=2131296347;
    public final static int correctionTitleBot=2131296349;
    public final static int correctionTitleUser=2131296348;
    public final static int couldnt_find_app=2131296287;
    public final static int couldnt_find_app_show_list=2131296286;
    public final static int couldnt_find_device=2131296463;
    public final static int couldnt_start_app=2131296285;
    public final static int dbak=2131296404;
    public final static int dbas=2131296405;
    public final static int device_alias_saved=2131296465;
    public final static int device_list_title=2131296467;
    public final static int dialogmode_summary=2131296320;
    public final static int dialogmode_title=2131296319;
    public final static int dropbox_update_error=2131296402;
    public final static int dropbox_update_ok=2131296401;
    public final static int empty_description=2131296311;
    public final static int enter_license=2131296355;
    public final static int enter_license_title=2131296354;
    public final static int error=2131296451;
    public final static int errorAPIversion=2131296436;
    public final static int error_android_version_doesnt_support_calendar=2131296292;
    public final static int error_communicator=2131296305;
    public final static int error_couldnt_find_activity=2131296359;
    public final static int error_couldnt_find_maps=2131296294;
    public final static int error_couldnt_find_navigation=2131296297;
    public final static int error_couldnt_start_navigation=2131296298;
    public final static int error_device_doesnt_support_alarm=2131296289;
    public final static int error_device_doesnt_support_alarm_samsung=2131296291;
    public final static int error_device_doesnt_support_calendar=2131296293;
    public final static int error_didnt_understand=2131296290;
    public final static int error_maps_crashed=2131296295;
    public final static int error_no_andfhem=2131296468;
    public final static int error_no_mail=2131296307;
    public final static int error_no_phone=2131296281;
    public final static int error_no_position=2131296275;
    public final static int error_pic_not_found=2131296446;
    public final static int error_while_building_sms=2131296301;
    public final static int error_while_sending_sms=2131296300;
    /**
     * The six event_ constants fill 2131296440 to 2131296445, but the allday variants don't sit on
     * one side: the default allday value ends 441 against 440 for default, while today allday ends
     * 442 against 443 and tomorrow allday 444 against 445.
     */
    public final static int event_default_allday_pattern=2131296441;
    public final static int event_default_pattern=2131296440;
    public final static int event_today=2131296443;
    public final static int event_today_allday=2131296442;
    public final static int event_tomorrow=2131296445;
    public final static int event_tomorrow_allday=2131296444;
    public final static int exitSearchArea_msg=2131296372;
    public final static int exitSearchArea_title=2131296371;
    /**
     * The numbers in facebook_error_500, facebook_error_506 and facebook_error_999 don't appear in
     * their values, 2131296312, 2131296264 and 2131296265; only the last two are adjacent.
     */
    public final static int facebook_error_500=2131296312;
    public final static int facebook_error_506=2131296264;
    public final static int facebook_error_999=2131296265;
    public final static int facebook_update_ok=2131296263;
    public final static int feedback=2131296329;
    public final static int feedback_mail_subject=2131296335;
    public final static int help=2131296336;
    public final static int keepScreenOn_summary=2131296322;
    public final static int keepScreenOn_title=2131296321;
    public final static int large_widget_name=2131296314;
    public final static int lic_code_summary=2131296358;
    public final static int lic_code_title=2131296357;
    public final static int licence_failed=2131296270;
    public final static int licence_failed_first=2131296342;
    public final static int license=2131296345;
    public final static int licenseFailedToken=2131296356;
    public final static int mail_list_title=2131296308;
    public final static int msg_alarm_ok=2131296288;
    public final static int mst=2131296377;
    public final static int navigon_summary=2131296361;
    public final static int navigon_title=2131296360;
    public final static int negative_answers=2131296390;
    /**
     * new_message1 to new_message3 hold three consecutive values, 2131296391 to 2131296393, in
     * suffix order.
     */
    public final static int new_message1=2131296391;
    public final static int new_message2=2131296392;
    public final static int new_message3=2131296393;
    public final static int no_contact=2131296363;
    public final static int no_contact_location=2131296362;
    public final static int no_events=2131296437;
    public final static int no_licence=2131296269;
    public final static int no_mobile_number=2131296299;
    public final static int no_number_of_type_use_other=2131296280;
    public final static int no_stt=2131296257;
    /**
     * number1a through number9c take 27 consecutive values from 2131296407 to 2131296433 in digit
     * then letter order, with numbers one below at 2131296406. For digit d and letter offset k (a
     * 0, b 1, c 2) the value is 2131296407 + 3(d−1) + k, so number2b gives 2131296407 + 3 + 1 =
     * 2131296411, matching its line; this holds only for the values as listed.
     */
    public final static int number1a=2131296407;
    public final static int number1b=2131296408;
    public final static int number1c=2131296409;
    public final static int number2a=2131296410;
    public final static int number2b=2131296411;
    public final static int number2c=2131296412;
    public final static int number3a=2131296413;
    public final static int number3b=2131296414;
    public final static int number3c=2131296415;
    public final static int number4a=2131296416;
    public final static int number4b=2131296417;
    public final static int number4c=2131296418;
    public final static int number5a=2131296419;
    public final static int number5b=2131296420;
    public final static int number5c=2131296421;
    public final static int number6a=2131296422;
    public final static int number6b=2131296423;
    public final static int number6c=2131296424;
    public final static int number7a=2131296425;
    public final static int number7b=2131296426;
    public final static int number7c=2131296427;
    public final static int number8a=2131296428;
    public final static int number8b=2131296429;
    public final static int number8c=2131296430;
    public final static int number9a=2131296431;
    public final static int number9b=2131296432;
    public final static int number9c=2131296433;
    public final static int number_list_title=2131296271;
    public final static int numbers=2131296406;
    public final static int ok=2131296259;
    public final static int oldSTT_summary=2131296326;
    public final static int oldSTT_title=2131296325;
    public final static int one_moment_please=2131296284;
    public final static int onlineTts_summary=2131296324;
    public final static int onlineTts_title=2131296323;
    public final static int package_alias_saved=2131296268;
    public final static int package_list_title=2131296272;
    public final static int please_wait_filling_database=2131296283;
    public final static int positive_answers=2131296274;
    public final static int pref_apps_title=2131296461;
    public final static int pref_contacts_title=2131296462;
    public final static int pref_fhem_title=2131296460;
    public final static int preferences_title=2131296318;
    /**
     * proxalt0 and proxalt1 are adjacent, 2131296364 and 2131296365, in suffix order.
     */
    public final static int proxalt0=2131296364;
    public final static int proxalt1=2131296365;
    /**
     * The three read_sms pairs keep the title-below-summary order but don't form one block:
     * read_sms_title and read_sms_summary hold 2131296386 and 2131296387, the ask pair 2131296388
     * and 2131296389, and the when_running pair 2131296399 and 2131296400.
     */
    public final static int read_sms_ask_summary=2131296389;
    public final static int read_sms_ask_title=2131296388;
    public final static int read_sms_summary=2131296387;
    public final static int read_sms_title=2131296386;
    public final static int read_sms_when_running_summary=2131296400;
    public final static int read_sms_when_running_title=2131296399;
    public final static int remove_correction=2131296352;
    public final static int repeat=2131296454;
    public final static int s_wird_am_s_s_jahre_alt=2131296447;
    public final static int selectApps=2131296394;
    public final static int selectCloudSummary=2131296435;
    public final static int selectCloudTitle=2131296434;
    public final static int selectNavSummary=2131296396;
    public final static int selectNavTitle=2131296395;
    public final static int share_with=2131296296;
    public final static int show_all_apps=2131296333;
    public final static int show_all_contacts=2131296332;
    public final static int show_all_devices=2131296464;
    public final static int silence_off=2131296304;
    public final static int silence_on=2131296303;
    public final static int small_widget_name=2131296313;
    public final static int splash_association=2131296375;
    public final static int stop_voice_recognition=2131296262;
    public final static int stt_must_be_installed=2131296258;
    public final static int suggest_app=2131296334;
    public final static int suggest_contact=2131296330;
    public final static int suggest_device=2131296466;
    public final static int suggest_title=2131296331;
    public final static int swipe_to_delete=2131296475;
    public final static int sygicError=2131296397;
    public final static int talk_subtitle=2131296260;
    public final static int talk_subtitle_extra=2131296261;
    public final static int tap_to_delete=2131296476;
    public final static int tempTo=2131296346;
    public final static int timer_done=2131296452;
    public final static int timer_done_msg=2131296453;
    public final static int toast_copy=2131296340;
    public final static int toast_copy_error=2131296341;
    /**
     * The trial_login group fills 2131296455 to 2131296458 in the order login, title,
     * choose_account, failed, which differs from the listed order; trial_title and trial_text come
     * later at 2131296469 and 2131296470.
     */
    public final static int trial_login=2131296455;
    public final static int trial_login_choose_account=2131296457;
    public final static int trial_login_failed=2131296458;
    public final static int trial_login_title=2131296456;
    public final static int trial_text=2131296470;
    public final static int trial_title=2131296469;
    public final static int tts_must_be_installed=2131296267;
    public final static int tts_not_available=2131296266;
    public final static int tts_summary=2131296328;
    public final static int tts_title=2131296327;
    public final static int useLandscape_summary=2131296381;
    public final static int useLandscape_title=2131296380;
    public final static int useMediaButton_summary=2131296379;
    public final static int useMediaButton_title=2131296378;
    public final static int usePhoneSpeakerOnCall_summary=2131296369;
    public final static int usePhoneSpeakerOnCall_title=2131296368;
    public final static int waiting_for_licence=2131296309;
    /**
     * whats_new_text holds the highest value, 2131296477, far from whats_new_title at 2131296315,
     * so two fields paired by name can be 162 apart.
     */
    public final static int whats_new_text=2131296477;
    public final static int whats_new_title=2131296315;
    public final static int would_you_like_to_see_it_on_map=2131296273;
    public final static int youAreNear=2131296370;
    /**
     * you_got_one_event (2131296438) is one below you_got_multiple_events (2131296439), with
     * no_events just under at 2131296437.
     */
    public final static int you_got_multiple_events=2131296439;
    public final static int you_got_one_event=2131296438;
}

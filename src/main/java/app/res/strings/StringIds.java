/*
 * Holds a table of named int ids, one public static final int per string, for other code to pass
 * wherever a string id is expected; the class has no methods and no instance state. The ids rise
 * strictly in the same order as their names sort by character code, from SDcard_disable first to
 * window_icon last, so no two fields share a value. A new name keeps that order only if its value
 * falls between its neighbours. All but one field get their value from a literal in the
 * declaration; disable_notify_key is assigned once in the static initializer, which changes how
 * and when callers read it.
 */
package app.res.strings;

/**
 * Marked final so no subclass can add or shadow ids. With no constructor declared, Java supplies a
 * public no-argument one, but an instance carries no state since every member is static. Each
 * value other than disable_notify_key is a constant variable, so the compiler copies the number
 * into every class that reads it. After changing a value here, recompile every class that uses it,
 * or the old number stays in its bytecode.
 */
public final class StringIds {
    /**
     * SDcard_disable sorts first because an uppercase letter has a lower character code than any
     * lowercase one. Its value, 2131820546, is the smallest here, and the next field is exactly
     * one more at 2131820547. Renaming it to start with a lowercase letter would move it later in
     * name order while its number stayed lowest, so the name order and the value order would no
     * longer match.
     */
    public static final int SDcard_disable = 2131820546;
    /**
     * The abc_ run has no hole from 2131820547 to 2131820573, one value per field. Within this run
     * a field's value equals the first one plus its position: abc_toolbar_collapse_description is
     * 26 places after this field, so it is 2131820547 + 26 = 2131820573.
     */
    public static final int abc_action_bar_home_description = 2131820547;
    public static final int abc_action_bar_up_description = 2131820548;
    public static final int abc_action_menu_overflow_description = 2131820549;
    public static final int abc_action_mode_done = 2131820550;
    public static final int abc_activity_chooser_view_see_all = 2131820551;
    public static final int abc_activitychooserview_choose_application = 2131820552;
    public static final int abc_capital_off = 2131820553;
    public static final int abc_capital_on = 2131820554;
    public static final int abc_menu_alt_shortcut_label = 2131820555;
    public static final int abc_menu_ctrl_shortcut_label = 2131820556;
    public static final int abc_menu_delete_shortcut_label = 2131820557;
    public static final int abc_menu_enter_shortcut_label = 2131820558;
    public static final int abc_menu_function_shortcut_label = 2131820559;
    public static final int abc_menu_meta_shortcut_label = 2131820560;
    public static final int abc_menu_shift_shortcut_label = 2131820561;
    public static final int abc_menu_space_shortcut_label = 2131820562;
    public static final int abc_menu_sym_shortcut_label = 2131820563;
    public static final int abc_prepend_shortcut_label = 2131820564;
    public static final int abc_search_hint = 2131820565;
    public static final int abc_searchview_description_clear = 2131820566;
    public static final int abc_searchview_description_query = 2131820567;
    public static final int abc_searchview_description_search = 2131820568;
    public static final int abc_searchview_description_submit = 2131820569;
    public static final int abc_searchview_description_voice = 2131820570;
    public static final int abc_shareactionprovider_share_with = 2131820571;
    public static final int abc_shareactionprovider_share_with_application = 2131820572;
    public static final int abc_toolbar_collapse_description = 2131820573;
    /**
     * The sequence jumps here from 2131820573 to 2131820577, so no field in this class takes the
     * three values 2131820574 to 2131820576. Adding one to an id does not reliably reach the next
     * field across a jump like this.
     */
    public static final int addblock_btn_block = 2131820577;
    public static final int addblock_msg_blockok = 2131820578;
    public static final int addblock_txt_blockcall = 2131820579;
    public static final int addblock_txt_blockcountry = 2131820580;
    public static final int addblock_txt_blocksosome = 2131820581;
    public static final int addblock_txt_country = 2131820582;
    public static final int addblock_txt_endas = 2131820583;
    public static final int addblock_txt_include = 2131820584;
    public static final int addblock_txt_name = 2131820585;
    public static final int addblock_txt_number = 2131820586;
    public static final int addblock_txt_startas = 2131820587;
    public static final int addfriend_txt_QRcode_intro = 2131820588;
    /**
     * Two more jumps sit around app_call_name: from addfriend_txt_QRcode_intro at 2131820588 to
     * 2131820591, then to app_name at 2131820593. That leaves 2131820589, 2131820590 and
     * 2131820592 unused by this class.
     */
    public static final int app_call_name = 2131820591;
    public static final int app_name = 2131820593;
    public static final int appbar_scrolling_view_behavior = 2131820594;
    /**
     * After appbar_scrolling_view_behavior at 2131820594 the next value is 2131820601, a jump over
     * six ids. The block_ group then runs without holes through block_txt_zdljsrld at 2131820649,
     * 48 places and 48 values further on.
     */
    public static final int block_btn_checkupdate = 2131820601;
    public static final int block_btn_refresh = 2131820602;
    public static final int block_btn_setasdefault = 2131820603;
    /**
     * block_txt_99rycffjj is placed first among the block_txt_ names because the digit 9 has a
     * lower character code than any letter. Its value, 2131820604, is correspondingly the lowest
     * of them.
     */
    public static final int block_txt_99rycffjj = 2131820604;
    public static final int block_txt_blockalllist = 2131820605;
    /**
     * A trailing 1, as in block_txt_blockalllist1, makes a name sort just after the same name
     * without it. Each such pair therefore sits on adjacent values, here 2131820605 and
     * 2131820606.
     */
    public static final int block_txt_blockalllist1 = 2131820606;
    public static final int block_txt_blocklist = 2131820607;
    public static final int block_txt_blocklistmore = 2131820608;
    public static final int block_txt_blockremind = 2131820609;
    public static final int block_txt_blockremind1 = 2131820610;
    public static final int block_txt_blockset = 2131820611;
    public static final int block_txt_blockway = 2131820612;
    /**
     * This name is kept as written. Its second letter after block_txt_ is o rather than l, so it
     * sorts after every block_txt_bl name, including blockway at 2131820612, and takes 2131820613.
     */
    public static final int block_txt_bolckhidenumber = 2131820613;
    public static final int block_txt_bolckhidenumber1 = 2131820614;
    public static final int block_txt_cjsrhm = 2131820615;
    public static final int block_txt_country = 2131820616;
    public static final int block_txt_empty = 2131820617;
    public static final int block_txt_gdkydyshm = 2131820618;
    public static final int block_txt_gdyshm = 2131820619;
    public static final int block_txt_gengxin = 2131820620;
    public static final int block_txt_gxxggxhm = 2131820621;
    public static final int block_txt_hangup = 2131820622;
    public static final int block_txt_huibaosrhm = 2131820623;
    public static final int block_txt_kqzdlj = 2131820624;
    public static final int block_txt_ljqblzy = 2131820625;
    public static final int block_txt_ljqblzy2 = 2131820626;
    public static final int block_txt_ljqblzy3 = 2131820627;
    public static final int block_txt_ljqblzy4 = 2131820628;
    public static final int block_txt_ljqblzy5 = 2131820629;
    public static final int block_txt_ljqblzy6 = 2131820630;
    public static final int block_txt_ljqblzy7 = 2131820631;
    public static final int block_txt_ljqblzy8 = 2131820632;
    public static final int block_txt_ljqblzy9 = 2131820633;
    public static final int block_txt_ljsz = 2131820634;
    public static final int block_txt_myblacklist = 2131820635;
    public static final int block_txt_myblacklist1 = 2131820636;
    public static final int block_txt_myblocklisttitle = 2131820637;
    public static final int block_txt_never = 2131820638;
    public static final int block_txt_openblock = 2131820639;
    public static final int block_txt_openblock1 = 2131820640;
    public static final int block_txt_ourside = 2131820641;
    public static final int block_txt_ourside1 = 2131820642;
    public static final int block_txt_silence = 2131820643;
    public static final int block_txt_sometimesago = 2131820644;
    public static final int block_txt_stranger = 2131820645;
    public static final int block_txt_stranger1 = 2131820646;
    public static final int block_txt_updateok = 2131820647;
    public static final int block_txt_updating = 2131820648;
    public static final int block_txt_zdljsrld = 2131820649;
    /**
     * bottom_sheet_behavior precedes bottomsheet_action_expand_halfway because an underscore has a
     * lower character code than the letter s. Their values, 2131820650 and 2131820651, follow that
     * order.
     */
    public static final int bottom_sheet_behavior = 2131820650;
    public static final int bottomsheet_action_expand_halfway = 2131820651;
    /**
     * The call_ fields go call_btn_, then call_sms_, then call_txt_, matching b before s before t.
     * They run unbroken from 2131820652 to call_txt_zghmysrdnm at 2131820694.
     */
    public static final int call_btn_check = 2131820652;
    public static final int call_btn_detail = 2131820653;
    public static final int call_btn_keyboard = 2131820654;
    public static final int call_btn_loudspeaker = 2131820655;
    public static final int call_btn_save = 2131820656;
    public static final int call_btn_smsreply = 2131820657;
    public static final int call_btn_tagsr = 2131820658;
    public static final int call_btn_taptostick = 2131820659;
    public static final int call_sms_txt_callback = 2131820660;
    public static final int call_sms_txt_custom = 2131820661;
    public static final int call_sms_txt_endreplay = 2131820662;
    public static final int call_sms_txt_inconvenient = 2131820663;
    public static final int call_txt_callend = 2131820664;
    public static final int call_txt_callsomeone = 2131820665;
    public static final int call_txt_calltime = 2131820666;
    public static final int call_txt_choosesim = 2131820667;
    public static final int call_txt_dearcaller = 2131820668;
    public static final int call_txt_firstoutput = 2131820669;
    public static final int call_txt_firsttime = 2131820670;
    public static final int call_txt_input = 2131820671;
    public static final int call_txt_inputok = 2131820672;
    public static final int call_txt_justcall = 2131820673;
    public static final int call_txt_lastcall = 2131820674;
    public static final int call_txt_lastestcall = 2131820675;
    public static final int call_txt_lockbacktxt = 2131820676;
    public static final int call_txt_lockbacktxt11 = 2131820677;
    public static final int call_txt_msgwieg = 2131820678;
    public static final int call_txt_ncbjghmw = 2131820679;
    public static final int call_txt_output = 2131820680;
    public static final int call_txt_outputok = 2131820681;
    public static final int call_txt_sdld = 2131820682;
    public static final int call_txt_sim1 = 2131820683;
    public static final int call_txt_sim2 = 2131820684;
    public static final int call_txt_time = 2131820685;
    public static final int call_txt_txtsomeone = 2131820686;
    public static final int call_txt_tzkyd = 2131820687;
    public static final int call_txt_unknowbelong = 2131820688;
    public static final int call_txt_unkonwnumber = 2131820689;
    public static final int call_txt_wjdh = 2131820690;
    public static final int call_txt_wjtdh = 2131820691;
    public static final int call_txt_xyblockm = 2131820692;
    public static final int call_txt_yssssssss = 2131820693;
    public static final int call_txt_zghmysrdnm = 2131820694;
    /**
     * callalog_txt_setdefault follows every call_ name because the underscore sorts before the
     * letter a. The callidset_ and calllog_ names then follow, since i and l come later, and run
     * without a hole to calllog_txt_youtagit at 2131820749.
     */
    public static final int callalog_txt_setdefault = 2131820695;
    public static final int callidset_txt_batteryops = 2131820696;
    public static final int callidset_txt_batteryopstips = 2131820697;
    public static final int callidset_txt_selfstart = 2131820698;
    public static final int callidset_txt_setcomfirmtips = 2131820699;
    public static final int calllog_baohuo_btn_kqsrlj = 2131820700;
    public static final int calllog_baohuo_btn_ljjc = 2131820701;
    public static final int calllog_baohuo_btn_ljqy = 2131820702;
    public static final int calllog_baohuo_btn_qkq = 2131820703;
    public static final int calllog_baohuo_btn_qykjxfc = 2131820704;
    public static final int calllog_baohuo_btn_qyldfh = 2131820705;
    public static final int calllog_baohuo_btn_yczhtjc = 2131820706;
    public static final int calllog_baohuo_txt_bjsrhm = 2131820707;
    public static final int calllog_baohuo_txt_done = 2131820708;
    public static final int calllog_baohuo_txt_fchanq = 2131820709;
    public static final int calllog_baohuo_txt_loading = 2131820710;
    public static final int calllog_baohuo_txt_qqrbbqxsfkq = 2131820711;
    public static final int calllog_baohuo_txt_qyxfchnky = 2131820712;
    public static final int calllog_baohuo_txt_rhlyjxkjbh = 2131820713;
    public static final int calllog_baohuo_txt_sr = 2131820714;
    public static final int calllog_baohuo_txt_tbdsrk = 2131820715;
    public static final int calllog_baohuo_txt_tishi1 = 2131820716;
    public static final int calllog_baohuo_txt_tishi2 = 2131820717;
    public static final int calllog_baohuo_txt_tishi3 = 2131820718;
    public static final int calllog_baohuo_txt_tishi4 = 2131820719;
    public static final int calllog_baohuo_txt_tishi5 = 2131820720;
    public static final int calllog_baohuo_txt_tishi6 = 2131820721;
    public static final int calllog_baohuo_txt_wflj = 2131820722;
    public static final int calllog_btn_allow = 2131820723;
    public static final int calllog_btn_check = 2131820724;
    public static final int calllog_btn_deleteall = 2131820725;
    public static final int calllog_edit_msg_blockok = 2131820726;
    public static final int calllog_edit_msg_deletok = 2131820727;
    public static final int calllog_edit_txt_blockconfirm = 2131820728;
    public static final int calllog_edit_txt_delet = 2131820729;
    public static final int calllog_select_btn_all = 2131820730;
    public static final int calllog_select_btn_come = 2131820731;
    public static final int calllog_select_btn_no = 2131820732;
    public static final int calllog_select_btn_out = 2131820733;
    public static final int calllog_txt_call = 2131820734;
    public static final int calllog_txt_deletlogconfirm = 2131820735;
    public static final int calllog_txt_empty = 2131820736;
    /**
     * The weekday fields are in name order, not calendar order, and other calllog_txt_ names fall
     * between them. For example, calllog_txt_monday is 2131820738 and calllog_txt_tuesday is
     * 2131820747, nine apart, so a day number cannot be turned into an id by adding an offset.
     */
    public static final int calllog_txt_friday = 2131820737;
    public static final int calllog_txt_monday = 2131820738;
    public static final int calllog_txt_nbjwysxr = 2131820739;
    public static final int calllog_txt_needset = 2131820740;
    public static final int calllog_txt_needset1 = 2131820741;
    public static final int calllog_txt_qyxfwthjl = 2131820742;
    public static final int calllog_txt_saturday = 2131820743;
    public static final int calllog_txt_sunday = 2131820744;
    public static final int calllog_txt_thursday = 2131820745;
    public static final int calllog_txt_today = 2131820746;
    public static final int calllog_txt_tuesday = 2131820747;
    public static final int calllog_txt_wednesday = 2131820748;
    public static final int calllog_txt_youtagit = 2131820749;
    /**
     * One value is skipped before this field: calllog_txt_youtagit is 2131820749 and this field is
     * 2131820751, so 2131820750 is not used here. The three character_counter_ names then order
     * content, overflowed, pattern, by their first differing letter.
     */
    public static final int character_counter_content_description = 2131820751;
    public static final int character_counter_overflowed_content_description = 2131820752;
    public static final int character_counter_pattern = 2131820753;
    public static final int chat_txt_accessright_camera = 2131820754;
    public static final int chip_text = 2131820755;
    public static final int clear_text_end_icon_content_description = 2131820756;
    public static final int close = 2131820757;
    /**
     * 2131820758 is skipped between close at 2131820757 and this field at 2131820759. The prefixed
     * group that starts here then runs without a hole for 22 more fields, ending at 2131820781.
     */
    public static final int com_facebook_device_auth_instructions = 2131820759;
    public static final int com_facebook_image_download_unknown_error = 2131820760;
    public static final int com_facebook_internet_permission_error_message = 2131820761;
    public static final int com_facebook_internet_permission_error_title = 2131820762;
    public static final int com_facebook_like_button_liked = 2131820763;
    public static final int com_facebook_like_button_not_liked = 2131820764;
    public static final int com_facebook_loading = 2131820765;
    public static final int com_facebook_loginview_cancel_action = 2131820766;
    public static final int com_facebook_loginview_log_in_button = 2131820767;
    public static final int com_facebook_loginview_log_in_button_continue = 2131820768;
    public static final int com_facebook_loginview_log_in_button_long = 2131820769;
    public static final int com_facebook_loginview_log_out_action = 2131820770;
    public static final int com_facebook_loginview_log_out_button = 2131820771;
    public static final int com_facebook_loginview_logged_in_as = 2131820772;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131820773;
    public static final int com_facebook_send_button_text = 2131820774;
    public static final int com_facebook_share_button_text = 2131820775;
    public static final int com_facebook_smart_device_instructions = 2131820776;
    public static final int com_facebook_smart_device_instructions_or = 2131820777;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131820778;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131820779;
    public static final int com_facebook_smart_login_confirmation_title = 2131820780;
    public static final int com_facebook_tooltip_default = 2131820781;
    /**
     * The common_btn_ names run from 2131820782 to 2131820799, one value each. common_btn_ok1
     * directly follows common_btn_ok, at 2131820793 against 2131820792, by the shorter-name-first
     * rule.
     */
    public static final int common_btn_add = 2131820782;
    public static final int common_btn_cancel = 2131820783;
    public static final int common_btn_checknow = 2131820784;
    public static final int common_btn_commplete = 2131820785;
    public static final int common_btn_confirm = 2131820786;
    public static final int common_btn_ikonw = 2131820787;
    public static final int common_btn_later = 2131820788;
    public static final int common_btn_meiyou = 2131820789;
    public static final int common_btn_nonono = 2131820790;
    public static final int common_btn_notyet = 2131820791;
    public static final int common_btn_ok = 2131820792;
    public static final int common_btn_ok1 = 2131820793;
    public static final int common_btn_open = 2131820794;
    public static final int common_btn_save = 2131820795;
    public static final int common_btn_setnow = 2131820796;
    public static final int common_btn_skip = 2131820797;
    public static final int common_btn_yesyes = 2131820798;
    public static final int common_btn_youyouyou = 2131820799;
    /**
     * From common_btn_youyouyou at 2131820799 the values jump straight to 2131820815. That leaves
     * fifteen values, 2131820800 through 2131820814, with no field here.
     */
    public static final int common_msg_addok = 2131820815;
    public static final int common_msg_cancelokcancel = 2131820816;
    public static final int common_msg_openok = 2131820817;
    public static final int common_msg_setok = 2131820818;
    public static final int common_msg_sysmistake = 2131820819;
    /**
     * The three values 2131820820 to 2131820822 are skipped after common_msg_sysmistake. The five
     * common_txt_age fields then take consecutive values, so inside this run ageN equals
     * 2131820822 + N; age5, for instance, is 2131820827.
     */
    public static final int common_txt_age1 = 2131820823;
    public static final int common_txt_age2 = 2131820824;
    public static final int common_txt_age3 = 2131820825;
    public static final int common_txt_age4 = 2131820826;
    public static final int common_txt_age5 = 2131820827;
    public static final int common_txt_changecode = 2131820828;
    public static final int common_txt_enteragain = 2131820829;
    public static final int common_txt_entercode = 2131820830;
    public static final int common_txt_fb = 2131820831;
    public static final int common_txt_feedback = 2131820832;
    public static final int common_txt_newcode = 2131820833;
    public static final int common_txt_nomore = 2131820834;
    public static final int common_txt_nowcode = 2131820835;
    public static final int common_txt_police = 2131820836;
    public static final int common_txt_setcode = 2131820837;
    public static final int common_txt_term = 2131820838;
    public static final int common_txt_tryagain = 2131820839;
    public static final int common_txt_twitter = 2131820840;
    public static final int common_txt_wrongcode = 2131820841;
    public static final int common_txt_yjddl = 2131820842;
    public static final int contact_btn_addascontact = 2131820843;
    public static final int contact_btn_block = 2131820844;
    public static final int contact_btn_cancelblock = 2131820845;
    public static final int contact_btn_copy = 2131820846;
    public static final int contact_btn_delet = 2131820847;
    public static final int contact_btn_edit = 2131820848;
    public static final int contact_btn_tag = 2131820849;
    public static final int contact_btn_test = 2131820850;
    public static final int contact_msg_copyok = 2131820851;
    /**
     * 2131820852 is skipped between contact_msg_copyok at 2131820851 and the contact_secret_
     * names. The order then goes contact_secret_, contact_title_, contact_traceless_,
     * contact_txt_, decided by s, then ti, tr, tx.
     */
    public static final int contact_secret_btn_cancellxr = 2131820853;
    public static final int contact_secret_btn_set = 2131820854;
    public static final int contact_secret_msg_okok = 2131820855;
    public static final int contact_secret_txt_cancelconfirm = 2131820856;
    public static final int contact_secret_txt_empty = 2131820857;
    public static final int contact_secret_txt_setcomfirm = 2131820858;
    public static final int contact_title_calllogtitle = 2131820859;
    public static final int contact_traceless_btn_cancel = 2131820860;
    public static final int contact_traceless_btn_set = 2131820861;
    public static final int contact_traceless_txt_cancelconfirm = 2131820862;
    public static final int contact_traceless_txt_confirm = 2131820863;
    public static final int contact_txt_blockconfirm = 2131820864;
    public static final int contact_txt_calllog = 2131820865;
    public static final int contact_txt_cancelconfirm = 2131820866;
    public static final int contact_txt_deletconfirm = 2131820867;
    public static final int contact_txt_empty = 2131820868;
    public static final int contact_txt_secretcontact = 2131820869;
    /**
     * contect_txt_yjrhmd is kept as written. Since e sorts after a at the fifth letter, it follows
     * every contact_ name, and its value 2131820870 is one above contact_txt_secretcontact.
     */
    public static final int contect_txt_yjrhmd = 2131820870;
    public static final int corner = 2131820871;
    /**
     * Declared without an initializer, so this is a blank final rather than a constant variable;
     * its value is set in the static block at the end of the class. Code elsewhere reads it as a
     * field at run time, which first initializes StringIds. Unlike the literal-initialized fields,
     * it cannot serve as a switch case label or annotation value.
     */
    public static final int disable_notify_key;
    /**
     * disable_notify_key gets 2131820878, which lies between corner at 2131820871 and this field
     * at 2131820881, so the name-order rule still holds even though that value is set elsewhere.
     * No field here uses the other values from 2131820872 to 2131820880.
     */
    public static final int dlg_title_notice = 2131820881;
    public static final int empty_emptytxt = 2131820882;
    /**
     * After empty_emptytxt at 2131820882 the values 2131820883 to 2131820887 are skipped. The
     * err_txt_ names precede error_icon_content_description because an underscore sorts before the
     * letter o.
     */
    public static final int err_txt_camera_forbidden = 2131820888;
    public static final int err_txt_withoutcamera = 2131820889;
    public static final int error_icon_content_description = 2131820890;
    /**
     * 2131820891 is skipped before this field. After fab_transformation_sheet_behavior at
     * 2131820894, the next value is 2131820900.
     */
    public static final int exposed_dropdown_menu_content_description = 2131820892;
    public static final int fab_transformation_scrim_behavior = 2131820893;
    public static final int fab_transformation_sheet_behavior = 2131820894;
    public static final int float_btn_remove = 2131820900;
    public static final int float_msg_addtsyiyougailxr = 2131820901;
    public static final int float_txt_addcylxr = 2131820902;
    public static final int float_txt_addcylxrtxt = 2131820903;
    public static final int float_txt_choosenumber = 2131820904;
    public static final int float_txt_cylxlr = 2131820905;
    public static final int float_txt_myqxsts = 2131820906;
    /**
     * The folat_ names follow the float_ names because, at the second letter, l sorts before o.
     * 2131820907 is skipped between float_txt_myqxsts and folat_btn_blocklist.
     */
    public static final int folat_btn_blocklist = 2131820908;
    public static final int folat_txt_xiaomifloattsi = 2131820909;
    /**
     * Fourteen values, 2131820910 to 2131820923, are skipped before hide. hide then sorts before
     * hide_bottom_view_on_scroll_behavior because a name sorts before any longer name it begins.
     */
    public static final int hide = 2131820924;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820925;
    /**
     * The home_ fields start at 2131820929, after the three values from 2131820926 are skipped.
     * They run unbroken to home_txt_qkqtzlglqx at 2131820936.
     */
    public static final int home_btn_block = 2131820929;
    public static final int home_btn_callhistory = 2131820930;
    public static final int home_btn_contact = 2131820931;
    public static final int home_msg_nonetwork = 2131820932;
    public static final int home_txt_daodile = 2131820933;
    public static final int home_txt_openxfcqx = 2131820934;
    public static final int home_txt_openxfcqx2 = 2131820935;
    public static final int home_txt_qkqtzlglqx = 2131820936;
    public static final int icon_content_description = 2131820937;
    /**
     * Nine values, 2131820938 to 2131820946, are skipped after icon_content_description. join_ and
     * location_ follow with further jumps, to 2131820948 and then to 2131820952.
     */
    public static final int item_view_role_description = 2131820947;
    public static final int join_txt_richscantxt = 2131820948;
    public static final int location_txt_select_location = 2131820952;
    /**
     * The material_ fields resume at 2131820955, after 2131820953 and 2131820954 are skipped, and
     * run unbroken to maximize at 2131820970. maximize comes after all material_ names because x
     * sorts after t at the third letter.
     */
    public static final int material_clock_display_divider = 2131820955;
    public static final int material_clock_toggle_content_description = 2131820956;
    public static final int material_hour_selection = 2131820957;
    public static final int material_hour_suffix = 2131820958;
    public static final int material_minute_selection = 2131820959;
    public static final int material_minute_suffix = 2131820960;
    public static final int material_slider_range_end = 2131820961;
    public static final int material_slider_range_start = 2131820962;
    public static final int material_timepicker_am = 2131820963;
    public static final int material_timepicker_clock_mode_description = 2131820964;
    public static final int material_timepicker_hour = 2131820965;
    public static final int material_timepicker_minute = 2131820966;
    public static final int material_timepicker_pm = 2131820967;
    public static final int material_timepicker_select_time = 2131820968;
    public static final int material_timepicker_text_input_mode_description = 2131820969;
    public static final int maximize = 2131820970;
    public static final int me_txt_update_atonce = 2131820971;
    public static final int me_txt_update_latest = 2131820972;
    public static final int me_txt_update_notnow = 2131820973;
    public static final int me_txt_update_remind = 2131820974;
    /**
     * 2131820975 is skipped before this field. msg_unmounted_sd sits between the me_txt_ and mtrl_
     * names because, at the second letter, s falls between e and t.
     */
    public static final int msg_unmounted_sd = 2131820976;
    public static final int mtrl_badge_numberless_content_description = 2131820977;
    public static final int mtrl_chip_close_icon_content_description = 2131820978;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820979;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820980;
    public static final int mtrl_picker_a11y_next_month = 2131820981;
    public static final int mtrl_picker_a11y_prev_month = 2131820982;
    public static final int mtrl_picker_announce_current_selection = 2131820983;
    public static final int mtrl_picker_cancel = 2131820984;
    public static final int mtrl_picker_confirm = 2131820985;
    public static final int mtrl_picker_date_header_selected = 2131820986;
    public static final int mtrl_picker_date_header_title = 2131820987;
    public static final int mtrl_picker_date_header_unselected = 2131820988;
    public static final int mtrl_picker_day_of_week_column_header = 2131820989;
    public static final int mtrl_picker_invalid_format = 2131820990;
    public static final int mtrl_picker_invalid_format_example = 2131820991;
    public static final int mtrl_picker_invalid_format_use = 2131820992;
    public static final int mtrl_picker_invalid_range = 2131820993;
    public static final int mtrl_picker_navigate_to_year_description = 2131820994;
    public static final int mtrl_picker_out_of_range = 2131820995;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820996;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820997;
    public static final int mtrl_picker_range_header_selected = 2131820998;
    public static final int mtrl_picker_range_header_title = 2131820999;
    /**
     * The values pass from 2131820999 to 2131821000 here with no gap; ids are plain ints, and only
     * their numeric order matters. The run goes on unbroken through the mtrl_, needset_ and new_
     * names up to no_app_found at 2131821088.
     */
    public static final int mtrl_picker_range_header_unselected = 2131821000;
    public static final int mtrl_picker_save = 2131821001;
    public static final int mtrl_picker_text_input_date_hint = 2131821002;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821003;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821004;
    public static final int mtrl_picker_text_input_day_abbr = 2131821005;
    public static final int mtrl_picker_text_input_month_abbr = 2131821006;
    public static final int mtrl_picker_text_input_year_abbr = 2131821007;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821008;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821009;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821010;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821011;
    public static final int needset_btn_allow = 2131821012;
    public static final int needset_txt_autorun1 = 2131821013;
    public static final int needset_txt_autorun2 = 2131821014;
    public static final int needset_txt_autorun3 = 2131821015;
    public static final int needset_txt_battery1 = 2131821016;
    public static final int needset_txt_battery2 = 2131821017;
    public static final int needset_txt_battery3 = 2131821018;
    public static final int needset_txt_battery4 = 2131821019;
    public static final int needset_txt_float1 = 2131821020;
    public static final int needset_txt_float2 = 2131821021;
    public static final int needset_txt_notification = 2131821022;
    public static final int needset_txt_titetittle = 2131821023;
    public static final int new_btn_allow = 2131821024;
    public static final int new_btn_okandcontinue = 2131821025;
    public static final int new_btn_open = 2131821026;
    public static final int new_btn_page3set = 2131821027;
    public static final int new_btn_page4ok = 2131821028;
    public static final int new_btn_start = 2131821029;
    public static final int new_btn_why = 2131821030;
    /**
     * The new_mgs_ names are kept as they stand. They fall between new_btn_ and new_txt_ because m
     * sorts between b and t.
     */
    public static final int new_mgs_closenotification1 = 2131821031;
    public static final int new_mgs_closenotification2 = 2131821032;
    public static final int new_txt_bbqxwkq1 = 2131821033;
    public static final int new_txt_defaultsetting = 2131821034;
    public static final int new_txt_defaultsetting1 = 2131821035;
    public static final int new_txt_defaultsetting2 = 2131821036;
    public static final int new_txt_defaultsetting2new = 2131821037;
    public static final int new_txt_defaultsetting3 = 2131821038;
    public static final int new_txt_defaultsetting4 = 2131821039;
    public static final int new_txt_defaultsetting5 = 2131821040;
    public static final int new_txt_describe1 = 2131821041;
    public static final int new_txt_describe2 = 2131821042;
    public static final int new_txt_fcq111 = 2131821043;
    public static final int new_txt_fcqx = 2131821044;
    public static final int new_txt_needqx = 2131821045;
    public static final int new_txt_openqcq1 = 2131821046;
    public static final int new_txt_openqcq2 = 2131821047;
    public static final int new_txt_page1detail = 2131821048;
    public static final int new_txt_page1detail1 = 2131821049;
    public static final int new_txt_page1detail2 = 2131821050;
    public static final int new_txt_page1title = 2131821051;
    public static final int new_txt_page1ysqxsm = 2131821052;
    /**
     * new_txt_page31callid and the two names after it come before new_txt_page3detail because the
     * digit 1 sorts before the letter d. Their values, 2131821053 to 2131821055, are therefore
     * lower than the page3detail run.
     */
    public static final int new_txt_page31callid = 2131821053;
    public static final int new_txt_page31calllog = 2131821054;
    public static final int new_txt_page31contact = 2131821055;
    public static final int new_txt_page3detail = 2131821056;
    public static final int new_txt_page3detail1 = 2131821057;
    public static final int new_txt_page3detail2 = 2131821058;
    public static final int new_txt_page3detail3 = 2131821059;
    public static final int new_txt_page3detail4 = 2131821060;
    public static final int new_txt_page3detail5 = 2131821061;
    public static final int new_txt_page3detail6 = 2131821062;
    public static final int new_txt_page3detail7 = 2131821063;
    public static final int new_txt_page3detail8 = 2131821064;
    public static final int new_txt_page3detail9 = 2131821065;
    /**
     * new_txt_page3detilal10 is kept as written. It comes after new_txt_page3detail9 because the
     * letter i sorts after a, not because of the number 10, and it takes 2131821066, one above
     * that field.
     */
    public static final int new_txt_page3detilal10 = 2131821066;
    public static final int new_txt_page3title = 2131821067;
    public static final int new_txt_page4detail = 2131821068;
    public static final int new_txt_page6detail = 2131821069;
    public static final int new_txt_page6detail1 = 2131821070;
    public static final int new_txt_page6title = 2131821071;
    public static final int new_txt_page6title1 = 2131821072;
    public static final int new_txt_permissiontitle = 2131821073;
    public static final int new_txt_qx1 = 2131821074;
    public static final int new_txt_qx2 = 2131821075;
    public static final int new_txt_qx3 = 2131821076;
    public static final int new_txt_qx4 = 2131821077;
    public static final int new_txt_qztxsq = 2131821078;
    public static final int new_txt_slogan = 2131821079;
    public static final int new_txt_warming = 2131821080;
    public static final int new_txt_whyanswoer = 2131821081;
    public static final int new_txt_xiaomi1 = 2131821082;
    public static final int new_txt_xiaomi2 = 2131821083;
    public static final int new_txt_xiaomi22 = 2131821084;
    public static final int new_txt_xiaomi3 = 2131821085;
    public static final int new_txt_xiaomi33 = 2131821086;
    public static final int new_txt_xiaomi4 = 2131821087;
    public static final int no_app_found = 2131821088;
    /**
     * 2131821089 is skipped between no_app_found and notifi_btn_recentcall. After notifi_txt_gwj
     * at 2131821092, the next value is 2131821108, so fifteen ids are passed over.
     */
    public static final int notifi_btn_recentcall = 2131821090;
    public static final int notifi_txt_gblock = 2131821091;
    public static final int notifi_txt_gwj = 2131821092;
    public static final int password_toggle_content_description = 2131821108;
    public static final int path_password_eye = 2131821109;
    public static final int path_password_eye_mask_strike_through = 2131821110;
    public static final int path_password_eye_mask_visible = 2131821111;
    public static final int path_password_strike_through = 2131821112;
    public static final int photo_msg_save_fail = 2131821113;
    public static final int photo_msg_save_success = 2131821114;
    public static final int pickerview_cancel = 2131821115;
    public static final int pickerview_day = 2131821116;
    public static final int pickerview_hours = 2131821117;
    public static final int pickerview_minutes = 2131821118;
    public static final int pickerview_month = 2131821119;
    public static final int pickerview_seconds = 2131821120;
    public static final int pickerview_submit = 2131821121;
    public static final int pickerview_year = 2131821122;
    /**
     * Three values, 2131821123 to 2131821125, are skipped after pickerview_year. The push_txt_
     * fields then run unbroken to 2131821133, and register_title_webapple takes the next value,
     * 2131821134.
     */
    public static final int push_txt_blocknumber = 2131821126;
    public static final int push_txt_blocksuccess = 2131821127;
    public static final int push_txt_blocktitle = 2131821128;
    public static final int push_txt_ldxsdetail = 2131821129;
    public static final int push_txt_ldxsyjy = 2131821130;
    public static final int push_txt_notificationwjld1 = 2131821131;
    public static final int push_txt_notificationwjld2 = 2131821132;
    public static final int push_txt_tzlczts = 2131821133;
    public static final int register_title_webapple = 2131821134;
    /**
     * The values 2131821135 to 2131821137 are skipped before this field. search_menu_title
     * precedes search_txt_dearcallsearch because m sorts before t.
     */
    public static final int search_menu_title = 2131821138;
    public static final int search_txt_dearcallsearch = 2131821139;
    /**
     * Four values, 2131821140 to 2131821143, are skipped. The setting_ group then runs without a
     * hole to setting_txt_setting at 2131821175, with setting_default_btn_ placed before
     * setting_txt_ because d sorts before t.
     */
    public static final int setting_default_btn_qwbg = 2131821144;
    public static final int setting_default_btn_wcsd = 2131821145;
    public static final int setting_txt_about = 2131821146;
    public static final int setting_txt_block = 2131821147;
    public static final int setting_txt_checkupdate = 2131821148;
    public static final int setting_txt_czrsqxsm = 2131821149;
    public static final int setting_txt_defaultcancelconfirm = 2131821150;
    public static final int setting_txt_feedback = 2131821151;
    public static final int setting_txt_float = 2131821152;
    public static final int setting_txt_float_colseconfirm = 2131821153;
    public static final int setting_txt_gp = 2131821154;
    public static final int setting_txt_language = 2131821155;
    /**
     * The setting_txt_language_ fields follow the name order of their suffixes, cn, cn2, en, es,
     * id, pt, ru, from 2131821156 to 2131821162. The bare setting_txt_language field sits one
     * below, at 2131821155.
     */
    public static final int setting_txt_language_cn = 2131821156;
    public static final int setting_txt_language_cn2 = 2131821157;
    public static final int setting_txt_language_en = 2131821158;
    public static final int setting_txt_language_es = 2131821159;
    public static final int setting_txt_language_id = 2131821160;
    public static final int setting_txt_language_pt = 2131821161;
    public static final int setting_txt_language_ru = 2131821162;
    public static final int setting_txt_netmonitor = 2131821163;
    public static final int setting_txt_netmonitor_contact = 2131821164;
    public static final int setting_txt_netmonitor_detail = 2131821165;
    public static final int setting_txt_notset = 2131821166;
    public static final int setting_txt_nowlevel = 2131821167;
    public static final int setting_txt_permission = 2131821168;
    public static final int setting_txt_pushtool = 2131821169;
    public static final int setting_txt_pushtool_closeconfirm = 2131821170;
    public static final int setting_txt_pushtool_openqx = 2131821171;
    public static final int setting_txt_recording = 2131821172;
    public static final int setting_txt_setdeafult = 2131821173;
    public static final int setting_txt_setok = 2131821174;
    public static final int setting_txt_setting = 2131821175;
    public static final int sharelib_copy_txt = 2131821176;
    public static final int sharelib_err_txt_fb_token_invalid = 2131821177;
    public static final int sharelib_share_fail = 2131821178;
    public static final int sharelib_share_success = 2131821179;
    public static final int sharelib_txt_shareto = 2131821180;
    public static final int sharelib_txt_system = 2131821181;
    public static final int sharelib_waiting = 2131821182;
    /**
     * After sharelib_waiting at 2131821182 the next value is 2131821216, so 33 values, 2131821183
     * through 2131821215, have no field here. This is the widest jump in the table.
     */
    public static final int status_bar_notification_info_overflow = 2131821216;
    /**
     * The tag_ fields run unbroken from 2131821217 to 2131821230, directly after
     * status_bar_notification_info_overflow at 2131821216.
     */
    public static final int tag_btn_confirm = 2131821217;
    public static final int tag_btn_tag_ad = 2131821218;
    public static final int tag_btn_tag_qz = 2131821219;
    public static final int tag_btn_tag_robot = 2131821220;
    public static final int tag_btn_tag_spam = 2131821221;
    public static final int tag_btn_tag_sr = 2131821222;
    public static final int tag_msg_tagsuccess = 2131821223;
    public static final int tag_txt_qbjldxx = 2131821224;
    public static final int tag_txt_srlrbj = 2131821225;
    public static final int tag_txt_ssrdhm = 2131821226;
    public static final int tag_txt_tagdetail = 2131821227;
    public static final int tag_txt_tagthisas = 2131821228;
    public static final int tag_txt_warning = 2131821229;
    public static final int tag_txt_warning1 = 2131821230;
    /**
     * Five values, 2131821231 to 2131821235, are skipped before this field. The tw__ names keep
     * their double underscore as written and follow the tag_ names because w sorts after a.
     */
    public static final int tw__composer_hint = 2131821236;
    public static final int tw__login_btn_txt = 2131821237;
    public static final int tw__max_tweet_chars = 2131821238;
    public static final int tw__post_tweet = 2131821239;
    /**
     * window_icon is the last name and has the largest value, 2131821250, after ten skipped values
     * starting at 2131821240. That value is 15662397 below Integer.MAX_VALUE (2147483647 -
     * 2131821250), so every id here fits in a positive int.
     */
    public static final int window_icon = 2131821250;

    static {
        // Runs once, when StringIds is initialized; this happens at the latest on the first read
        // of disable_notify_key, while reading the literal-initialized fields from other classes
        // does not trigger it. Java requires this block to assign the blank final exactly once;
        // leaving the assignment out or adding a second one fails to compile.
        disable_notify_key = 2131820878;
    }
}

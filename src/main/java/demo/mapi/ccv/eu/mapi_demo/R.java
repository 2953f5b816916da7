package demo.mapi.ccv.eu.mapi_demo;

public final class R {

    private R() {
    }

    public static final class array {
        public static int attended_terminal = 2130903040;
        public static int cofrtf = 2130903041;
        public static int currencies = 2130903042;
        public static int deliverybox_result = 2130903043;
        public static int dialects_array = 2130903044;
        public static int eaa_audio_devices = 2130903045;
        public static int eaa_start_modes = 2130903046;
        public static int flows_array_opi_ch = 2130903047;
        public static int flows_array_opi_de = 2130903048;
        public static int flows_array_opi_nl = 2130903049;
        public static int request_types = 2130903050;
        public static int socket_modes = 2130903051;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int colorAccent = 2131099697;
        public static int colorPrimary = 2131099698;
        public static int colorPrimaryDark = 2131099699;
        public static int white = 2131100429;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int fab_margin = 2131165331;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_border_black = 2131230841;
        public static int ic_opi_flow_options = 2131230873;
        public static int round_button = 2131230949;

        private drawable() {
        }
    }

    public static final class id {
        public static int abort_button = 2131296270;
        public static int abort_button_layout = 2131296271;
        public static int abort_on_new_connection_button = 2131296272;
        public static int aborting_failing_abort_by_merchant = 2131296273;
        public static int aborting_hammering_abort_by_merchant = 2131296274;
        public static int aborting_regular_abort_by_merchant = 2131296275;
        public static int action_certification_test_url = 2131296320;
        public static int action_clear_output = 2131296321;
        public static int action_settings = 2131296331;
        public static int allowed_amounts_over_amount_transaction = 2131296340;
        public static int allowed_amounts_transaction_with_amount_zero = 2131296341;
        public static int allowed_amounts_transaction_with_highest_possible_amount = 2131296342;
        public static int allowed_amounts_transaction_with_negative_amount = 2131296343;
        public static int amount = 2131296345;
        public static int amount_layout = 2131296346;
        public static int apdu_card_tunnel = 2131296351;
        public static int api_button = 2131296352;
        public static int attended_activity_layout = 2131296356;
        public static int attended_terminal_activity_button = 2131296357;
        public static int barcode_scanner = 2131296362;
        public static int bottom_sheet_scrollview = 2131296370;
        public static int browser = 2131296375;
        public static int cancel_pre_authorisation = 2131296380;
        public static int card_circuits = 2131296381;
        public static int card_detection = 2131296382;
        public static int card_validation = 2131296383;
        public static int cofrtf = 2131296402;
        public static int compatibilityPort = 2131296404;
        public static int connection_lost_device_unavailable = 2131296409;
        public static int connection_lost_ethernet_connection_with_its_fails = 2131296410;
        public static int connection_lost_manual_transaction_recovery = 2131296411;
        public static int connection_lost_terminal_not_responding = 2131296412;
        public static int currency = 2131296423;
        public static int dialects = 2131296440;
        public static int e_journal_ecr_pos_print_journal_receipts = 2131296458;
        public static int e_journal_ecr_pos_storing_journal_receipts = 2131296459;
        public static int e_journal_store_e_journal = 2131296460;
        public static int eaaAudioDevice = 2131296461;
        public static int eaaAudioVolume = 2131296462;
        public static int eaaStartMode = 2131296463;
        public static int eaa_settings = 2131296464;
        public static int financial_advice = 2131296487;
        public static int financial_advice_german_eichrecht = 2131296488;
        public static int fragment_container_view = 2131296498;
        public static int get_transaction_overview = 2131296502;
        public static int guideline = 2131296511;
        public static int hostname = 2131296519;
        public static int lnrlyot_bottomsheets = 2131296546;
        public static int loadingIndicator = 2131296547;
        public static int myCCVShopLocationIdInput = 2131296608;
        public static int normal_abort = 2131296623;
        public static int opi_flow_layout = 2131296645;
        public static int opi_flow_options_button = 2131296646;
        public static int opi_spinner_layout = 2131296647;
        public static int optional_automatic_transaction_recovery = 2131296648;
        public static int optional_failing_transaction_no_receipt = 2131296649;
        public static int optional_request_for_identification = 2131296650;
        public static int optional_request_for_signature = 2131296651;
        public static int optional_request_for_signature_and_identification = 2131296652;
        public static int optional_split_payment = 2131296653;
        public static int output = 2131296655;
        public static int payment_deliverybox_failed = 2131296667;
        public static int payment_deliverybox_success = 2131296668;
        public static int payment_deliverybox_success_german_eichrecht = 2131296669;
        public static int payment_deliverybox_success_with_e_receipt = 2131296670;
        public static int payment_recovery = 2131296671;
        public static int perform_partial_period_closing = 2131296674;
        public static int perform_period_closing = 2131296675;
        public static int port = 2131296677;
        public static int portLayout = 2131296678;
        public static int pre_authorisation = 2131296681;
        public static int pre_authorisation_mifare_cards = 2131296682;
        public static int read_card_uid_card_tunnel = 2131296688;
        public static int read_card_uid_flexo = 2131296689;
        public static int reboot_button = 2131296690;
        public static int receiptNumber = 2131296691;
        public static int referenceNumber = 2131296693;
        public static int reprint_ticket = 2131296695;
        public static int reprint_ticket_declined_transaction = 2131296696;
        public static int reprint_ticket_declined_transaction_no_printer_available = 2131296697;
        public static int reprint_ticket_no_printer_available = 2131296698;
        public static int retrieve_last_ticket = 2131296699;
        public static int retrieve_open_pre_authorisations = 2131296700;
        public static int root_layout = 2131296706;
        public static int scrollview = 2131296719;
        public static int sdk_button = 2131296720;
        public static int settings_layout = 2131296734;
        public static int silent_abort = 2131296741;
        public static int silent_abort_on_new_connection = 2131296742;
        public static int socketMode = 2131296751;
        public static int start_button = 2131296769;
        public static int status = 2131296772;
        public static int terminal_activity_button = 2131296792;
        public static int terminal_discovery_abort_button = 2131296793;
        public static int terminal_discovery_actions = 2131296794;
        public static int terminal_discovery_activity_button = 2131296795;
        public static int terminal_discovery_output = 2131296796;
        public static int terminal_discovery_search_all_terminals_button = 2131296797;
        public static int terminal_discovery_search_local_terminals_only_button = 2131296798;
        public static int terminal_layout = 2131296799;
        public static int terminal_save_button = 2131296800;
        public static int time_out_during_pin_entry = 2131296818;
        public static int time_out_on_presenting_a_card = 2131296819;
        public static int toolbar = 2131296824;
        public static int transactionId = 2131296828;
        public static int transaction_aborted_by_cardholder = 2131296829;
        public static int transaction_absence_of_thousand_separator = 2131296830;
        public static int transaction_cashier_display_messages = 2131296831;
        public static int transaction_declined_by_host = 2131296832;
        public static int transaction_happy_flow = 2131296833;
        public static int transaction_happy_flow_contactless = 2131296834;
        public static int transaction_happy_flow_magnetic_stripe = 2131296835;
        public static int transaction_layout = 2131296836;
        public static int unattended_amount = 2131296848;
        public static int unattended_minimum_amount = 2131296849;
        public static int unattended_output = 2131296850;
        public static int unattended_terminal_activity_button = 2131296851;
        public static int unattended_terminal_ip = 2131296852;
        public static int unattended_total_amount = 2131296853;
        public static int validation_not_removing_card = 2131296859;
        public static int validation_power_loss_or_closing_of_ecr_pos_during_transaction = 2131296860;
        public static int validation_too_many_fingers = 2131296861;
        public static int view_finder = 2131296863;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int attended_certification_tests_activity = 2131492893;
        public static int attended_certification_tests_fragment = 2131492894;
        public static int attended_certification_tests_webview_fragment = 2131492895;
        public static int attended_settings_activity = 2131492896;
        public static int attended_terminal = 2131492897;
        public static int barcodescanner_activity = 2131492898;
        public static int content_main = 2131492900;
        public static int eaa_settings = 2131492917;
        public static int lo_bottomsheets_content = 2131492920;
        public static int terminal_discovery_activity = 2131492982;
        public static int unattended_settings_activity = 2131492983;
        public static int unattended_terminal = 2131492984;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int aborting_failing_abort_by_merchant = 2131820571;
        public static int aborting_hammering_abort_by_merchant = 2131820572;
        public static int aborting_regular_abort_by_merchant = 2131820573;
        public static int action_certification_test_url = 2131820574;
        public static int action_clear_output = 2131820575;
        public static int action_settings = 2131820576;
        public static int allowed_amounts_over_amount_transaction = 2131820577;
        public static int allowed_amounts_transaction_with_amount_zero = 2131820578;
        public static int allowed_amounts_transaction_with_highest_possible_amount = 2131820579;
        public static int allowed_amounts_transaction_with_negative_amount = 2131820580;
        public static int app_name = 2131820582;
        public static int connection_lost_device_unavailable = 2131820602;
        public static int connection_lost_ethernet_connection_with_its_fails = 2131820603;
        public static int connection_lost_manual_transaction_recovery = 2131820604;
        public static int connection_lost_terminal_not_responding = 2131820605;
        public static int e_journal_ecr_pos_print_journal_receipts = 2131820606;
        public static int e_journal_ecr_pos_storing_journal_receipts = 2131820607;
        public static int e_journal_store_e_journal = 2131820608;
        public static int ip = 2131820616;
        public static int optional_automatic_transaction_recovery = 2131820718;
        public static int optional_failing_transaction_no_receipt = 2131820719;
        public static int optional_request_for_identification = 2131820720;
        public static int optional_request_for_signature = 2131820721;
        public static int optional_request_for_signature_and_identification = 2131820722;
        public static int optional_split_payment = 2131820723;
        public static int reprint_ticket = 2131820729;
        public static int reprint_ticket_declined_transaction = 2131820730;
        public static int reprint_ticket_declined_transaction_no_printer_available = 2131820731;
        public static int reprint_ticket_no_printer_available = 2131820732;
        public static int time_out_during_pin_entry = 2131820740;
        public static int time_out_on_presenting_a_card = 2131820741;
        public static int transaction_aborted_by_cardholder = 2131820742;
        public static int transaction_absence_of_thousand_separator = 2131820743;
        public static int transaction_cashier_display_messages = 2131820744;
        public static int transaction_declined_by_host = 2131820745;
        public static int transaction_happy_flow = 2131820746;
        public static int transaction_happy_flow_contactless = 2131820747;
        public static int transaction_happy_flow_magnetic_stripe = 2131820748;
        public static int unattended_terminal_settings_api_text = 2131820751;
        public static int unattended_terminal_settings_sdk_text = 2131820752;
        public static int validation_not_removing_card = 2131820753;
        public static int validation_power_loss_or_closing_of_ecr_pos_during_transaction = 2131820754;
        public static int validation_too_many_fingers = 2131820755;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_AppBarOverlay = 2131886092;
        public static int AppTheme_NoActionBar = 2131886093;
        public static int AppTheme_PopupOverlay = 2131886094;

        private style() {
        }
    }
}

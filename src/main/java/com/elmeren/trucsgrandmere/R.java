package com.elmeren.trucsgrandmere;

public final class R {
    public static final class array {
        public static final int choix_ordre=0x7f060001;
        public static final int choix_ordre_value=0x7f060002;
        public static final int choix_style=0x7f060003;
        public static final int choix_style_value=0x7f060004;
        public static final int taille_text=0x7f060000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int bamboo=0x7f020000;
        public static final int clipart=0x7f020001;
        public static final int coins=0x7f020002;
        public static final int herbe=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int menu_beaute=0x7f020005;
        public static final int menu_beaute2=0x7f020006;
        public static final int menu_bebe=0x7f020007;
        public static final int menu_bricolage=0x7f020008;
        public static final int menu_deco=0x7f020009;
        public static final int menu_ecologie=0x7f02000a;
        public static final int menu_entretient=0x7f02000b;
        public static final int menu_jardin=0x7f02000c;
        public static final int menu_sante=0x7f02000d;
        public static final int menu_taches=0x7f02000e;
        public static final int s5=0x7f02000f;
        public static final int wood1=0x7f020010;
    }
    public static final class id {
        public static final int Maj=0x7f070040;
        public static final int Option=0x7f070042;
        public static final int Rediger=0x7f070041;
        public static final int Trier=0x7f070043;
        public static final int alert_truc_edit_bt_annuler=0x7f070009;
        public static final int alert_truc_edit_bt_categorie=0x7f070005;
        public static final int alert_truc_edit_bt_ok=0x7f070008;
        public static final int alert_truc_edit_contenu=0x7f070007;
        public static final int alert_truc_edit_titre=0x7f070006;
        public static final int alert_truc_edit_txt_categorie=0x7f070004;
        public static final int avis_bt_annuler=0x7f070003;
        public static final int avis_bt_ok=0x7f070002;
        public static final int avis_edit=0x7f070001;
        public static final int avis_layout=0x7f07000d;
        public static final int bt_afficher_avis=0x7f070035;
        public static final int bt_beaute=0x7f070016;
        public static final int bt_bebe=0x7f07001c;
        public static final int bt_bricolage=0x7f070019;
        public static final int bt_commenter=0x7f07000f;
        public static final int bt_deco=0x7f07001f;
        public static final int bt_ecologie=0x7f070022;
        public static final int bt_entretien=0x7f070025;
        public static final int bt_jardin=0x7f070028;
        public static final int bt_recherche=0x7f070013;
        public static final int bt_sante=0x7f07002b;
        public static final int bt_taches=0x7f07002e;
        public static final int button_categories=0x7f070038;
        public static final int button_ecrire_trucs=0x7f070039;
        public static final int button_maj=0x7f07003a;
        public static final int button_options=0x7f07003b;
        public static final int categorie_layout=0x7f070010;
        public static final int contenu_layout=0x7f070031;
        public static final int contenu_scroll=0x7f070030;
        public static final int edit_recherche=0x7f070012;
        public static final int home_layout=0x7f070037;
        public static final int layout_contenu=0x7f07003e;
        public static final int layout_list=0x7f07003f;
        public static final int linear_beaute=0x7f070015;
        public static final int linear_bebe=0x7f07001b;
        public static final int linear_bricolage=0x7f070018;
        public static final int linear_deco=0x7f07001e;
        public static final int linear_ecologie=0x7f070021;
        public static final int linear_entretien=0x7f070024;
        public static final int linear_jardin=0x7f070027;
        public static final int linear_recherche=0x7f070011;
        public static final int linear_sante=0x7f07002a;
        public static final int linear_taches=0x7f07002d;
        public static final int main_layout=0x7f07003c;
        public static final int pseudo_bt_annuler=0x7f07000c;
        public static final int pseudo_bt_ok=0x7f07000b;
        public static final int pseudo_edit=0x7f07000a;
        public static final int ratingbar_alert=0x7f070000;
        public static final int ratingbar_avis=0x7f070047;
        public static final int ratingbar_contenu=0x7f070034;
        public static final int ratingbar_titre=0x7f070045;
        public static final int titre_contenu=0x7f070033;
        public static final int titre_layout=0x7f070048;
        public static final int tv_avis=0x7f070046;
        public static final int tv_contenu=0x7f070036;
        public static final int tv_haut=0x7f07003d;
        public static final int tv_titre=0x7f070044;
        public static final int txt_beaute=0x7f070017;
        public static final int txt_bebe=0x7f07001d;
        public static final int txt_bricolage=0x7f07001a;
        public static final int txt_deco=0x7f070020;
        public static final int txt_ecologie=0x7f070023;
        public static final int txt_entretien=0x7f070026;
        public static final int txt_jardin=0x7f070029;
        public static final int txt_sante=0x7f07002c;
        public static final int txt_taches=0x7f07002f;
        public static final int txt_titre=0x7f07004a;
        public static final int viewFlipper_avis=0x7f07000e;
        public static final int viewFlipper_categorie=0x7f070014;
        public static final int viewFlipper_contenu=0x7f070032;
        public static final int viewFlipper_titre=0x7f070049;
    }
    public static final class layout {
        public static final int alert_avis=0x7f030000;
        public static final int alert_ecrit_truc=0x7f030001;
        public static final int alert_pseudo=0x7f030002;
        public static final int avis=0x7f030003;
        public static final int categorie=0x7f030004;
        public static final int coins=0x7f030005;
        public static final int contenu=0x7f030006;
        public static final int home=0x7f030007;
        public static final int main=0x7f030008;
        public static final int menu=0x7f030009;
        public static final int menu_option=0x7f03000a;
        public static final int menu_titre=0x7f03000b;
        public static final int option=0x7f03000c;
        public static final int row=0x7f03000d;
        public static final int row_avis=0x7f03000e;
        public static final int titre=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Darkstyle=0x7f040000;
        public static final int Theme=0x7f040001;
        public static final int Theme_dark=0x7f040003;
        public static final int Theme_light=0x7f040002;
    }
    public static final class styleable {
        /**  Set the background color of the banner ad. 
         */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**  Set the keywords to request ads for. 
         */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**  Set the primary text color of the banner ad. 
         */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**  Set the refresh interval of the banner. 
         */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**  Set the secondary text color of the banner ad. 
         */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
    }
}

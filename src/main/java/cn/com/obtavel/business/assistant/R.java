package cn.com.obtavel.business.assistant;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f040000;
        public static final int white=0x7f040001;
        public static final int button_text=0x7f040002;
    }
    public static final class drawable {
        public static final int bar_navigation=0x7f020000;
        public static final int bg_30_30=0x7f020001;
        public static final int button_50_30=0x7f020002;
        public static final int button_50_30_focus=0x7f020003;
        public static final int buttonslector=0x7f020004;
        public static final int dialog=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_menu_close_clear_cancel=0x7f020007;
        public static final int ic_menu_edit=0x7f020008;
        public static final int ic_menu_help=0x7f020009;
        public static final int ic_menu_out=0x7f02000a;
        public static final int ic_menu_refresh=0x7f02000b;
        public static final int ic_menu_save=0x7f02000c;
        public static final int ic_menu_set=0x7f02000d;
        public static final int ic_menu_suggestion=0x7f02000e;
        public static final int icon_200=0x7f02000f;
        public static final int icon_back=0x7f020010;
        public static final int list_line=0x7f020011;
        public static final int loginonclick=0x7f020012;
        public static final int onclick=0x7f020013;
    }
    public static final class id {
        public static final int Text1=0x7f080012;
        public static final int TextView1=0x7f08000f;
        public static final int about=0x7f080000;
        public static final int accept_push_notification=0x7f08001c;
        public static final int account_set=0x7f08001d;
        public static final int advise=0x7f08001e;
        public static final int advise_text=0x7f080003;
        public static final int advise_view=0x7f080002;
        public static final int back=0x7f080017;
        public static final int business_name=0x7f080020;
        public static final int cancel=0x7f080016;
        public static final int commentitemlabel=0x7f080007;
        public static final int contentview=0x7f080008;
        public static final int editorder=0x7f08000b;
        public static final int editwrongprice=0x7f08000d;
        public static final int editwrongpricelabel=0x7f08000c;
        public static final int email_text=0x7f080004;
        public static final int funbut=0x7f08001a;
        public static final int huifulabel=0x7f080005;
        public static final int is_auto_login=0x7f080015;
        public static final int itmetitle=0x7f08001b;
        public static final int mainref=0x7f080018;
        public static final int menu_about=0x7f080022;
        public static final int menu_quit=0x7f080024;
        public static final int menu_setting=0x7f080021;
        public static final int menu_suggest=0x7f080023;
        public static final int orderinfocancle=0x7f080028;
        public static final int orderinfoedit=0x7f080025;
        public static final int orderinforefresh=0x7f080026;
        public static final int orderinfosave=0x7f080027;
        public static final int pricerangelabel=0x7f08000e;
        public static final int progressBar=0x7f080009;
        public static final int pssword=0x7f080013;
        public static final int recommend=0x7f080001;
        public static final int replyedit=0x7f08001f;
        public static final int shanchulabel=0x7f080006;
        public static final int tableRow2=0x7f080011;
        public static final int tableRow3=0x7f080014;
        public static final int titlelabel=0x7f080019;
        public static final int titlename=0x7f08000a;
        public static final int username=0x7f080010;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int advise=0x7f030001;
        public static final int commentdialog=0x7f030002;
        public static final int commentitem=0x7f030003;
        public static final int content=0x7f030004;
        public static final int editdialog=0x7f030005;
        public static final int editwrongpricedialog=0x7f030006;
        public static final int infomain=0x7f030007;
        public static final int login=0x7f030008;
        public static final int main=0x7f030009;
        public static final int main_header=0x7f03000a;
        public static final int more=0x7f03000b;
        public static final int reply=0x7f03000c;
        public static final int setaccount=0x7f03000d;
    }
    public static final class menu {
        public static final int main_menu=0x7f070000;
        public static final int orderedit_menu=0x7f070001;
        public static final int orderinfo_menu=0x7f070002;
    }
    public static final class string {
        public static final int about=0x7f05000f;
        public static final int advise=0x7f050010;
        public static final int advise_address=0x7f050012;
        public static final int advise_text=0x7f050011;
        public static final int app_name=0x7f050001;
        public static final int app_version=0x7f050005;
        public static final int commit=0x7f050013;
        public static final int hello=0x7f050000;
        public static final int login=0x7f050002;
        public static final int login_button=0x7f050003;
        public static final int login_name=0x7f05000c;
        public static final int more=0x7f050004;
        public static final int password=0x7f05000d;
        public static final int reset=0x7f050014;
        public static final int save=0x7f05000e;
        public static final int text_about=0x7f050009;
        public static final int text_account=0x7f050008;
        public static final int text_account_set=0x7f050006;
        public static final int text_advise=0x7f05000a;
        public static final int text_push=0x7f050007;
        public static final int text_sign=0x7f05000b;
    }
    public static final class style {
        public static final int grayy=0x7f060001;
        public static final int windowTitleText=0x7f060000;
    }
}

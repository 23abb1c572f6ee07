package de.garbetix.geocrosswords;

public final class R {
    public static final class attr {
    }
    public static final class xml {
        public static final int game_preferences=0x7f040000;
        public static final int preferences=0x7f040001;
    }
    public static final class style {
        public static final int Light=0x7f080000;
    }
    public static final class string {
        public static final int IT=0x7f070012;
        public static final int app_name=0x7f070001;
        public static final int aufgeben=0x7f070009;
        public static final int backButton=0x7f070036;
        public static final int backText=0x7f07003a;
        public static final int backTitle=0x7f070039;
        public static final int backup=0x7f070033;
        public static final int cancelButton=0x7f070038;
        public static final int cheatMode=0x7f07002a;
        public static final int cheatModeSum=0x7f07002b;
        public static final int conDis=0x7f07000e;
        public static final int desiredDistance=0x7f070020;
        public static final int desiredDistanceSum=0x7f070021;
        public static final int downloadWords=0x7f070016;
        public static final int downloadWordsSum=0x7f070017;
        public static final int easy=0x7f070013;
        public static final int editDia=0x7f070034;
        public static final int equal=0x7f070015;
        public static final int filepicker=0x7f070008;
        public static final int gamePoint=0x7f070028;
        public static final int gamePointSum=0x7f070029;
        public static final int gameSize=0x7f070022;
        public static final int gameSizeSum=0x7f070023;
        public static final int gameTime=0x7f070026;
        public static final int gameTimeSum=0x7f070027;
        public static final int gridFill=0x7f07000d;
        public static final int gridGen=0x7f07000c;
        public static final int hard=0x7f070014;
        public static final int init=0x7f07002d;
        public static final int map=0x7f070002;
        public static final int mapDown=0x7f07000b;
        public static final int mapTitle=0x7f070004;
        public static final int menuJoker=0x7f07003c;
        public static final int menuJump=0x7f07003b;
        public static final int menu_options=0x7f070005;
        public static final int mom=0x7f07002e;
        public static final int new_game=0x7f070006;
        public static final int numWords=0x7f07001e;
        public static final int numWordsSum=0x7f07001f;
        public static final int offMapCheck=0x7f07002f;
        public static final int offMapCheckSum=0x7f070030;
        public static final int options=0x7f070003;
        public static final int place=0x7f070011;
        public static final int positCheck=0x7f070031;
        public static final int positCheckSum=0x7f070032;
        public static final int questMode=0x7f07002c;
        public static final int res_game=0x7f070007;
        public static final int rootWord=0x7f07001c;
        public static final int rootWordSum=0x7f07001d;
        public static final int saveButton=0x7f070037;
        public static final int showPos=0x7f07000f;
        public static final int solved=0x7f070035;
        public static final int start=0x7f070010;
        public static final int testFillGrid=0x7f07001a;
        public static final int testFillGridSum=0x7f07001b;
        public static final int welcome=0x7f070000;
        public static final int wordFile=0x7f070018;
        public static final int wordFileSum=0x7f070019;
        public static final int wordsDown=0x7f07000a;
        public static final int wrongCheck=0x7f070024;
        public static final int wrongCheckSum=0x7f070025;
    }
    public static final class raw {
        public static final int bite=0x7f050000;
        public static final int correct=0x7f050001;
        public static final int joker=0x7f050002;
        public static final int win=0x7f050003;
        public static final int wrong=0x7f050004;
    }
    public static final class menu {
        public static final int game=0x7f090000;
    }
    public static final class layout {
        public static final int backbutton_dialog=0x7f030000;
        public static final int edit_dialog=0x7f030001;
        public static final int game_options=0x7f030002;
        public static final int main=0x7f030003;
        public static final int map=0x7f030004;
        public static final int options=0x7f030005;
        public static final int solved_dialog=0x7f030006;
        public static final int startgame=0x7f030007;
        public static final int test=0x7f030008;
    }
    public static final class id {
        public static final int BackButton=0x7f0a0001;
        public static final int CancelButton=0x7f0a0002;
        public static final int GridLayout1=0x7f0a000a;
        public static final int backText=0x7f0a0000;
        public static final int button1=0x7f0a0007;
        public static final int button2=0x7f0a0008;
        public static final int checkBox1=0x7f0a0014;
        public static final int checkedTextView1=0x7f0a0013;
        public static final int editText1=0x7f0a0006;
        public static final int expandableListView1=0x7f0a001a;
        public static final int hint=0x7f0a0004;
        public static final int horizontalScrollView1=0x7f0a0018;
        public static final int image=0x7f0a0005;
        public static final int layout_root=0x7f0a0003;
        public static final int linearLayout1=0x7f0a0015;
        public static final int linearLayout2=0x7f0a0019;
        public static final int listView1=0x7f0a0016;
        public static final int mapview=0x7f0a0010;
        public static final int menuJoker=0x7f0a001c;
        public static final int menuJump=0x7f0a001b;
        public static final int menuResign=0x7f0a001d;
        public static final int optionsButton=0x7f0a000e;
        public static final int showPosition=0x7f0a000c;
        public static final int solvedButton=0x7f0a0011;
        public static final int startButton=0x7f0a0009;
        public static final int startGameButton=0x7f0a000d;
        public static final int tableRow1=0x7f0a0017;
        public static final int twoLineListItem1=0x7f0a0012;
        public static final int welcome=0x7f0a000b;
        public static final int welcomeView=0x7f0a000f;
    }
    public static final class drawable {
        public static final int file=0x7f020000;
        public static final int folder=0x7f020001;
        public static final int gelberkreis2=0x7f020002;
        public static final int geoicon_high=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int marker=0x7f020005;
        public static final int pacman=0x7f020006;
        public static final int thinkingboy_outline=0x7f020007;
        public static final int thinkingboy_outline_white=0x7f020008;
        public static final int transparenz10x10=0x7f020009;
        public static final int welcome=0x7f02000a;
    }
    public static final class array {
        public static final int QuestionValues=0x7f060001;
        public static final int Questions=0x7f060000;
        public static final int listDisplayWord=0x7f060002;
        public static final int listReturnValue=0x7f060003;
    }
}

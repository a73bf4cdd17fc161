package jp.belviren.ministationair2.audio;

/**
 * Audio: インタフェース クラス.
 */
public interface AudioDefs {
	/** New Playlist */
    int NEW_PLAYLIST = 0;
    /** Rename Playlist */
    int RENAME_PLAYLIST = 1;
    /** Share App */
    int SHARE_APP = 3;
    /** Help */
    int SETTING_HELP = 4;
    /** About */
    int SETTING_ABOUT = 5;
    /** Contact */
    int SETTING_CONTACT = 6;
    
    /** 子メニュー基準値 */
	int CHILD_MENU_BASE = 2;
}

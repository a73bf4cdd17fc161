/*
 * Shows the app name and the installed version name, with a button that opens the licence screen.
 * onCreateView inflates the layout through findView, which keeps either the layout's own title bar
 * or the one the host supplies, and then setListener wires the back arrow and the licence button
 * to one shared click listener. onResume calls initialize, which sets up the title bar and fills
 * both texts each time the screen is shown again. Navigation goes only through
 * mCallback.onCategorySelected: back returns to SETTING, and the button opens
 * SETTING_ABOUT_LICENCE.
 */
package jp.belviren.ministationair2.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

/**
 *
 * アプリ情報の Fragment クラスです。
 *
 */
public class SettingAboutFragment extends OtherFragment {

    /* ***** ***** ***** ***** *****
     * [DEBUG] フラグ
     * ****** ***** ***** ***** ***** */
    private final String  TAG      = SettingAboutFragment.class.getSimpleName();

    /* ***** ***** ***** ***** *****
     * 変数・定数の宣言
     * ****** ***** ***** ***** ***** */
    // View
    private FileTopBar com_TitleBar;
    private TextView   txt_Title;
    private TextView   txt_Version;
    private Button     btn_Licence;

    /* ***** ***** ***** ***** *****
     * 初期設定
     * ****** ***** ***** ***** ***** */
    @Override
    public void setTopBarTitle() {
        // タイトルの設定
        com_TitleBar.img_HomeMenu.setVisibility(View.GONE);      // ホームボタン(無効)
        com_TitleBar.img_Back.setVisibility(View.VISIBLE);       // 戻るボタン(有効)
        com_TitleBar.txt_TitleName.setText(R.string.title_setting_about); // Title Name の設定
        com_TitleBar.img_Search.setVisibility(View.GONE);        // 検索ボタン(無効)
        com_TitleBar.img_Edit.setVisibility(View.GONE);          // 編集ボタン(無効)
        com_TitleBar.img_Option.setVisibility(View.GONE);        // オプションボタン(無効)
    }

    /* ***** ***** ***** ***** *****
     * メソッドのオーバーライド
     * ****** ***** ***** ***** ***** */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugMessage.i(TAG, ":: onCreateView()");
        View convertView = findView(inflater, container);
        setListener();
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMessage.i(TAG, ":: onResume()");
        initialize();
    }

    /* ***** ***** ***** ***** *****
     * 初期ロード
     * ****** ***** ***** ***** ***** */
    private View findView(LayoutInflater inflater, ViewGroup container) {
        // mContext is stored here for initialize, which reads the package manager from it, so
        // onResume depends on onCreateView having run first.
        mContext = getActivity();

        // Viewの設定
        View convertView = inflater.inflate(R.layout.fragment_setting_about, container, false);
        // If the host activity supplies its own title bar, the one in this layout is hidden and
        // the title settings and the back listener apply to the supplied bar instead.
        com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
        if (mCallback.getActionTitleBar() != null) {
            com_TitleBar.setVisibility(View.GONE);
            com_TitleBar = mCallback.getActionTitleBar();
        }
        txt_Title   = (TextView) convertView.findViewById(R.id.txt_Title);
        txt_Version = (TextView) convertView.findViewById(R.id.txt_Version);
        btn_Licence = (Button) convertView.findViewById(R.id.btn_Licence);

        return convertView;
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private void setListener(){
        // The back arrow belongs to whichever bar findView kept, so with a host bar this listener
        // is set on the host's view and replaces any listener set on it before.
        com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
        btn_Licence.setOnClickListener(img_OnClickListener);
    }

    /* ***** ***** ***** ***** *****
     * メソッド
     * ****** ***** ***** ***** ***** */
    /** <p>画面ロードの責務を持ったメソッドです</p> */
    private void initialize() {
        // Runs on every resume, not once at creation, so the title bar gets this screen's title
        // and button states whenever the screen comes back.
        setTopBarTitle();

        // アプリ名とバージョン
        txt_Title.setText(R.string.app_name);
        // Stays empty if the lookup below throws, so the version line is still formatted.
        String sVersion = "";
        try {
            // Flags 0 asks for basic package info only; versionName is the name given in the app's
            // manifest.
            sVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version string resource serves as a format whose placeholder receives sVersion.
        txt_Version.setText(String.format(getString(R.string.setting_about_version), sVersion));
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch is by view id because one listener serves both the back arrow and the
            // licence button; any other id is ignored.
            switch (view.getId()) {
                case R.id.img_Back:
                    mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
                    break;
                case R.id.btn_Licence:
                    mCallback.onCategorySelected(GlobalVariables.Category.SETTING_ABOUT_LICENCE, null);
                    break;
                default:
                    break;
            }
        }
    };
}

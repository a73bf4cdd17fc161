/*
 * Shows the open source licence text, read once from a raw resource when the view is created,
 * under a title bar whose back arrow returns to the about screen. findView inflates the layout,
 * keeps either the layout's title bar or the host's, and fills the text; setListener then wires
 * the back arrow. onResume only reapplies the title bar settings through initialize, so the text
 * is not reloaded on resume.
 */
package jp.belviren.ministationair2.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

/**
 *
 * オープンソースライセンスの Fragment クラスです。
 *
 */
public class SettingAboutLicenceFragment extends OtherFragment {

    /* ***** ***** ***** ***** *****
     * [DEBUG] フラグ
     * ****** ***** ***** ***** ***** */
    private final String  TAG      = SettingAboutLicenceFragment.class.getSimpleName();

    /* ***** ***** ***** ***** *****
     * 変数・定数の宣言
     * ****** ***** ***** ***** ***** */
    // View
    private FileTopBar com_TitleBar;
    private TextView   txt_Licence;

    /* ***** ***** ***** ***** *****
     * 初期設定
     * ****** ***** ***** ***** ***** */
    @Override
    public void setTopBarTitle() {
        // タイトルの設定
        com_TitleBar.img_HomeMenu.setVisibility(View.GONE);      // ホームボタン(無効)
        com_TitleBar.img_Back.setVisibility(View.VISIBLE);       // 戻るボタン(有効)
        com_TitleBar.txt_TitleName.setText(R.string.title_setting_about_license); // Title Name の設定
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
        // findView must run before setListener, since setListener uses the title bar field that
        // findView assigns.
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
        mContext = getActivity();

        // Viewの設定
        View convertView = inflater.inflate(R.layout.fragment_setting_about_licence, container, false);
        // If the host activity supplies its own title bar, the one in this layout is hidden and
        // the title settings and the back listener apply to the supplied bar instead.
        com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
        if (mCallback.getActionTitleBar() != null) {
            com_TitleBar.setVisibility(View.GONE);
            com_TitleBar = mCallback.getActionTitleBar();
        }
        txt_Licence = (TextView) convertView.findViewById(R.id.txt_Licence);
        // Loaded in findView rather than onResume, so the resource is read once per created view.
        txt_Licence.setText(readRawText(R.raw.licence));

        return convertView;
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private void setListener(){
        // The back arrow is the only control this screen wires.
        com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
    }

    /* ***** ***** ***** ***** *****
     * メソッド
     * ****** ***** ***** ***** ***** */
    /** <p>画面ロードの責務を持ったメソッドです</p> */
    private void initialize() {
        // Called on every resume so the kept title bar, own or host's, shows this screen's title
        // again.
        setTopBarTitle();
    }

    /** <p>raw リソースのテキストを読み込むメソッドです</p> */
    private String readRawText(int iRawID) {
        InputStream inputStream = getResources().openRawResource(iRawID);
        // The delimiter \\A matches only at the start of input, so the whole stream forms a single
        // token and next() returns the entire file decoded as UTF-8.
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        // An empty resource yields no token; hasNext() is then false and the empty string is
        // returned instead of next() throwing NoSuchElementException.
        String sText = scanner.hasNext() ? scanner.next() : "";
        try {
            // A failing close is only logged; the text already read is still returned.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sText;
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_Back:
                    // Back goes one level up to the about screen (SETTING_ABOUT), not to the
                    // settings list.
                    mCallback.onCategorySelected(GlobalVariables.Category.SETTING_ABOUT, null);
                    break;
                default:
                    break;
            }
        }
    };
}

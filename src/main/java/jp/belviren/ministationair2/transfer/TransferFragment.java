/*
 * Shows two lists on one screen, one for transfers in progress and one for finished transfers,
 * each filled by an adapter that reads a cursor from the media content provider. onCreateView
 * inflates the layout, picks which top bar to use, builds both adapters and wires the top-bar
 * buttons. Every onResume requeries both lists and broadcasts an open command on the
 * TransferService.Transfer action, and every onPause broadcasts the matching close command. The
 * option button drops the "transferred" table and reloads that list. onUpdateTransferList lets
 * other code requery both lists.
 */
package jp.belviren.ministationair2.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.setting.SettingAboutFragment;

public class TransferFragment extends OtherFragment {

	private final String TAG = SettingAboutFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Either the bar from this fragment's layout or the one the callback supplies, chosen in
	 * findView; setTopBarTitle and setListener act on whichever is stored here.
	 */
	private FileTopBar com_TitleBar;

	// Transferring list.
	private ListView			list_Transferring;
	private TextView			txt_EmptyTransferring;
	// Create list data
	private TransferringAdapter mad_TransferringAdapter;

	// Transferred list.
	private ListView			list_Transferred;
	private TextView			txt_EmptyTransferred;
	// Create list data
	private TransferredAdapter mad_TransferredAdapter;

	public TransferFragment() {
	}

	@Override
	public void setTopBarTitle() {
		// On a large layout the home menu button is hidden.
		if (GlobalVariables.mbIsLargeLayout){
			com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		}
		else{
			com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
		}
		com_TitleBar.img_Back.setVisibility(View.GONE);
		// Title
		com_TitleBar.txt_TitleName.setText(R.string.title_transfer);
		
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.VISIBLE);
		// The option button shows a delete-all icon here; its click goes through
		// img_OnClickListener to deleteAllTransferred.
		com_TitleBar.img_Option.setImageResource(R.drawable.ic_action_deleteall);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findView must run first, because setListener reads com_TitleBar and the broadcasts later
		// use the mContext that findView sets.
		View convertView = findView(inflater, container);

		setListener();

		restorePreferences();

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Lists are queried on every resume, so rows written to the database while the screen was
		// paused appear when it returns.
		initialize();
		
		sendOpenTransferView();
	}

	@Override
	public void onPause() {
		super.onPause();

		storePreferences();
		
		// Paired with sendOpenTransferView in onResume, so each open broadcast is followed by a
		// close when the screen pauses.
		sendCloseTransferView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The transferring adapter is built once in findView and lives as long as the fragment, so
		// its receiver is released here rather than in onDestroyView.
		mad_TransferringAdapter.unRegisterReceiver();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private View findView(LayoutInflater inflater, ViewGroup container){
		// Get context
		mContext = getActivity();

		View convertView = inflater.inflate(R.layout.fragment_transfer, container, false);

		// Top bar
		com_TitleBar = (FileTopBar)convertView.findViewById(R.id.com_TitleBar);
		// When the callback supplies a title bar, the inflated bar is hidden and the supplied one
		// replaces it, so all later title-bar calls go to the supplied bar.
		if (mCallback.getActionTitleBar() != null){
			// Use the action title bar instead
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}

		// Transferring list.
		list_Transferring = (ListView)convertView.findViewById(R.id.list_Transferring);
		txt_EmptyTransferring = (TextView)convertView.findViewById(R.id.txt_EmptyTransferring);

		// Transferred list.
		list_Transferred = (ListView)convertView.findViewById(R.id.list_Transferred);
		txt_EmptyTransferred = (TextView)convertView.findViewById(R.id.txt_EmptyTransferred);

		// Clear empty text
		txt_EmptyTransferring.setText("");
		// Transferring list.
		// Get Adapter
		mad_TransferringAdapter = new TransferringAdapter(mContext, mCallback);
		list_Transferring.setAdapter(mad_TransferringAdapter);
		// The empty text was cleared first, so an empty list shows nothing until initialize loads
		// the cursor and sets the empty message.
		list_Transferring.setEmptyView(txt_EmptyTransferring);

		// Clear empty text
		txt_EmptyTransferred.setText("");
		// Transferred list.
		// Get Adapter
		mad_TransferredAdapter = new TransferredAdapter(mContext);
		list_Transferred.setAdapter(mad_TransferredAdapter);
		list_Transferred.setEmptyView(txt_EmptyTransferred);

		return convertView;
	}

	private void setListener(){
		// Both buttons share one listener, which tells them apart by view id.
		com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Option.setOnClickListener(img_OnClickListener);
	}

	private void initialize(){
		setTopBarTitle();

		// Transferring list
		mad_TransferringAdapter.setCursor();
		txt_EmptyTransferring.setText(R.string.default_list_empty);
		
		// Transferred list
		mad_TransferredAdapter.setCursor();
		txt_EmptyTransferred.setText(R.string.default_list_empty);	
	}

	private void restorePreferences(){
	}

	private void storePreferences(){
	}

	private View.OnClickListener img_OnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Clicks from views with any other id do nothing.
			switch(v.getId()){
			case R.id.img_HomeMenu:
				mCallback.onHomeMenuClick();
				break;
			case R.id.img_Option:
				deleteAllTransferred();
				break;
			}
		}
	};

	/**
	 * Drops the whole "transferred" table through the shared database helper, then requeries the
	 * adapter so the list empties at once and shows the empty message.
	 */
	private void deleteAllTransferred(){
		// Delete all transferred items
		MediaContentProviderConstants.mdb_Helper.dropTable(MediaContentProviderConstants.mdb_Helper.getWritableDatabase(), "transferred");

		mad_TransferredAdapter.setCursor();
		txt_EmptyTransferred.setText(R.string.default_list_empty);
	}
	
	/**
	 * The command goes in the "CMD" extra; the intent names only an action, so every receiver
	 * registered for that action gets it.
	 */
	private void sendOpenTransferView() {
		Bundle bundle = new Bundle();
		bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_VIEW_OPEN);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("jp.belviren.ministationair2.service.TransferService.Transfer");
		mContext.sendBroadcast(intent);
	}
	
	private void sendCloseTransferView() {
		Bundle bundle = new Bundle();
		bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_VIEW_CLOSE);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("jp.belviren.ministationair2.service.TransferService.Transfer");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Requeries both adapters without touching the empty-view text.
	 */
	public void onUpdateTransferList(){
		// Transferring list
		mad_TransferringAdapter.setCursor();
		
		// Transferred list
		mad_TransferredAdapter.setCursor();
	}
}

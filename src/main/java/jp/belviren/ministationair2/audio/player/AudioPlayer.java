/*
 * Shows the track that AudioPlayerDataCenter marks as current and passes the user's controls to
 * the playback side as commands through AudioPlayerDataCenter.setAudioServiceCMD. Each onResume
 * inflates the layout for the current orientation, binds views and listeners, registers
 * audioPlayerListener, restores the repeat and shuffle settings and then runs init. onPause
 * unregisters the listener and saves those settings together with the current track index. Service
 * events arrive through audioPlayerListener and refresh the seek bar, time labels, play/pause icon
 * and playlist grid. Back either stops playback and closes, or closes and leaves playback running,
 * depending on whether audio is playing.
 */
package jp.belviren.ministationair2.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.fwupgrade.FwUpgrade;

public class AudioPlayer extends Activity
{
    private static final String  TAG                        = AudioPlayer.class.getSimpleName();
    private static final boolean mb_IsShowDebugMSG          = false;
    /**
     * Activity context, shared by Picasso, the SharedPreferences calls and the playlist adapter.
     */
    private Context              mContext                   = this;

    private GridView             gvPlayList;
    private ImageView            ivAlbumArt;
    private TextView             tvInfoAlbum;
    private TextView             tvInfoArtist;
    private TextView             tvInfoTitle;
    private SeekBar              sbMusic;
    private TextView             tvCurTime;
    private TextView             tvTotalTime;
    private AudioPlayerBottomBar com_AVPlayerBottomBar;
    private AudioPlayerTopBar    com_TitleBar;
    private RelativeLayout       rlayoutSB;
    private AudioPlayerAdapter   playerAdapter;

    /**
     * Runs runAudioPlayError one second after onErrorMsg finds that every track has failed.
     */
    private final Handler        handler_AudioPlayError     = new Handler();
    /**
     * format() is given an int of milliseconds, which DateFormat treats as a time since the epoch,
     * so 125000 prints as "02:05". Hours are not part of the pattern, so 3725000 also prints as
     * "02:05".
     */
    private SimpleDateFormat     simpleDateFormat           = new SimpleDateFormat("mm:ss", Locale.US);
    {
        // With UTC, the epoch-based time is not shifted by the device zone. A zone offset that is
        // not a whole hour, such as +05:30, would otherwise add 30 to the minutes shown.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Preference file that holds the repeat mode and shuffle flag. The song bookmark is kept in a
     * separate file, save_pref_audio.
     */
    private static final String  PREF_AUDIO                 = "PREF_AUDIO";
    private static final String  PREF_AUDIO_REPEAT          = "PREF_AUDIO_REPEAT";
    private static final String  PREF_AUDIO_SHUFFLE         = "PREF_AUDIO_SHUFFLE";
    /**
     * Set by onConfigurationChanged just before loadPlayScreen runs, and cleared at the end of
     * loadPlayScreen.
     */
    private boolean              isOrientationChange        = false;
    
    /**
     * Delays and merges playlist redraws after a track change; see onPlayerIndexChanged.
     */
    private Handler              handler_UpdateSelected     = new Handler();


    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the screen to its current orientation on the sensor, so it can flip 180 degrees
        // but cannot switch between portrait and landscape. onWindowFocusChanged lifts the lock
        // later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Paired with onDestroy, which sets this flag back to false.
        AudioPlayerDataCenter.mb_IsExitFromPlayer = true;

        // Unregisters the listener so that service events do not update this screen's views while
        // it is paused. onResume adds it back.
        AudioPlayerDataCenter.mAudioPlayerListeners.remove(audioPlayerListener);

        storePreferences();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Picks audio_player_p for portrait and audio_player for landscape. The same choice is
        // repeated in onConfigurationChanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.audio_player_p);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.audio_player);
        }

        // Order matters here: views must be found before listeners are attached to them.
        // Preferences are restored before init so that loadPlayScreen draws the restored shuffle
        // and repeat icons.
        findView();
        setListener();

        AudioPlayerDataCenter.mAudioPlayerListeners.add(audioPlayerListener);

        restorePreferences();

        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clears both player flags once the activity is gone.
        AudioPlayerDataCenter.mb_IsExitFromPlayer = false;
        AudioPlayerDataCenter.mb_IsEnterToPlayer = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Releases the orientation lock set in onCreate, so the display follows the sensor from
        // now on.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onBackPressed()
    {
        // If nothing is playing, sends a stop and closes. Otherwise the activity closes and
        // playback keeps running.
        if (!AudioPlayerDataCenter.isAudioPlaying()) // stop
            runCloseAudio();
        else
            runBackgroundAudio();
    }

    private void closeActivity()
    {
        FwUpgrade.setIsFromPlayer(true);

        finish();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The position must be read before setContentView replaces the GridView, because the new
        // grid starts at the top.
        int position = gvPlayList.getFirstVisiblePosition();

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.audio_player_p);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.audio_player);
        }

        findView();
        setListener();

        // Unlike onResume, this path does not call init. No dialog command, audio list or play
        // command is sent, and the existing adapter is reused.
        isOrientationChange = true;

        loadPlayScreen();

        gvPlayList.setAdapter(playerAdapter);
        // Restores the scroll position captured before the layout was swapped.
        gvPlayList.setSelection(position);
    }

    // -------- preferences ----------
    private void restorePreferences()
    {
        // Mode 0 is MODE_PRIVATE. On first run the defaults are REPEAT_OFF and shuffle off. Both
        // values are then pushed to the service so that it matches the UI.
        SharedPreferences settings = getSharedPreferences(PREF_AUDIO, 0);

        AudioPlayerDataCenter.repeatMode = settings.getInt(PREF_AUDIO_REPEAT, AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF);
        AudioPlayerDataCenter.shuffle = settings.getBoolean(PREF_AUDIO_SHUFFLE, false);

        sendServiceSetRepeatMode();
        sendServiceSetShuffleMode();
    }

    private void storePreferences()
    {
        SharedPreferences settings = getSharedPreferences(PREF_AUDIO, 0);

        // commit() writes synchronously, so the values are on disk before onPause returns.
        settings.edit().putInt(PREF_AUDIO_REPEAT, AudioPlayerDataCenter.repeatMode)
                .putBoolean(PREF_AUDIO_SHUFFLE, AudioPlayerDataCenter.shuffle).commit();

        // Save Bookmark
        SharedPreferences sp = mContext.getSharedPreferences("save_pref_audio", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Saves the current track index as a bookmark in its own preference file.
        edit.putInt("save_now_song_position", AudioPlayerDataCenter.getPlayerIndex());
        edit.commit();
    }

    private void findView()
    {
        // Top Bar
        com_TitleBar = (AudioPlayerTopBar) findViewById(R.id.com_TitleBar);
        ivAlbumArt = (ImageView) findViewById(R.id.ivAlbumArt);

        gvPlayList = (GridView) findViewById(R.id.gvPlayList);

        tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
        tvInfoArtist = (TextView) findViewById(R.id.tvInfoArtist);
        tvInfoAlbum = (TextView) findViewById(R.id.tvInfoAlbum);

        rlayoutSB = (RelativeLayout) findViewById(R.id.rlayoutSB);
        sbMusic = (SeekBar) findViewById(R.id.sbMusic);
        tvCurTime = (TextView) findViewById(R.id.tvCurTime);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);

        // Bottom Bar
        com_AVPlayerBottomBar = (AudioPlayerBottomBar) findViewById(R.id.com_AVPlayerBottomBar);
    }

    /**
     * Every button shares onClick_Handler, which dispatches on the view id.
     */
    private void setListener()
    {
        sbMusic.setOnSeekBarChangeListener(seekbar_touchHandler);

        com_TitleBar.lly_TitleBack.setOnClickListener(onClick_Handler);
        com_TitleBar.img_SwitchMode.setOnClickListener(onClick_Handler);

        com_AVPlayerBottomBar.img_ActionShuffle.setOnClickListener(onClick_Handler);
        com_AVPlayerBottomBar.img_ActionPrev.setOnClickListener(onClick_Handler);
        com_AVPlayerBottomBar.img_ActionPlayPause.setOnClickListener(onClick_Handler);
        com_AVPlayerBottomBar.img_ActionNext.setOnClickListener(onClick_Handler);
        com_AVPlayerBottomBar.img_ActionRepeat.setOnClickListener(onClick_Handler);

        gvPlayList.setOnItemClickListener(listClick_handler);
    }

    private void init()
    {
        // Sends openDialog=true when the player opens. Both exit paths send false.
        sendServiceOpenDialog(true);

        playerAdapter = new AudioPlayerAdapter(mContext);
        gvPlayList.setAdapter(playerAdapter);

        // Only when the mode-switch button is present does the screen start on album art with the
        // grid hidden. If the button is GONE, the layout's own visibility settings apply.
        if (com_TitleBar.img_SwitchMode.getVisibility() != View.GONE)
        {
            ivAlbumArt.setVisibility(View.VISIBLE);
            gvPlayList.setVisibility(View.INVISIBLE);
        }

        loadPlayScreen();

        // For a new player, the list is sent first and then play. Otherwise the screen only
        // reflects playback that is already running.
        if (AudioPlayerDataCenter.isNewPlayer)
        {
            sendServiceSetAudioList();
            sendServicePlayAudio();
        }
    }

    private void loadPlayScreen()
    {
        // With an empty list nothing is loaded, and the views keep their layout defaults.
        if (AudioPlayerDataCenter.getMusicItemSize() > 0)
        {
            // The current track is looked up by the shared player index.
            AudioPlayerData musicItem = (AudioPlayerData) AudioPlayerDataCenter.getMusicItemFromList(mContext, AudioPlayerDataCenter.getPlayerIndex());
            String thumbnailPath = musicItem.getThumbPath();

            // An empty thumbnail path goes straight to the default image. Picasso also shows that
            // same image while loading and if the load fails.
            if (!thumbnailPath.equals(""))
            {
                Picasso.with(mContext).load(thumbnailPath)
                .placeholder(R.drawable.default_audio_big)
                .error(R.drawable.default_audio_big).into(ivAlbumArt);
            }
            else 
            {
                ivAlbumArt.setImageResource(R.drawable.default_audio_big);
            }

            // Title
            com_TitleBar.txt_TitleName.setText(musicItem.getTitle());

            // Subtitle
            if (musicItem.getArtist().equals(""))
            {
                // An empty artist shows as the "unknown" string in the title bar, while
                // tvInfoArtist below shows the empty string as it is.
                com_TitleBar.txt_SubtitleName.setText(R.string.default_unknown);
            }
            else
            {
                com_TitleBar.txt_SubtitleName.setText(musicItem.getArtist());
            }

            tvInfoTitle.setText(musicItem.getTitle());
            tvInfoArtist.setText(musicItem.getArtist());
            tvInfoAlbum.setText(musicItem.getAlbum());

            // Maximum
            sbMusic.setMax(AudioPlayerDataCenter.getTotalTime());

            // Progress
            sbMusic.setProgress(AudioPlayerDataCenter.getCurTime());

            // Both labels use the mm:ss format, for example 0 and 245000 give "00:00" and "04:05".
            tvCurTime.setText(simpleDateFormat.format(AudioPlayerDataCenter.getCurTime()));
            tvTotalTime.setText(simpleDateFormat.format(AudioPlayerDataCenter.getTotalTime()));

            showShuffleMode();
            showRepeatMode();

            if (AudioPlayerDataCenter.isAudioPlaying())
                com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
            else
                com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);

            if (isOrientationChange)
            {
                isOrientationChange = false;
            }
        }
    }

    /**
     * Switches between album art and playlist grid. INVISIBLE keeps the hidden view's layout
     * space, so the screen does not reflow.
     */
    private void togglePlaylistMode()
    {
        if (ivAlbumArt.getVisibility() == View.VISIBLE)
        {
            ivAlbumArt.setVisibility(View.INVISIBLE);
            gvPlayList.setVisibility(View.VISIBLE);

            // Scrolls the newly shown grid to the playing track.
            gvPlayList.setSelection(AudioPlayerDataCenter.getPlayerIndex());
        }
        else
        {
            ivAlbumArt.setVisibility(View.VISIBLE);
            gvPlayList.setVisibility(View.INVISIBLE);
        }
    }

    private void changePlayPause()
    {
        // Pauses when playing. Otherwise it sends a prepare command rather than a play command.
        if (AudioPlayerDataCenter.isAudioPlaying())
            sendServicePauseAudio();
        else
            sendServicePrepareAudio();
    }

    /**
     * Shuffle and repeat-one are kept apart by the toggles. Turning shuffle on while in REPEAT_ONE
     * changes the mode to REPEAT_ALL and tells the service.
     */
    private void toggleShuffle()
    {
        if (AudioPlayerDataCenter.shuffle)
        {
            AudioPlayerDataCenter.shuffle = false;
        }
        else
        {
            AudioPlayerDataCenter.shuffle = true;

            if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE)
            {
                AudioPlayerDataCenter.repeatMode = AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ALL;
                showRepeatMode();

                sendServiceSetRepeatMode();
            }
        }

        showShuffleMode();

        // The shuffle command carries no bundle. The new value exists only in
        // AudioPlayerDataCenter.shuffle.
        sendServiceSetShuffleMode();
    }

    private void showShuffleMode()
    {
        if (AudioPlayerDataCenter.shuffle)
            com_AVPlayerBottomBar.img_ActionShuffle.setImageResource(R.drawable.btn_shuffle);
        else
            com_AVPlayerBottomBar.img_ActionShuffle.setImageResource(R.drawable.btn_shuffle_off);
    }

    private void toggleRepeatMode()
    {
        // Cycles OFF → ONE → ALL → OFF. Entering ONE turns shuffle off, which mirrors the rule in
        // toggleShuffle.
        if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF)
        {
            AudioPlayerDataCenter.repeatMode = AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE;

            if (AudioPlayerDataCenter.shuffle)
            {
                AudioPlayerDataCenter.shuffle = false;
                showShuffleMode();

                sendServiceSetShuffleMode();
            }
        }
        else if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE)
        {
            AudioPlayerDataCenter.repeatMode = AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ALL;
        }
        else if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ALL)
        {
            AudioPlayerDataCenter.repeatMode = AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF;
        }

        showRepeatMode();

        // The new repeat mode is sent in the bundle under "repeatMode".
        sendServiceSetRepeatMode();
    }

    private void showRepeatMode()
    {
        if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_OFF)
        {
            com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_off);
        }
        else if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ONE)
        {
            com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_one);
        }
        else if (AudioPlayerDataCenter.repeatMode == AudioPlayerDataCenter.REPEAT_MODE.REPEAT_ALL)
        {
            com_AVPlayerBottomBar.img_ActionRepeat.setImageResource(R.drawable.btn_repeat_all);
        }
    }

    /**
     * Closes the dialog and the activity but sends no stop, so playback continues.
     */
    private void runBackgroundAudio()
    {
        sendServiceOpenDialog(false);

        closeActivity();
    }

    private void runCloseAudio()
    {
        // The stop is sent before the dialog-close command.
        sendServiceStopAudio();
        sendServiceOpenDialog(false);

        closeActivity();
    }

    // ==================== Audio Service Communicator ====================
    private void sendServiceOpenDialog(boolean openDialog)
    {
        Bundle data = new Bundle();
        data.putBoolean("openDialog", openDialog);

        // The flag goes in the bundle under "openDialog".
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_OPEN_DIALOG, data);
    }

    private void sendServicePrepareAudio()
    {
        // Used by the play/pause button when audio is not playing. The play command is used
        // instead for a new list or a tapped grid item.
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREPARE_AUDIO, null);
    }

    private void sendServicePlayAudio()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PLAY_AUDIO, null);
    }

    private void sendServicePauseAudio()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PAUSE_AUDIO, null);
    }

    private void sendServiceStopAudio()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_STOP_AUDIO, null);
    }

    private void sendServicePrevAudio()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_PREV_AUDIO, null);
    }

    private void sendServiceNextAudio()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_NEXT_AUDIO, null);
    }

    private void sendServiceSetAudioList()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_AUDIO_LIST, null);
    }

    private void sendServiceSetSeekbarProgress(int progress)
    {
        Bundle data = new Bundle();
        // The progress uses the seek bar's units, whose maximum is
        // AudioPlayerDataCenter.getTotalTime().
        data.putInt("seekBarProgress", progress);

        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_SEEKBAR_PROGRESS, data);
    }

    private void sendServiceSetRepeatMode()
    {
        Bundle data = new Bundle();
        data.putInt("repeatMode", AudioPlayerDataCenter.repeatMode);

        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_REPEAT_MODE, data);
    }

    private void sendServiceSetShuffleMode()
    {
        AudioPlayerDataCenter.setAudioServiceCMD(AudioPlayerDataCenter.AUDIO_SERVICE_CMD.CMD_SET_SHUFFLE_MODE, null);
    }

    // ==================== SeekBar ====================
    private SeekBar.OnSeekBarChangeListener seekbar_touchHandler = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // While this flag is set, onCurTimeChanged leaves the bar and label alone, so the
            // thumb does not jump during a drag. Nothing in this class resets the flag.
            AudioPlayerDataCenter.setSeekBarFlag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The drop position is written to the shared current time first, so the value sent to
            // the service and the label agree.
            AudioPlayerDataCenter.setCurTime(seekBar.getProgress());

            sendServiceSetSeekbarProgress(AudioPlayerDataCenter.getCurTime());

            tvCurTime.setText(simpleDateFormat.format(AudioPlayerDataCenter.getCurTime()));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Progress values above the total time are not shown in the label.
            if (progress <= AudioPlayerDataCenter.getTotalTime())
            {
                tvCurTime.setText(simpleDateFormat.format(progress));
            }
        }
    };

    // ==================== Audio Player Error ====================
    private Runnable runAudioPlayError = new Runnable()
    {

        @Override
        public void run()
        {
            // Stops playback and closes the player. removeCallbacks then drops any run still
            // queued from a repeated post.
            runCloseAudio();

            handler_AudioPlayError.removeCallbacks(runAudioPlayError);
        }

    };

    // ==================== OnClickListener ====================
    private View.OnClickListener onClick_Handler = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.lly_TitleBack:
                    closeActivity();
                    break;

                case R.id.img_SwitchMode:
                    togglePlaylistMode();
                    break;

                case R.id.img_ActionShuffle:
                    toggleShuffle();
                    break;

                case R.id.img_ActionPrev:
                    // The button stays disabled until onPlayerIndexChanged re-enables it, so
                    // further taps cannot send more commands before the track changes. Next works
                    // the same way.
                    com_AVPlayerBottomBar.img_ActionPrev.setEnabled(false);
                    sendServicePrevAudio();
                    break;

                case R.id.img_ActionPlayPause:
                    changePlayPause();
                    break;

                case R.id.img_ActionNext:
                    com_AVPlayerBottomBar.img_ActionNext.setEnabled(false);
                    sendServiceNextAudio();
                    break;

                case R.id.img_ActionRepeat:
                    toggleRepeatMode();
                    break;
            }
        }
    };

    // ==================== onItemClick ====================
    private AdapterView.OnItemClickListener listClick_handler = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Makes the tapped grid position the current index before asking the service to play
            // it.
            AudioPlayerDataCenter.setPlayerIndex(position);

            sendServicePlayAudio();
        }
    };

    // ==================== updateSelected ====================
    private Runnable updateSelected = new Runnable()
    {

        @Override
        public void run()
        {
            // Redraws the grid so the play icon moves to the new current index.
            playerAdapter.notifyDataSetChanged();
        }

    };

    // ==================== Audio Player Event ====================
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener()
    {

        @Override
        public void onPlayerIndexChanged()
        {
            // Re-enables the prev and next buttons that onClick_Handler disabled.
            if (!com_AVPlayerBottomBar.img_ActionPrev.isEnabled())
                com_AVPlayerBottomBar.img_ActionPrev.setEnabled(true);

            if (!com_AVPlayerBottomBar.img_ActionNext.isEnabled())
                com_AVPlayerBottomBar.img_ActionNext.setEnabled(true);

            // Zeroes the times before redrawing, so the previous track's values do not linger. The
            // bar max is then 0 and both labels show 00:00 until onTotalTimeChanged arrives.
            AudioPlayerDataCenter.setCurTime(0);
            AudioPlayerDataCenter.setTotalTime(0);

            loadPlayScreen();
            
            gvPlayList.setSelection(AudioPlayerDataCenter.getPlayerIndex());

            // Removing before posting means several index changes within 200 ms lead to a single
            // grid refresh.
            handler_UpdateSelected.removeCallbacks(updateSelected);
            handler_UpdateSelected.postDelayed(updateSelected, 200);
        }

        @Override
        public void onPlayingStatusChanged()
        {
            if (AudioPlayerDataCenter.isAudioPlaying())
            {
                com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_pause);
            }
            else
            {
                com_AVPlayerBottomBar.img_ActionPlayPause.setImageResource(R.drawable.media_control_play);
            }
        }

        @Override
        public void onCurTimeChanged(int curTime)
        {
            if (!AudioPlayerDataCenter.setSeekBarFlag)
            {
                int totalTime = AudioPlayerDataCenter.getTotalTime();

                // Clamps the position to the total. With a total of 125000, a curTime of 130000
                // sets progress to 125000 and shows "02:05".
                if (curTime < totalTime)
                {
                    sbMusic.setProgress(curTime);

                    tvCurTime.setText(simpleDateFormat.format(curTime));
                }
                else
                {
                    sbMusic.setProgress(totalTime);

                    tvCurTime.setText(simpleDateFormat.format(totalTime));
                }
            }
        }

        @Override
        public void onTotalTimeChanged(int totalTime)
        {
            sbMusic.setMax(totalTime);

            // The seek bar max and the total label are both set from the same value, in
            // milliseconds.
            tvTotalTime.setText(simpleDateFormat.format(totalTime));
        }

        @Override
        public void onErrorMsg(String errorMSG)
        {
            // The player closes only once the error count reaches the number of tracks. For
            // example, with 3 tracks the third error schedules runCloseAudio one second later.
            // Reposting cancels any pending run.
            if (AudioPlayerDataCenter.totalErrorAudio >= AudioPlayerDataCenter.getMusicItemSize())
            {
                handler_AudioPlayError.removeCallbacks(runAudioPlayError);
                handler_AudioPlayError.postDelayed(runAudioPlayError, 1000);
            }
        }

    }; // end of audioPlayerListener
}

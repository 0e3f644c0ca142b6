/*
 * Records a voice clip or plays back an existing one on one screen, with a single button whose
 * action depends on the numeric state field. In record mode, pressing the button asks for
 * microphone permission and starts RecordService. Recorder callbacks then report the elapsed time
 * and the finished file, which is prepared for playback. Saving asks for a name, stores an upload
 * record, starts UploadService, broadcasts a load event and closes. Back, from either the toolbar
 * or the device, discards an unsaved recording. onCreate must read recordType before findById,
 * because findById picks the starting layout from it, and the recorder listener is registered
 * again in each onResume.
 */
package com.jalrodor.albumsafe.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrodor.albumsafe.R;
import com.jalrodor.albumsafe.application.AppConstants;
import com.jalrodor.albumsafe.data.LoadInfoForDB;
import com.jalrodor.albumsafe.service.RecordService;
import com.jalrodor.albumsafe.service.UploadService;
import com.jalrodor.albumsafe.util.AppUtil;
import com.jalrodor.albumsafe.util.AudioPlayer;
import com.jalrodor.albumsafe.util.AudioRecorder;
import com.jalrodor.albumsafe.util.PermissionConstants;
import com.jalrodor.albumsafe.util.PermissionRequester;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class RecordSoundActivity extends BaseActivityForPrivacy {

    /**
     * Besides record, play and pause, recordButton also stops recording in state 1.
     */
    private ImageView recordButton,backButton;
    private RelativeLayout topBarLayout;
    private SeekBar progressSeekBar;
    private LinearLayout playbackLayout, recordingLayout;
    private TextView saveButton, deleteButton, statusText, timeText, currentTimeText, totalTimeText;

    /**
     * Shared instance from AudioRecorder.getInstance(), so this activity re-registers its own
     * status listener rather than relying on one set earlier.
     */
    private AudioRecorder recorder;
    private AlertDialog nameDialog;
    private AudioPlayer player;
    /**
     * In play mode this comes from the intent; in record mode it is set by onRecordFinish. It is
     * cleared after a delete.
     */
    private String filePath;
    /**
     * The player returned by AudioPlayer.prepare, kept so that its duration and seek position can
     * be read directly.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Clip length in milliseconds; it is zero after a delete and is saved into the upload record.
     */
    private int duration;
    private int state = 0; // 初始类型为0，开始录制为1，录制结束为2,播放音频为3,暂停播放为4
    private String fileName = "";
    /**
     * 0 opens the screen for a new recording and 1 plays the file passed in; any other value
     * leaves state at 0 and sets no layout.
     */
    private int recordType;

    /**
     * Listener updates arrive while recording; the finish callback switches the screen to the
     * recorded-clip playback layout in state 2.
     */
    private void registerStatusListener() {
        recorder.setOnAudioStatusUpdateListener(new AudioRecorder.AudioStatusListener() {
            @Override
            public void onUpdate(double db, int time) {
                // Time is in milliseconds; for 65430 the seconds part is formatSeconds(65).
                String min = AppUtil.formatSeconds(time / 1000);
                // Hundredths of a second: 65430 % 1000 is 430, then 430 / 10 gives 43. Values
                // below ten are padded, so 1050 shows "05".
                int msec = time % 1000 / 10;
                String ms = msec < 10 ? "0" + msec : msec + "";
                String recorderTime = min + ":" + ms;
                timeText.setText(recorderTime);
            }

            @Override
            public void onRecordFinish(String filePath, int seconds) {
                state = 2;
                RecordSoundActivity.this.filePath = filePath;
                // The file is prepared now so that the first press in state 2 can start it right
                // away, and so its duration is known for the labels.
                mediaPlayer = player.prepare(RecordSoundActivity.this.filePath);
                duration = mediaPlayer.getDuration();
                recordButton.setImageResource(R.drawable.ic_item_recorder_audio_play);
                statusText.setText(R.string.play);
                timeText.setText("00:00:00");

                recordingLayout.setVisibility(View.GONE);
                playbackLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                currentTimeText.setText("00:00");
                totalTimeText.setText(AppUtil.formatSeconds(duration / 1000));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        Intent intent = getIntent();
        // Only meaningful for recordType 1. In record mode it is overwritten when recording
        // finishes.
        filePath = intent.getStringExtra("intent_path");
        recordType = intent.getIntExtra("intent_record_type", 0);
        findById();
        setListeners();
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true);
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        return true;
    }


    private void findById() {
        topBarLayout = findViewById(R.id.top_bar_layout);
        backButton = findViewById(R.id.back_button);
        statusText = findViewById(R.id.text_status);
        recordingLayout = findViewById(R.id.recording_layout);
        playbackLayout = findViewById(R.id.playback_layout);
        timeText = findViewById(R.id.text_time);
        progressSeekBar = findViewById(R.id.progress_seekBar);
        currentTimeText = findViewById(R.id.text_current_time);
        totalTimeText = findViewById(R.id.text_total_time);
        deleteButton = findViewById(R.id.delete_btn);
        saveButton = findViewById(R.id.save_btn);
        recordButton = findViewById(R.id.record_btn);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
        // Pushes the top bar below the status bar, since the status bar is transparent and drawn
        // over the content.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        topBarLayout.setLayoutParams(layoutParams);

        recorder = AudioRecorder.getInstance();
        player = new AudioPlayer();

        if (recordType == 0) {
            state = 0;
            statusText.setText(R.string.hint_recorder);
            recordingLayout.setVisibility(View.VISIBLE);
            playbackLayout.setVisibility(View.GONE);
            timeText.setText("00:00:00");
        } else if (recordType == 1) {
            // Play mode skips states 0 to 2 and starts playing at once, so the button first shows
            // pause.
            state = 3;
            recordButton.setImageResource(R.drawable.ic_item_recorder_audio_pause);
            statusText.setText(R.string.stop);

            recordingLayout.setVisibility(View.GONE);
            playbackLayout.setVisibility(View.VISIBLE);

            mediaPlayer = player.prepare(filePath);
            player.start();
            currentTimeText.setText("00:00");
            totalTimeText.setText(AppUtil.formatSeconds(mediaPlayer.getDuration() / 1000));
        }
    }

    private void setListeners() {

        // Sends a synthetic back-key press so that the toolbar button and the hardware key share
        // onKeyDown's cleanup.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 only requests permission. The state becomes 1 in the grant callback, not
                // here.
                if (state == 0) {
                    PermissionRequester.request(RecordSoundActivity.this, PermissionConstants.MICROPHONE,
                            (permissions, all) -> onPermissionGranted(permissions, all));
                } else if (state == 1) {
                    // Stopping the recorder leads to onRecordFinish, which moves to state 2. The
                    // notification service is stopped alongside.
                    recorder.stopRecord();
                    Intent serviceIntent = new Intent(mContext, RecordService.class);
                    stopService(serviceIntent);
                } else if (state == 2) {
                    recordButton.setImageResource(R.drawable.ic_item_recorder_audio_pause);
                    statusText.setText(R.string.stop);
                    state = 3;
                    player.start();
                } else if (state == 3) {
                    recordButton.setImageResource(R.drawable.ic_item_recorder_audio_play);
                    statusText.setText(R.string.paused);
                    state = 4;
                    player.pause();
                } else if (state == 4) {
                    recordButton.setImageResource(R.drawable.ic_item_recorder_audio_pause);
                    statusText.setText(R.string.stop);
                    state = 3;
                    player.start();
                }
            }

            // Starts recording once the permission has been granted
            private void onPermissionGranted(List<String> permissions, boolean all) {
                // The permission list and flag are ignored here. Reaching this callback is taken
                // as a grant.
                state = 1;
                Intent serviceIntent = new Intent(mContext, RecordService.class);
                AppUtil.startServiceCompat(mContext, serviceIntent);
                statusText.setText(R.string.recording);
                recordButton.setImageResource(R.drawable.ic_item_recorder_audio_stop);
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // The seek bar runs from 0 to 100, so the position scales to milliseconds. For
                    // example, 50 with a 120000 ms clip seeks to 60000 ms and shows
                    // formatSeconds(60).
                    int seekTime = seekBar.getProgress() * mediaPlayer.getDuration() / 100;
                    currentTimeText.setText(AppUtil.formatSeconds(seekTime / 1000));
                    mediaPlayer.seekTo(seekTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the idle recording state and layout so that a new clip can be
                // recorded. The file is removed only if it exists on disk.
                state = 0;
                player.stop();
                if (new File(filePath).exists()) {
                    new File(filePath).delete();
                    filePath = "";
                }

                duration = 0;
                playbackLayout.setVisibility(View.GONE);
                progressSeekBar.setProgress(0);
                currentTimeText.setText("00:00");
                totalTimeText.setText("");
                recordButton.setImageResource(R.drawable.ic_item_recorder_audio);
                recordingLayout.setVisibility(View.VISIBLE);
                timeText.setText("00:00:00");
                statusText.setText(R.string.hint_recorder);
                deleteButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored counter numbers default names. With counter 0 the suggested name uses
                // 1.
                int num = mPreferences.getInt("audio_name_num", 0);
                fileName = mContext.getResources().getString(R.string.audio_name, num + 1);
                showSaveDialog();
            }
        });

        player.setOnAudioPlayListener(new AudioPlayer.AudioPlayListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onComplete() {
                // After playback ends, the file is prepared again and the state goes back to 2, so
                // the next press starts from the beginning.
                state = 2;
                mediaPlayer = player.prepare(RecordSoundActivity.this.filePath);
                recordButton.setImageResource(R.drawable.ic_item_recorder_audio_play);
                statusText.setText(R.string.play);
                progressSeekBar.setProgress(0);
                currentTimeText.setText("00:00");
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onProgress(int time) {
                currentTimeText.setText(AppUtil.formatSeconds(time / 1000));
                // Converts the position to the 0 to 100 seek bar range. For example, 30000 ms into
                // a 120000 ms clip gives 25.
                int progress = time * 100 / mediaPlayer.getDuration();
                progressSeekBar.setProgress(progress);
            }
        });
    }

    /**
     * Builds a modal naming dialog. Only its cancel or save button closes it, because it is not
     * cancelable.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_save_file_name, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        TextView titleText = dialogView.findViewById(R.id.name_title);
        EditText nameEdit = dialogView.findViewById(R.id.edit_name);
        TextView cancelText = dialogView.findViewById(R.id.text_cancel);
        TextView saveText = dialogView.findViewById(R.id.text_save);
        // Save starts disabled. The watcher enables it only while the trimmed text is non-empty.
        saveText.setEnabled(false);
        saveText.setTextColor(getResources().getColor(R.color.text_gray));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    saveText.setEnabled(true);
                    saveText.setTextColor(getResources().getColor(R.color.text_black));
                } else {
                    saveText.setEnabled(false);
                    saveText.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        });
        // Setting the default name after the watcher is attached fires the watcher, so save is
        // enabled for the suggested name.
        nameEdit.setText(fileName);
        // Places the cursor after the suggested name.
        nameEdit.setSelection(nameEdit.length());
        titleText.setText(R.string.audio_name_title);
        nameEdit.setHint(R.string.audio_name_hint);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameDialog.dismiss();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameEdit.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.show(R.string.name);
                    return;
                } else if (newName.equals(fileName)) {//修改的名字仍为默认文件名称
                    int num = mPreferences.getInt("audio_name_num", 0);
                    mPreferences.edit().putInt("audio_name_num", num + 1).commit();
                }
                // The stored name gets an ".mp3" suffix. File size and duration come from the
                // recorded file and field.
                fileName = newName;
                LoadInfoForDB info = new LoadInfoForDB();
                info.setFileName(fileName + ".mp3");
                info.setFolderID(0);
                info.setFilePath(filePath);
                info.setLoadType(1);
                info.setPicType(2);
                info.setStatus(1);
                info.setSize(new File(filePath).length());
                info.setDuration(duration);
                info.setCreateTime(new Date().getTime());
                info.setIsMustDelLocalPath(true);
                // Upload tokens are copied from preferences. Each one falls back to an empty
                // string when it is missing.
                info.setUpTokenPic(mPreferences.getString(AppConstants.KEY_UP_TOKEN_PIC, ""));
                info.setUpTokenVideo(mPreferences.getString(AppConstants.KEY_UP_TOKEN_VIDEO, ""));
                info.setUpTokenID(mPreferences.getString(AppConstants.KEY_UP_TOKEN_ID, ""));
                info.save();
                // Refreshes the main tab's load list only when that activity instance exists.
                if (MainTabActivity.getInstance() != null) {
                    MainTabActivity.getInstance().refreshLoadList();
                }
                // Starts the upload service after the record is saved, so that it can find the new
                // entry.
                Intent intent = new Intent(mContext, UploadService.class);
                AppUtil.startServiceCompat(mContext, intent);
                Intent broadcastLoad = new Intent("com.jalrodor.albumsafe .load");
                broadcastLoad.putExtra("intent_broadcast", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastLoad);

                // Playback is stopped before the activity finishes, so the player does not keep
                // running after the screen closes.
                player.stop();
                nameDialog.dismiss();
                finish();
            }
        });
        nameDialog = builder.create();
        nameDialog.show();
        AppUtil.showSoftInput(nameEdit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check handles only the first event of a held back key, so the cleanup
        // runs once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (recordType == 0) {
                // In record mode, back cancels any recording, stops its service and deletes the
                // unsaved file. A saved file is never reached here, because saving already
                // finished the activity.
                recorder.cancelRecord();
                //停止通知栏..
                Intent serviceIntent = new Intent(mContext, RecordService.class);
                stopService(serviceIntent);

                player.stop();
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        new File(filePath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (recordType == 1) {
                // Play mode only stops playback and leaves the passed-in file in place.
                player.stop();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume reattaches this activity's listener to the shared recorder each
        // time the screen returns to the foreground.
        registerStatusListener();
    }
}

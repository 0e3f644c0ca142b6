/*
 * Robolectric tests that drive the real screens end to end. The launcher starts the record screen,
 * recording runs through RecordService and AudioRecorder, the name dialog saves a row, and
 * UploadService sends that row to UploadServer. Helpers wrap the repeated steps. The asserts read
 * views, the database row, preferences and the files folder.
 */
package com.jalrodor.albumsafe;

import static org.junit.Assert.*;
import static com.jalrodor.albumsafe.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.*;

import com.jalrodor.albumsafe.activity.*;
import com.jalrodor.albumsafe.application.AppConstants;
import com.jalrodor.albumsafe.service.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;

import upload.UploadServer;

// Tests through the screens, as the app joins them. The device's part: every clip plays for 5 s.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private MainTabActivity launcher;
    private RecordSoundActivity screen;

    @Before
    public void setUp() {
        // MediaInfo(5000, 0) means a 5000 ms duration with no preparation delay. This is why the
        // screen shows 00:05 and the row stores a duration of 5000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        launcher = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private void idle(long ms) {
        // Advances the main looper's clock and SystemClock together, which runs the 100 ms
        // progress and update loops posted there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String texts(int... ids) {
        String texts = "";
        for (int id : ids) {
            texts += ((TextView) screen.findViewById(id)).getText() + "|";
        }
        return texts;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void openFromLauncher() {
        // Builds the record screen from the intent the launcher last started, so the extras being
        // tested are the app's own.
        screen = Robolectric.buildActivity(RecordSoundActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getShortClassName();
    }

    // Opens the record screen from the launcher and taps record, the microphone granted (0) or refused (-1).
    private void record(int grant) {
        launcher.findViewById(record_action).performClick();
        openFromLauncher();
        click(record_btn);
        // The request dialog is not answered here, so the answer is delivered by hand: 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        screen.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{grant});
        if (grant == 0) {
            assertEquals(".service.RecordService", nextService());
            Robolectric.buildService(RecordService.class).create().startCommand(0, 1);
        }
    }

    // Records a clip, its file filled as the device would, and opens the name dialog.
    private TextView recordAndName() throws Exception {
        record(0);
        // Four bytes, so the row's size reads 4 and the uploaded copy can be compared byte for
        // byte.
        Files.write(clip().toPath(), new byte[]{1, 2, 3, 4});
        click(record_btn);
        click(save_btn);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(edit_name);
    }

    private void save(TextView name, String text) {
        name.setText(text);
        name.getRootView().findViewById(text_save).performClick();
    }

    private File clip() {
        return app.getFilesDir().listFiles()[0];
    }

    private String row() {
        // Opens the database file directly and joins the first row's columns with |, so one string
        // checks them all.
        return DatabaseUtils.stringForQuery(SQLiteDatabase.openDatabase(app.getDatabasePath("albumsafe.db").getPath(), null, 0),
                "SELECT fileName||'|'||filePath||'|'||size||'|'||duration||'|'||loadType||'|'||picType||'|'||status FROM load_info", null);
    }

    private Object listed() {
        // Position 0 is the newest row, because query orders by descending _id.
        return ((ListView) launcher.findViewById(load_list)).getItemAtPosition(0);
    }

    @Test
    public void recordsOnceTheMicrophoneIsGrantedAndLeavingCancels() {
        record(-1);
        assertEquals(app.getString(R.string.hint_recorder) + "|00:00:00|", texts(text_status, text_time));
        assertFalse(screen.findViewById(playback_layout).isShown());
        assertNull(shadowOf(app).getNextStartedService());
        record(0);
        // The recorder measures time with SystemClock, which moves with the looper, so 1250 ms
        // have passed. Only the prefix is compared.
        idle(1250);
        assertTrue(texts(text_status, text_time).startsWith(app.getString(R.string.recording) + "|00:01:"));
        File clip = clip();
        click(back_button);
        assertFalse(clip.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void playsPausesSeeksCompletesAndDeletes() throws Exception {
        recordAndName();
        assertEquals("Play|00:05|", texts(text_status, text_total_time));
        SeekBar seekBar = screen.findViewById(progress_seekBar);
        click(record_btn);
        idle(1050);
        // The last 100 ms tick fell at 1000 ms, and 1000 of 5000 ms is 20 on a bar scaled 0 to
        // 100.
        assertEquals("Stop|00:01|20", texts(text_status, text_current_time) + seekBar.getProgress());
        click(record_btn);
        idle(1050);
        assertEquals("Paused|00:01|", texts(text_status, text_current_time));
        click(record_btn);
        // Progress 60 seeks to 3000 ms of the 5000 ms clip; 1550 ms later the position is 4550,
        // shown as 00:04.
        seekBar.setProgress(60);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1550);
        assertEquals("Stop|00:04|", texts(text_status, text_current_time));
        // Another 600 ms passes the 5000 ms end, so completion resets the screen to Play at 00:00.
        idle(600);
        assertEquals("Play|00:00|0", texts(text_status, text_current_time) + seekBar.getProgress());
        click(delete_btn);
        assertEquals(0, app.getFilesDir().listFiles().length);
        assertEquals(app.getString(R.string.hint_recorder) + "|", texts(text_status));
    }

    @Test
    public void savesUnderTheDefaultNameAndPlaysTheListedRow() throws Exception {
        TextView name = recordAndName();
        name.setText(" ");
        assertFalse(name.getRootView().findViewById(text_save).isEnabled());
        click(record_btn);
        save(name, "Recording 1");
        idle(1050);
        assertTrue(screen.isFinishing() && texts(text_current_time).equals("00:00|"));
        // The row holds the name with .mp3, the clip path, size 4, duration 5000, loadType 1,
        // picType 2 (so the video token is sent) and status 1.
        assertEquals("Recording 1.mp3|" + clip() + "|4|5000|1|2|1", row());
        // Saving under the default name advances the counter to 1; the last test shows that
        // another name leaves it at 0.
        assertEquals(1, preferences.getInt("audio_name_num", 0));
        assertEquals(".service.UploadService", nextService());
        assertEquals("Recording 1.mp3  waiting", listed());

        ((ListView) launcher.findViewById(load_list)).performItemClick(null, 0, 0);
        // The listed file exists, so the screen opens in play mode and starts playing without a
        // tap.
        openFromLauncher();
        idle(1050);
        assertEquals("Stop|00:01|00:05|", texts(text_status, text_current_time, text_total_time));
        click(back_button);
        assertTrue(screen.isFinishing() && clip().exists());
    }

    private void upload(int port) throws Exception {
        preferences.edit().putString(AppConstants.KEY_UPLOAD_URL, "http://localhost:" + port + "/upload").commit();
        Service service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
        // Waits up to 250 × 20 ms = 5 s for the worker thread to call stopSelf.
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        // Runs the broadcasts the worker posted to the main looper, so the launcher list refreshes
        // before the asserts.
        idle(0);
    }

    @Test
    public void anotherNameKeepsTheCounterAndTheClipUploadsOnceTheServerAnswers() throws Exception {
        save(recordAndName(), "Birthday");
        assertEquals(0, preferences.getInt("audio_name_num", 0));
        Path folder = Files.createTempDirectory("uploads");
        // Port 0 lets the system pick a free port. Stopping the server at once leaves that port
        // closed, so the first upload fails.
        var server = UploadServer.start(0, folder);
        server.stop(0);
        upload(server.getAddress().getPort());
        assertTrue(row().endsWith("|1") && clip().exists());

        server = UploadServer.start(0, folder);
        upload(server.getAddress().getPort());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(folder.resolve("Birthday.mp3")));
        assertEquals("Birthday.mp3  uploaded", listed());
        // A saved recording asks for its local file to be deleted after upload, so the files
        // folder ends up empty.
        assertEquals(0, app.getFilesDir().listFiles().length);
    }
}

/*
 * Launcher screen that lists every load_info row, newest first, with its upload state. It opens
 * RecordSoundActivity either to record (type 0) or to play a listed file (type 1). The list is
 * rebuilt from the database in onCreate and again whenever UploadService's local broadcast arrives
 * after an upload attempt. The receiver is registered in onCreate and unregistered in onDestroy.
 * The static instance is set at creation and cleared on destroy, for getInstance.
 */
package com.jalrodor.albumsafe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrodor.albumsafe.R;
import com.jalrodor.albumsafe.data.LoadInfoForDB;

import java.io.File;
import java.util.List;

public class MainTabActivity extends BaseActivityForPrivacy {

    private static MainTabActivity instance;
    private ListView loadList;
    /**
     * Rebuilt together with the adapter in refreshLoadList, so a tapped list position maps to the
     * same row.
     */
    private List<LoadInfoForDB> loads;

    private final BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLoadList();
        }
    };

    public static MainTabActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        instance = this;
        loadList = findViewById(R.id.load_list);
        findViewById(R.id.record_action).setOnClickListener(view ->
                startActivity(new Intent(mContext, RecordSoundActivity.class).putExtra("intent_record_type", 0)));
        loadList.setOnItemClickListener((parent, view, position, id) -> {
            String path = loads.get(position).getFilePath();
            // A row whose file no longer exists opens nothing, for example a file deleted after
            // its upload.
            if (new File(path).exists()) {
                startActivity(new Intent(mContext, RecordSoundActivity.class)
                        .putExtra("intent_record_type", 1).putExtra("intent_path", path));
            }
        });
        // The action must match the one UploadService broadcasts, space included, or the list is
        // never refreshed after uploads.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadReceiver, new IntentFilter("com.jalrodor.albumsafe .load"));
        refreshLoadList();
    }

    public void refreshLoadList() {
        loads = LoadInfoForDB.query(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (LoadInfoForDB info : loads) {
            // Status 1 shows as waiting and any other value as uploaded; UploadService sets 2
            // after a successful upload.
            adapter.add(info.getFileName() + "  " + getString(info.getStatus() == 1 ? R.string.waiting : R.string.uploaded));
        }
        loadList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadReceiver);
        instance = null;
        super.onDestroy();
    }
}
